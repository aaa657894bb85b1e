/*
 * Shows the client's saved credit cards in a pull-to-refresh list. Depending on the launch mode,
 * the user can add a card, pick one to return to the caller, or delete one. Loading runs in
 * GetCreditCards: its background step fetches the list over HTTP, then hands parallel string lists
 * to createListView on the UI thread, which rebuilds mList and a fresh adapter. The client ID read
 * in onCreate and the mode extra are shared by every later load, selection and deletion. A tap
 * goes through onClickListener to either a result bundle or DeleteCreditCard, and an OK result
 * from the new-card screen triggers a reload.
 */
package br.com.cyletra.appbarber

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.cyletra.appbarber.adapters.CreditCardsAdapter
import br.com.cyletra.appbarber.domain.CreditCardsLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack

import com.malinskiy.superrecyclerview.SuperRecyclerView

import customfonts.MyMaterialButton
import customfonts.MyTextView2

import es.dmoral.toasty.Toasty

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own swipe-refresh listener and as the row-click callback registered on each new
 * adapter.
 */
class CreditCardsActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnClickListenerHack {
    private val context = this@CreditCardsActivity
    private val activity = this@CreditCardsActivity
    /**
     * Backing list handed to every adapter; createListView clears and refills this same instance
     * on each load.
     */
    private var mList: MutableList<CreditCardsLV> = ArrayList()
    private var adapter: CreditCardsAdapter? = null

    var funcoes: Funcoes = Funcoes(this)

    /**
     * Request code for the new-card screen; onActivityResult reloads only when this code comes
     * back together with RESULT_OK.
     */
    private val intentNewCreditCard: Int = 1002
    private val userID = "YOUR_USER_ID"
    /**
     * Read from stored preferences in onCreate; an empty value makes GetCreditCards skip the
     * request and publish an empty list.
     */
    private var clientID = ""
    /**
     * Launch mode from the "mode" extra: 1 hides the add button, 2 makes a tap return the card,
     * and any other value makes a tap offer deletion.
     */
    private var mode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_cards)
        val toolbar: Toolbar = findViewById(R.id.toolbar_creditcards)
        setSupportActionBar(toolbar)
        title = ""

        funcoes.CriaNavigationDrawer(this, toolbar)

        val toolbarTitle: MyTextView2 = findViewById(R.id.toolbar_title)
        toolbarTitle.text = context.resources.getString(R.string.cartao_credito).uppercase()

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        // The layout manager is set once here; later loads only swap the adapter.
        findViewById<SuperRecyclerView>(R.id.rv_creditcards)?.layoutManager = layoutManager

        // Pulling down calls onRefresh on this activity, which starts a new GetCreditCards task.
        findViewById<SuperRecyclerView>(R.id.rv_creditcards).setRefreshListener(this)

        clientID = funcoes.RecuperaPreferencias("usucontastarid")

        val extras = intent.extras

        // Bundle.getInt returns 0 when the key is missing, so extras without "mode" keep the
        // default tap-to-delete behaviour.
        if (extras != null) {
            mode = extras.getInt("mode")
        }

        if (mode == 1)
        {
            findViewById<MyMaterialButton>(R.id.btnAddNewCreditCard).visibility = View.GONE
        }else {
            findViewById<MyMaterialButton>(R.id.btnAddNewCreditCard).setOnClickListener {
                val intent = Intent()
                intent.setClass(context, NewCreditCardActivity::class.java)
                // Started for a result so that onActivityResult can reload the list after a card
                // is added.
                startActivityForResult(intent, intentNewCreditCard)
            }
        }

        val urlCreditCards = "Cartões de Crédito"
        Log.e("url credit cards", urlCreditCards)

        // First load; the network work runs off the UI thread and the list is filled when its
        // progress update arrives.
        GetCreditCards().execute(clientID)
    }

    /**
     * The lists are parallel, so index i of each belongs to the same card. The loop length comes
     * from creditCardCardId, which means an empty ID list gives an empty screen even if the other
     * lists hold entries.
     */
    private fun createListView(creditCardCardId: ArrayList<String>,
                               creditCardBandeira: ArrayList<String>,
                               creditCardNumeroPrimeiros: ArrayList<String>,
                               creditCardNumeroUltimos: ArrayList<String>,
                               creditCardNascimento: ArrayList<String>,
                               creditCardNomeCompleto: ArrayList<String>,
                               creditCardTipoDocumento: ArrayList<String>,
                               creditCardDocumento: ArrayList<String>) {

        mList.clear()

        for (i in 0 until creditCardCardId.size) {

            // Masks the middle digits, e.g. first six "411111" and last four "1111" become
            // "411111******1111". This masked text is what the selection and deletion prompts
            // display.
            val cardNumberText = creditCardNumeroPrimeiros[i] + "******" + creditCardNumeroUltimos[i]

            // Argument order follows the CreditCardsLV constructor (ID, brand, document, full
            // name, masked number, birth date, document type), which differs from this method's
            // parameter order.
            val creditCardsLV = CreditCardsLV(
                creditCardCardId[i],
                creditCardBandeira[i],
                creditCardDocumento[i],
                creditCardNomeCompleto[i],
                cardNumberText,
                creditCardNascimento[i],
                creditCardTipoDocumento[i]
            )

            mList.add(creditCardsLV)
        }

        // A new adapter is built on every load and wired to this activity for clicks, so the
        // positions seen in onClickListener refer to the latest mList.
        adapter = CreditCardsAdapter(activity, context, mList).apply {
            setRecyclerViewOnClickListenerHack(this@CreditCardsActivity)
        }

        findViewById<SuperRecyclerView>(R.id.rv_creditcards)?.adapter = adapter

        findViewById<SuperRecyclerView>(R.id.rv_creditcards)?.isClickable = true
    }

    /**
     * Also called after a card is added. Each call starts a separate task, so overlapping
     * refreshes may each rebuild the list.
     */
    override fun onRefresh() {
        GetCreditCards().execute(clientID)
    }

    // Mode 2 selects the tapped card and returns it; any other mode offers to delete it
    override fun onClickListener(view: View, position: Int) {

        if (mode == 2) {
            // Each field is read through the adapter with safe calls, so a missing adapter or item
            // yields null strings in the prompt and in the returned bundle.
            val cardId = adapter?.getItem(position)?.codigo
            val cardNumber = adapter?.getItem(position)?.numero
            val cardBrand = adapter?.getItem(position)?.brand
            showAlertYesNo(context,"Selecionar cartão","Deseja selecionar o cartão " + cardNumber +"?",context.getString(R.string.btn_sim), context.getString(R.string.btn_nao), false, {

                // The caller receives these three keys; cardNumber carries the masked form built
                // in createListView, not the full number.
                val returnIntent = Bundle()
                returnIntent.putString("cardId", cardId)
                returnIntent.putString("cardNumber", cardNumber)
                returnIntent.putString("cardBrand", cardBrand)

                funcoes.finishWithResult(this, RESULT_OK, returnIntent)
                it.dismiss()
            }, {
                it.dismiss()
            }).show()
        }else{
            // The ID is captured before the dialog opens, and the row position goes to
            // DeleteCreditCard so that the same row can be removed once the server confirms.
            val cardId = adapter?.getItem(position)?.codigo

            showAlertYesNo(context,context.getString(R.string.confirmar_exclusao),context.getString(R.string.excluir_cartao_credito, adapter?.getItem(position)?.numero),context.getString(R.string.btn_sim),context.getString(R.string.btn_nao), false, {
                DeleteCreditCard(position).execute(clientID, cardId)
                it.dismiss()
            }, {
                it.dismiss()
            }).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled results and any other request code are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == intentNewCreditCard) {
                onRefresh()
            }
        }
    }

    /**
     * Fetches the cards on a background thread and delivers them through publishProgress rather
     * than through the task result, which is always 1.
     */
    inner class GetCreditCards : AsyncTask<String, ArrayList<String>, Int>() {

        override fun doInBackground(vararg params: String): Int {

            val creditCardCardId: ArrayList<String> = ArrayList()
            val creditCardCriadoEm: ArrayList<String> = ArrayList()
            val creditCardBandeira: ArrayList<String> = ArrayList()
            val creditCardNumeroPrimeiros: ArrayList<String> = ArrayList()
            val creditCardNumeroUltimos: ArrayList<String> = ArrayList()
            val creditCardNascimento: ArrayList<String> = ArrayList()
            val creditCardNomeCompleto: ArrayList<String> = ArrayList()
            val creditCardTipoDocumento: ArrayList<String> = ArrayList()
            val creditCardDocumento: ArrayList<String> = ArrayList()
            val creditCardPais: ArrayList<String> = ArrayList()
            val creditCardDDD: ArrayList<String> = ArrayList()
            val creditCardTelefone: ArrayList<String> = ArrayList()
            val creditCardCEP: ArrayList<String> = ArrayList()
            val creditCardNumero: ArrayList<String> = ArrayList()
            val creditCardComplemento: ArrayList<String> = ArrayList()
            val creditCardRua: ArrayList<String> = ArrayList()
            val creditCardCidade: ArrayList<String> = ArrayList()
            val creditCardEstado: ArrayList<String> = ArrayList()
            val creditCardBairro: ArrayList<String> = ArrayList()
            val creditCardPrincipal: ArrayList<String> = ArrayList()

            // An empty client ID skips the request entirely, so every list is published empty and
            // the screen is cleared.
            if (params[0] != "") {

                try {
                // Both tokens are obtained on this background thread before the request;
                // getUserToken receives the app token and userID.
                val appToken = getAppToken()
                val accessToken = getUserToken(appToken, userID)

                val url = Utils.HOST_FINTECH_CONTASTAR + "/clientes/" + params[0] + "/cartoes-credito"
                Log.e("url credit cards", url)

                val client = OkHttpClient()

                val request = Request.Builder()
                        .addHeader("Authorization", "Bearer "+ accessToken)
                        .url(url)
                        .get()
                        .build()

                val response = client.newCall(request).execute()

                if (response.code() == 200) {

                    val result = response.body()!!.string()

                    // Expects a top-level object with a "cartoes_credito" array; a missing key or
                    // a wrong type throws JSONException, which is handled below.
                    val cardsObject = JSONObject(result).getJSONArray("cartoes_credito")

                    val count = cardsObject.length()

                    for (i in 0 until count) {

                        val cardObject = cardsObject.getJSONObject(i)

                            // Required fields use getString, so a card lacking any of them aborts
                            // the parse of the whole response.
                            creditCardCardId.add(cardObject.getString("id"))
                            creditCardCriadoEm.add(cardObject.getString("criado_em"))
                            creditCardBandeira.add(cardObject.getString("bandeira"))
                            creditCardNumeroPrimeiros.add(cardObject.getString("primeiros6"))
                            creditCardNumeroUltimos.add(cardObject.getString("ultimos4"))
                            creditCardNascimento.add(cardObject.getString("nascimento"))
                            creditCardNomeCompleto.add(cardObject.getString("nome_completo"))
                            creditCardTipoDocumento.add(cardObject.getString("tipo_documento"))
                            creditCardDocumento.add(cardObject.getString("documento"))
                            creditCardPrincipal.add(cardObject.getString("principal"))

                        // Phone and address blocks are optional. When one is absent or null, empty
                        // strings are added so that every list keeps exactly one entry per card.
                        if (!cardObject.isNull("telefone")) {
                            val phoneObject = cardObject.getJSONObject("telefone")
                            creditCardPais.add(phoneObject.getString("codigo_pais"))
                            creditCardDDD.add(phoneObject.getString("codigo_area"))
                            creditCardTelefone.add(phoneObject.getString("numero"))
                        }else {
                            creditCardPais.add("")
                            creditCardDDD.add("")
                            creditCardTelefone.add("")
                        }

                        if (!cardObject.isNull("endereco")) {
                            val addressObject = cardObject.getJSONObject("endereco")
                            creditCardCEP.add(addressObject.getString("cep"))
                            creditCardNumero.add(addressObject.getString("numero"))
                            creditCardComplemento.add(addressObject.getString("complemento"))
                            creditCardRua.add(addressObject.getString("rua"))
                            creditCardCidade.add(addressObject.getString("cidade"))
                            creditCardEstado.add(addressObject.getString("estado"))
                            creditCardBairro.add(addressObject.getString("bairro"))
                        }else{
                            creditCardCEP.add("")
                            creditCardNumero.add("")
                            creditCardComplemento.add("")
                            creditCardRua.add("")
                            creditCardCidade.add("")
                            creditCardEstado.add("")
                            creditCardBairro.add("")
                        }
                    }
                }else{
                    // Non-200 answers fall through to publishProgress with empty lists, which
                    // clears the screen.
                    Log.e("response", "Falha ao buscar: Código " + response.code())
                    response.close()
                }
                } catch (e: IOException) {
                    Log.e("response", "Falha ao buscar cartões", e)
                } catch (e: JSONException) {
                    Log.e("response", "Falha ao ler cartões", e)
                    // Clearing only the ID list is enough to empty the screen, because
                    // createListView iterates over its size. For example, a parse failure on the
                    // third card leaves two entries in the other lists but shows none.
                    creditCardCardId.clear()
                }
            }

            // The argument order here fixes the indexes read in onProgressUpdate.
            publishProgress(creditCardCardId,
                            creditCardCriadoEm,
                            creditCardBandeira,
                            creditCardNumeroPrimeiros,
                            creditCardNumeroUltimos,
                            creditCardNascimento,
                            creditCardNomeCompleto,
                            creditCardTipoDocumento,
                            creditCardDocumento,
                            creditCardPais,
                            creditCardDDD,
                            creditCardTelefone,
                            creditCardCEP,
                            creditCardNumero,
                            creditCardComplemento,
                            creditCardRua,
                            creditCardCidade,
                            creditCardEstado,
                            creditCardBairro,
                            creditCardPrincipal)

            return 1
        }

        /**
         * Runs on the UI thread. Index map: 0 ID, 2 brand, 3 first six, 4 last four, 5 birth date,
         * 6 full name, 7 document type, 8 document; index 1 is not passed on.
         */
        override fun onProgressUpdate(vararg values: ArrayList<String>) {

            createListView(values[0], values[2], values[3], values[4], values[5], values[6], values[7], values[8])
        }
    }

    /**
     * position is the adapter row at the time of the tap; that row is removed only after the
     * server confirms the deletion.
     */
    inner class DeleteCreditCard(private val position: Int) : AsyncTask<String?, Boolean, Int>() {

        override fun doInBackground(vararg params: String?): Int {

            // Arguments arrive as client ID then card ID, in the order passed from
            // onClickListener.
            val clientId = params[0]
            val cardId = params[1]

            try {
            val appToken = getAppToken()
            val accessToken = getUserToken(appToken, userID)

            val url = Utils.HOST_FINTECH_CONTASTAR + "/clientes/" + clientId + "/cartoes-credito/" + cardId
            Log.e("url delete credit card", url)

            val client = OkHttpClient()

            val request = Request.Builder()
                    .addHeader("Authorization", "Bearer "+ accessToken)
                    .url(url)
                    .delete()
                    .build()

                val response = client.newCall(request).execute()

                // Only HTTP 204 counts as success; any other code, including 200, is reported as a
                // failure.
                publishProgress(response.code() == 204)
                response.close()
            } catch (e: IOException) {
                // Network failures also publish false, so the error toast is shown for them as
                // well.
                publishProgress(false)
            }

            return 1
        }

        override fun onProgressUpdate(vararg values: Boolean?) {
            if (values[0] as Boolean) {
                Toasty.success(context, "Cartão excluído com sucesso.").show()
                // Removes the single row locally instead of reloading the whole list from the
                // server.
                adapter?.removeListItem(position)
            } else {
                Toasty.error(context, "Falha ao excluir cartão.").show()
            }
        }
    }
}
