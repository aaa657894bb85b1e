/*
 * Shows a bottom sheet listing the cards passed in the "cards" argument, with the card whose code
 * equals "idSelecionado" checked. Each CreditCardsLV is added to mList, which the adapter shares,
 * before the adapter is attached to the list. A long press checks that row and copies its code,
 * number and brand into the hosting Payment activity. It then calls showBrandImage and closes the
 * sheet.
 */
package br.com.cyletra.appbarber.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import br.com.cyletra.appbarber.Payment
import br.com.cyletra.appbarber.R
import br.com.cyletra.appbarber.adapters.CreditCardsListAdapter
import br.com.cyletra.appbarber.domain.CreditCardsLV
import br.com.cyletra.appbarber.parcelables.CardsParcelable

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ModalBottomSheetPayment : BottomSheetDialogFragment() {

    private val mList: ArrayList<CreditCardsLV> = ArrayList<CreditCardsLV>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.modal_bottom_sheet_payment, container, false)
        val cards: ArrayList<CardsParcelable>? =
            arguments?.getParcelableArrayList("cards")
        val idSelecionado: String? =
            arguments?.getString("idSelecionado")
        val lvCreditCards = view.findViewById<ListView>(R.id.listCreditCardsPayment)

        // The adapter keeps a reference to mList, so the cards added in the loop below appear once
        // it is attached.
        var adapter = CreditCardsListAdapter(
            requireContext(),
            R.layout.list_creditcards_slim,
            1,
            mList
        )

        var selected: CreditCardsLV = CreditCardsLV()

        if (cards != null) {
            for (card in cards) {
                // Each of these fields is unwrapped with !!, so a card with a null code, brand,
                // name or number throws NullPointerException.
                val cc =
                    CreditCardsLV(
                        card.codigo!!, card.brand!!, "",
                        card.name!!, card.number!!, "", ""
                    )

                if (card.codigo == idSelecionado) {
                    selected = cc
                }

                mList.add(cc)
            }
        }

        lvCreditCards.adapter = adapter
        lvCreditCards.choiceMode = ListView.CHOICE_MODE_SINGLE
        // When no card's code matches, selected stays a new empty CreditCardsLV, so the row
        // checked depends on how the adapter resolves an unmatched item.
        lvCreditCards.setItemChecked(adapter.getPosition(selected), true)
        lvCreditCards.setOnItemLongClickListener { parent, v, position, id ->
            lvCreditCards.setItemChecked(position, true)

            // This requires the host activity to be Payment; the cast throws ClassCastException
            // otherwise.
            val activityClass = activity as Payment
            activityClass.cardId = adapter.getItem(position)?.codigo
            activityClass.cardNumber = adapter.getItem(position)?.numero
            activityClass.cardBrand = adapter.getItem(position)?.brand
            activityClass.showBrandImage()
            dialog?.dismiss()
            // Returning true consumes the long press, so no plain click follows it.
            true

        }

        return view
    }

    companion object {
        const val TAG = "ModalBottomSheet"
    }
}
