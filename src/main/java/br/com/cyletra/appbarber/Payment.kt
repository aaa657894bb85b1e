/*
 * Drives a checkout screen. Items passed in the intent extra "itens" are listed in a RecyclerView
 * with their summed value. The user's saved credit cards are fetched in the background and parsed
 * into itensCards. The card whose "principal" field is "true" supplies cardId, cardNumber and
 * cardBrand, which showBrandImage renders and which the card row's click handler passes to a
 * bottom sheet. The item list is built synchronously in onCreate, but the card fields stay empty
 * until the fetch reply arrives, so anything that reads them must allow for the empty state. The
 * confirm button only logs.
 */
package br.com.cyletra.appbarber

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.cyletra.appbarber.adapters.PaymentAdapter
import br.com.cyletra.appbarber.domain.PaymentLV
import br.com.cyletra.appbarber.fragments.ModalBottomSheetPayment
import br.com.cyletra.appbarber.interfaces.CallbackInterface
import br.com.cyletra.appbarber.parcelables.CardsParcelable
import br.com.cyletra.appbarber.parcelables.PaymentItemsParcelable
import br.com.cyletra.appbarber.processos.GetCreditCards

import customfonts.MyButton2
import customfonts.MyTextView3

import org.json.JSONException
import org.json.JSONObject

class Payment : AppCompatActivity() {

    val context: Context = this
    val mItems = ArrayList<String>()

    val funcoes: Funcoes = Funcoes(context)

    /**
     * Running sum of item values; it is only ever added to, so each loadItemsList call adds onto
     * the previous total rather than starting again from zero.
     */
    var valorTotal : Float? = 0.0F
    /**
     * Filled from the main card by the fetch callback; the empty defaults mean no card is selected
     * and keep showBrandImage from being called.
     */
    var cardNumber: String? = ""
    var cardBrand: String? = ""
    var cardId: String? = ""

    /**
     * Cards parsed from the last fetch reply, handed to the bottom sheet on each tap of the card
     * row.
     */
    val itensCards = ArrayList<CardsParcelable>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        val b = intent.extras
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_payment))
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        title = ""
        // Ajusta o tamnho da AppBar para preencher a barra de status.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) findViewById<Toolbar>(R.id.toolbar_payment).setPadding(
            0,
            funcoes.getStatusBarHeight(),
            0,
            0
        )
        // Read with the key "itens"; loadItemsList below requires it to be non-null.
        val items: ArrayList<PaymentItemsParcelable>? =
            b?.getParcelableArrayList("itens")

        val layoutManager = LinearLayoutManager(this)

        val componentes = findViewById<RelativeLayout>(R.id.layout_pagamento_online_creditCard)

        // itensCards and cardId are read when the row is tapped, not when the listener is set, so
        // a tap before the reply arrives opens the sheet with an empty list and an empty id.
        componentes.setOnClickListener {
            val modalBottomSheetPayment: ModalBottomSheetPayment = ModalBottomSheetPayment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("cards", itensCards)
            bundle.putString("idSelecionado", cardId)
            modalBottomSheetPayment.setArguments(bundle)
            modalBottomSheetPayment.show(supportFragmentManager, "ModalBottomSheet")
        }

        findViewById<RecyclerView>(R.id.listItensPayment).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.listItensPayment).setLayoutManager(layoutManager)

        // Runs before the card request, so the total shows without waiting for the network.
        loadItemsList(items!!)
        getCardsContaStar{
            result ->
            Log.e("RESULT", "IPADDR: resposta recebida")
            try {
                // Transforma a String em um JSONObject
                val jsonObj = JSONObject(result)
                // Lê o valor de uma chave específica
                val jsonArr = jsonObj.getJSONArray("cartoes_credito")
                // Cleared first so a repeated reply replaces the list instead of appending
                // duplicates.
                itensCards.clear()
                for (i in 0 until jsonArr.length()) {
                    val obj = jsonArr.getJSONObject(i)

                    Log.e("principal", obj.getString("principal"))
                    // Compared as the string "true"; if several cards match, the last one wins,
                    // and if none match, the card fields keep their previous values.
                    if (obj.getString("principal") == "true") {
                        cardId = obj.getString("id")
                        // Masked as the first six digits, six asterisks and the last four, e.g.
                        // 123456 and 7890 give 123456******7890.
                        cardNumber = obj.getString("primeiros6") + "******" + obj.getString("ultimos4")
                        cardBrand = obj.getString("bandeira")
                    }

                    val value = CardsParcelable().apply {
                        setCodigo(obj.getString("id"))
                        setBrand(obj.getString("bandeira"))
                        setNumber(obj.getString("primeiros6") + "******" + obj.getString("ultimos4"))
                        setName(obj.getString("nome_completo"))
                    }
                    itensCards.add(value)
                }

                // The brand image is shown only once a main card has set a brand. getString throws
                // on a missing key, so a malformed entry stops the loop, keeps the cards before it
                // and skips this step.
                if (cardBrand != null && cardBrand != "") {
                    showBrandImage()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        findViewById<MyButton2>(R.id.btnConfirmarCompraPayment).setOnClickListener {
            Log.e("Confirmar Compra.", "COMPRAR ITEM")
        }

    }

    /**
     * Builds one PaymentLV per item, turning each field into text (a null field becomes "null"),
     * while adding valor into valorTotal; valor must be non-null.
     */
    private fun loadItemsList(itens: ArrayList<PaymentItemsParcelable>) {
        val itensLV = mutableListOf<PaymentLV>()
        for (osItem in itens) {
            valorTotal = valorTotal?.plus(osItem.valor!!)
            itensLV.add(PaymentLV("${osItem.codigo}","${osItem.descricao}","${osItem.valor}","${osItem.qtd}"))

        }
        val cis = PaymentAdapter(context, itensLV)
        // Two decimals in the default locale: items worth 10.5 and 4.5 give 15.0, shown as "R$
        // 15.00", or "R$ 15,00" where the locale uses a comma.
        val formattedNumber: String = String.format("%.2f", valorTotal)
        findViewById<MyTextView3>(R.id.txtValorItensCompra).setText("R$ " + formattedNumber)
        findViewById<RecyclerView>(R.id.listItensPayment).setAdapter(cis)

    }

    public fun showBrandImage() {
        // Trimmed and lowercased so " VISA " matches "visa"; any brand not listed, including null,
        // falls back to the Visa image.
        val brandMin = cardBrand?.trim()?.lowercase()

        if (brandMin == "visa") {
            findViewById<ImageView>(R.id.imgBrandCardCompraItens).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_visa))
        } else if (brandMin == "mastercard") {
            findViewById<ImageView>(R.id.imgBrandCardCompraItens).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_mastercard))
        } else if (brandMin == "amex") {
            findViewById<ImageView>(R.id.imgBrandCardCompraItens).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_amex))
        } else if (brandMin == "elo") {
            findViewById<ImageView>(R.id.imgBrandCardCompraItens).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_elo))
        } else if (brandMin == "hipercard") {
            findViewById<ImageView>(R.id.imgBrandCardCompraItens).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_hipercard))
        } else {
            findViewById<ImageView>(R.id.imgBrandCardCompraItens).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.creditcard_visa))
        }
        findViewById<ImageView>(R.id.imgBrandCardCompraItens).visibility = View.VISIBLE
        findViewById<MyTextView3>(R.id.txtCartaoCreditoPayment).setText(cardNumber)
    }


    /**
     * Sends the stored "usucontastarid" value to GetCreditCards, which delivers the reply string
     * to callback; callback must not be null.
     */
    fun getCardsContaStar(callback: CallbackInterface?) {
        val id = funcoes.RecuperaPreferencias("usucontastarid")

        GetCreditCards(callback!!).execute(
            "YOUR_API_KEY", id, "0"
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var retorno: Boolean

        // The toolbar's up arrow behaves like the back button; other items go to the default
        // handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            retorno = true
        } else {
            retorno = super.onOptionsItemSelected(item)
        }
        return retorno
    }
}
