/*
 * Shows the items of a package passed in by the calling screen. When the package allows online
 * payment and a receiver code is stored, a bottom sheet lets the user register, remove and pay
 * with a credit card. onCreate reads the parcelable extra and stored preferences, wires the
 * sheet's listeners, then starts ProcessoPacoteItens, whose lists are rendered by createListView.
 * Card state is shared through cardid and temCartao: SearchCard and CarregaDadosCartao load a
 * stored card, CreateCard registers a scanned one, and RemoveCard clears it. PaymentCard charges
 * the stored card with a two-way split and, once paid, records the purchase and opens
 * PacoteDetalhes.
 */
package br.com.cyletra.appbarber

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.cyletra.appbarber.adapters.PacotesItensAdapter
import br.com.cyletra.appbarber.domain.PacoteItensLV
import br.com.cyletra.appbarber.parcelables.PacoteDisponivelParcelable
import br.com.cyletra.appbarber.parcelables.PacoteItemParcelable

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable

import es.dmoral.toasty.Toasty

import io.card.payment.CardIOActivity
import io.card.payment.CreditCard

import kotlinx.android.synthetic.main.activity_pacote_itens.*

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.roundToInt

/**
 * Activity whose fields hold the package data from the intent and the values read from
 * preferences; the inner AsyncTasks read and write these fields directly.
 */
class PacoteItens : AppCompatActivity() {

    /**
     * Rebuilt over mList every time createListView renders content.
     */
    private var adapter: PacotesItensAdapter? = null
    /**
     * Icon the progress view shows in its empty and failure states.
     */
    private var emptyDrawable: Drawable? = null

    private var itemParcelable: PacoteDisponivelParcelable? = null

    /**
     * True only after a stored card was loaded or a new card registered; decides whether tapping
     * the payment row offers removal or starts the scanner.
     */
    private var temCartao = false
    /**
     * Matched in onActivityResult so only card scan results are handled there.
     */
    private val REQUEST_SCAN_CODE = 101

    /**
     * Alias for the activity, used inside listeners and inner tasks where this would refer to the
     * listener or task.
     */
    val context: PacoteItens = this
    /**
     * User id from the "id" preference, sent in every server URL below.
     */
    private var id_2 = ""
    private var paccodigo: String? = ""
    private var descricao: String? = ""
    private var pagonline: String? = ""
    /**
     * Text holding the maximum installment count; parsed to Int when the installment dialog is
     * built.
     */
    private var qtdMaxParcelas: String? = ""
    /**
     * Formatted money text; it is parsed by removing the currency string, turning the comma into a
     * dot and calling toFloat.
     */
    private var valorTotal: String? = ""

    /**
     * Gateway id of the stored card, empty when there is none; CreateCard and RemoveCard update it
     * together with the "cardid" preference.
     */
    private var cardid: String? = ""
    /**
     * An empty receiver code disables the online purchase branch in onCreate.
     */
    private var codRecebedor: String? ="";
    /**
     * Integer percentage used as the platform's share of the split in PaymentCard.
     */
    private var taxaRecebedor: String? = ""
    private var pescodigo: String? = ""

    /**
     * Backing list for the adapter; cleared before every refill, so items never pile up.
     */
    private val mList: MutableList<PacoteItensLV>  = ArrayList()
    private val funcoes: Funcoes = Funcoes(this)

    /**
     * Installment count sent to the gateway; stays 1 until the user picks another entry in the
     * installment dialog.
     */
    var parcelasSelecionada: Int? = 1
    /**
     * Upper bound for an online purchase; 300 unless the parameter read under key "84" is
     * non-empty.
     */
    private var valorMaxPgtoOnline:Float? = 300.00f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pacote_itens)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val mRecyclerView = rv_pacote_itens
        mRecyclerView?.layoutManager = layoutManager

        // createListView renders only while the progress view is in its loading state, so this
        // must run before ProcessoPacoteItens is started.
        progressActivity_pacote_itens.showLoading()

        emptyDrawable = IconicsDrawable(context, GoogleMaterial.Icon.gmd_redeem).colorRes(R.color.primary_color)

        setSupportActionBar(toolbar_pacote_itens)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        // From API 19 on, the toolbar is padded down by the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            toolbar_pacote_itens.setPadding(0, funcoes.statusBarHeight, 0, 0)
        }

        // This local funcoes shadows the field for the rest of onCreate; both are built from this
        // activity.
        val funcoes = Funcoes(context)
        id_2 = funcoes.RecuperaPreferencias("id")

        // Without extras, paccodigo, descricao, pagonline, qtdMaxParcelas and valorTotal keep
        // their empty-string defaults.
        val extras = intent.extras
        if (extras != null) {
            itemParcelable = extras.getParcelable("parcelable")
            paccodigo = itemParcelable?.codigo
            descricao = itemParcelable?.descricao
            pagonline = itemParcelable?.pagonline
            qtdMaxParcelas = itemParcelable?.qtd_max_parcelas
            valorTotal = itemParcelable?.valor_total
        }

        cardid = funcoes.RecuperaPreferencias("cardid")
        codRecebedor = funcoes.RecuperaPreferencias("recebedor")
        taxaRecebedor = funcoes.RecuperaPreferencias("txrecebedor")
        pescodigo = funcoes.RecuperaPreferencias("pescodigo")

        txtPacoteDetalhesDescricao.text = descricao

        // The payment sheet appears only when the package has pagonline "1" and a receiver code is
        // stored; otherwise the plain button only explains why buying is unavailable.
        if(pagonline == "1" && codRecebedor != ""){
            btnComprarPacoteSemPagamento.visibility = View.GONE
            bottomSheet.visibility = View.VISIBLE

            // The parameter is looked up twice: once to test for empty, once to parse it as Float.
            if(buscaParametro(context, "84") != ""){
                valorMaxPgtoOnline = buscaParametro(context, "84")?.toFloat()
            }else{
                valorMaxPgtoOnline = 300.00f
            }

            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.isHideable = false

            // The sheet height is fixed at 70% of the screen height; for example, a 2000 px
            // display gives 1400 px.
            val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            var height = displayMetrics.heightPixels
            height = (height * 0.7).toInt()

            layoutParams.height = height
            bottomSheet.layoutParams = layoutParams

            // The buy button toggles the sheet between expanded and collapsed.
            btnComprarPacote.setOnClickListener {
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            // Fills the card row: the "add" text when no card id is stored, otherwise a gateway
            // lookup through SearchCard.
            buscaCardId(cardid)

            val isSkipCollapsed = true
            bottomSheetBehavior.skipCollapsed = isSkipCollapsed
            // The button label follows the sheet: the purchase summary text while expanded or half
            // expanded, the buy text in every other state.
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                   if(newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED){
                       btnComprarPacote.text = context.resources.getString(R.string.resumo_compra)
                   }else{
                       btnComprarPacote.text = context.resources.getString(R.string.comprar_pacote)
                   }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })

            txtNomePacoteCompra.text = descricao

            txtValorTotalPacote.text = valorTotal

            // With a card on file, a tap asks to confirm removal and runs RemoveCard. Without one,
            // it opens the card scanner.
            layout_pagamento_online_pacote.setOnClickListener {
                if (temCartao) {
                    showAlertYesNo(
                        context, getString(R.string.confirmar_exclusao),
                        context.resources.getString(R.string.deseja_remover_cartao),
                        context.resources.getString(R.string.btn_sim),
                        context.resources.getString(R.string.btn_nao), false,
                        { dialog ->
                            RemoveCard().execute()
                            dialog.dismiss()
                        }, { dialog ->
                            dialog.dismiss()
                        }).show()
                } else {
                    onScanPress()
                }
            }

            // Builds one entry per installment count from 1 to qtdMaxParcelas, each showing the
            // total divided by that count. For example, a total that parses to 90.0 with a maximum
            // of 3 gives 1x 90.00, 2x 45.00 and 3x 30.00, formatted with two decimals in the
            // default locale.
            layout_qtd_parcelas_pacote.setOnClickListener {
                val valorTotalFloat = valorTotal?.replace(context.resources.getString(R.string.txtDinheiro), "")?.replace("$","")?.replace(",",".")?.toFloat()
                val itensListString: ArrayList<String> = ArrayList()
                itensListString.clear()

                for (i in 1..qtdMaxParcelas!!.toInt()) {
                    val valorParcela = valorTotalFloat!! / i
                    val valorParcformatado = String.format("%.2f", valorParcela)
                    itensListString.add("" + i + "x de " + valorParcformatado)
                }

                showAlertItens(
                    context, context.resources.getString(R.string.selecione_num_parcelas), null, itensListString,
                    true, { dialog, which, text ->
                        parcelasSelecionada = which?.plus(1)
                        txtQtdParcelasSelecionada.text = text
                    }
                ).show()
            }

            // The payment is offered only when the cap is strictly greater than the parsed total.
            // With the default cap of 300, a total of exactly 300 goes to the error dialog
            // instead.
            btnConfirmarCompraPacote.setOnClickListener {
                var valorCompra: Float? = null
                valorCompra = valorTotal?.replace(context.resources.getString(R.string.txtDinheiro), "")?.replace(",",".")?.toFloat()
                if(valorCompra != null && valorMaxPgtoOnline!! > valorCompra){
                showAlertYesNo(context, context.getString(R.string.confirmar_pagamento),
                    context.resources.getString(R.string.confirma_pagamento_pacote,descricao,valorTotal),
                    context.getString(R.string.btn_sim), context.getString(R.string.btn_nao), false,
                    { dialog ->
                        PaymentCard().execute()
                        dialog.dismiss()
                    }, { dialog ->
                        dialog.dismiss()
                    }).show()
                }else{
                    var titleDialog: String = context.resources.getString(R.string.ops_algo_deu_errado)
                    var bodyDialog: String = context.resources.getString(R.string.valor_pacote_maior)
                    showAlertYesNo(context,titleDialog, bodyDialog, "Ok", null, true, null, null).show()
                }
            }
        }else {
            bottomSheet.visibility = View.GONE
            btnComprarPacoteSemPagamento.visibility = View.VISIBLE

            btnComprarPacoteSemPagamento.setOnClickListener {
                // The message depends on the reason: no receiver code for the establishment, or
                // the package itself not enabled for online payment.
                if(codRecebedor == ""){
                    Toasty.error(context, context.resources.getString(R.string.estabelecimento_pacote_nao_habilitado), Toasty.LENGTH_LONG).show()
                }else{
                    Toasty.error(context, context.resources.getString(R.string.pacote_nao_habilitado_compra_online), Toasty.LENGTH_LONG).show()
                }
            }
        }

        // The item list loads in both branches, after all listeners are in place.
        ProcessoPacoteItens().execute()
    }

    /**
     * Takes eight parallel lists in which index i of every list describes the same item. An empty
     * ptecodigo shows the empty view. Nothing happens once the progress view has left its loading
     * state, so a later call after content is shown is ignored.
     */
    private fun createListView(ptecodigo: ArrayList<String>, sercodigo: ArrayList<String>, serdescricao: ArrayList<String>, procodigo: ArrayList<String>,
                               prodescricao: ArrayList<String>, ptequantidade: ArrayList<String>, ptevalor: ArrayList<String>, ptevalortotal: ArrayList<String>) {
        if (progressActivity_pacote_itens != null && progressActivity_pacote_itens.isLoading) {

            if (ptecodigo.size == 0) {
                progressActivity_pacote_itens?.showEmpty(emptyDrawable, "Nenhuma utilização", "Não há nenhuma utilização deste pacote atualmente.")
            } else {
                progressActivity_pacote_itens?.showContent()

                mList.clear()

                // Each index becomes one PacoteItensLV, so every list must be at least as long as
                // ptecodigo.
                for (i in ptecodigo.indices) {
                    val codigo = ptecodigo[i]
                    val codigoservico = sercodigo[i]
                    val descricaoservico = serdescricao[i]
                    val codigoprofissional = procodigo[i]
                    val descricaoprofissional = prodescricao[i]
                    val qtdUsada = ptequantidade[i]
                    val valorPacote = ptevalor[i]
                    val valorTotal = ptevalortotal[i]

                    val listViewItem = PacoteItensLV(codigo,codigoservico,descricaoservico,codigoprofissional,descricaoprofissional,qtdUsada,
                            valorPacote, valorTotal)
                    mList.add(listViewItem)
                }

                adapter = PacotesItensAdapter(context, mList)
                rv_pacote_itens?.adapter = adapter
                rv_pacote_itens?.isClickable = true
            }
        }
    }

    /**
     * The toolbar's home arrow behaves like the back button; other items go to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        val result: Boolean
        when (id) {
            android.R.id.home -> {
                onBackPressed()
                result = true
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    /**
     * An empty id resets the row to the "add" state without any network call. Any other value,
     * including null, is looked up through SearchCard.
     */
    private fun buscaCardId(mCardId: String?) {
        if (mCardId == "") {
            temCartao = false
            txtCartaoCreditoPacote!!.text = getString(R.string.detalhes_add_lembrete)
            imgBrandCardPacote!!.visibility = View.GONE
        } else {
            SearchCard().execute(mCardId)
        }
    }

    /**
     * Fetches the stored card from the payment gateway on a worker thread and hands the JSON to
     * the main thread through publishProgress, where CarregaDadosCartao updates the views.
     */
    inner class SearchCard : AsyncTask<String, JSONObject, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean? {
            var jsonRetorno: JSONObject? = null

            val apiKey = Utils.API_KEY_PAGARME
            val urlBalance = Utils.HOST_FINTECH_PAGARME + "/1/cards/" + params[0] + "?api_key=" + apiKey

            val resultado = funcoes.restGet(urlBalance)

            try {
                // A response that is not valid JSON leaves jsonRetorno null.
                jsonRetorno = JSONObject(resultado)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // A null result is still published; onProgressUpdate skips it, so the card row keeps
            // its current text.
            publishProgress(jsonRetorno)
            return true
        }

        override fun onProgressUpdate(vararg retorno: JSONObject) {
            if (retorno[0] != null) {
                CarregaDadosCartao(retorno[0])
            }
        }
    }

    /**
     * A response without an "object" key is read as an error: a non-empty "errors" value clears
     * cardid and temCartao and shows the "add" state. The holder_name and expiration_date reads
     * keep no value, but a missing key throws and the catch leaves the views as they were. The
     * masked number joins the first digits, six asterisks and the last digits; for example,
     * "411111" and "1111" give 411111******1111. A brand other than the three listed keeps the
     * previous image, which is still made visible.
     */
    fun CarregaDadosCartao(json: JSONObject) {
        try {
            if (!json.has("object")) {
                val errors = json.getString("errors")
                if (errors.isNotEmpty()) {
                    cardid = ""
                    temCartao = false
                    txtCartaoCreditoPacote.text = getString(R.string.detalhes_add_lembrete)
                    imgBrandCardPacote.visibility = View.GONE
                    return
                }
            }

            json.getString("holder_name")
            json.getString("expiration_date")
            val brand = json.getString("brand")
            val number = json.getString("first_digits") + "******" + json.getString("last_digits")

            temCartao = true
            txtCartaoCreditoPacote.text = number

            if (brand != null) {
                when (brand) {
                    "visa" -> imgBrandCardPacote.setImageResource(R.drawable.visa_blue)
                    "mastercard" -> imgBrandCardPacote.setImageResource(R.drawable.master_blue)
                    "elo" -> imgBrandCardPacote.setImageResource(R.drawable.elo_black)
                }
            }
            imgBrandCardPacote.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the card.io scanner requiring expiry, CVV and holder name, with the logo hidden and a
     * blue guide. The result arrives in onActivityResult under REQUEST_SCAN_CODE.
     */
    fun onScanPress() {
        val scanIntent = Intent(this, CardIOActivity::class.java)

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true)
        scanIntent.putExtra("io.card.payment.capturedCardImage", false)
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false)
        scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, Color.BLUE)

        startActivityForResult(scanIntent, REQUEST_SCAN_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled scan or one without a scan result does nothing.
        if (requestCode == REQUEST_SCAN_CODE) {

            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                // For example, month 3 of 2027 gives "03" plus "27", so "0327"; month 11 of 2026
                // gives "1126". The substring assumes a four-digit year.
                val scanResult = data.getParcelableExtra<Parcelable>(CardIOActivity.EXTRA_SCAN_RESULT) as CreditCard

                // validade no formato MMAA, vazia se o cartão não tiver validade válida
                val data = if (scanResult.isExpiryValid) {
                    (if (scanResult.expiryMonth < 10) {
                        "0" + scanResult.expiryMonth
                    } else {
                        "" + scanResult.expiryMonth
                    }) + scanResult.expiryYear.toString().substring(2, 4)
                } else {
                    ""
                }

                // The argument order (number, name, expiry, CVV) matches the params indexes read
                // in CreateCard.
                CreateCard().execute(scanResult.cardNumber, scanResult.cardholderName, data, scanResult.cvv)
            }
        }
    }

    /**
     * Registers the scanned card with the gateway, then saves the returned card id into the user's
     * profile on the app server. The id is stored locally only when the server answers with erro
     * "0". The progress dialog opened in onPreExecute is dismissed in onProgressUpdate.
     */
    inner class CreateCard : AsyncTask<String, String, Boolean>() {
        var progress: MaterialDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()

            progress = showAlertLoading(
                context, context.resources.getString(R.string.txt_aguarde),
                "Cadastrando Cartão...", null, null, false, null, null
            )
            progress?.show()
        }

        override fun doInBackground(vararg params: String): Boolean? {
            val stringNumCard = params[0]
            val stringNome = params[1]
            val stringValidade = params[2]
            val stringSeg = params[3]

            val apiKey = Utils.API_KEY_PAGARME
            val urlBalance = Utils.HOST_FINTECH_PAGARME + "/1/cards"

            // The card data is sent as a form-encoded body to the gateway's cards endpoint.
            val resultado = funcoes.restPost(urlBalance, "api_key=" + apiKey + "&card_number=" + stringNumCard +
                    "&card_expiration_date=" + stringValidade +
                    "&card_holder_name=" + stringNome +
                    "&card_cvv=" + stringSeg)

            Log.e("JSON RETORNO", resultado.toString())

            var json: JSONObject? = null
            try {
                json = JSONObject(resultado)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // erro starts at "1", so every failure path reports an error; only the profile update
            // returning "0" counts as success.
            var erro = "1"
            var resultadorst = ""
            var idCard = ""
            var brand = ""
            var primeirosDigitos = ""
            var ultimosDigitos = ""

            if (json != null) {
                try {
                    // A missing key throws JSONException; the catch leaves erro at "1" and the
                    // message possibly empty.
                    idCard = json.getString("id")
                    brand = json.getString("brand")
                    primeirosDigitos = json.getString("first_digits")
                    ultimosDigitos = json.getString("last_digits")

                    //SE NÃO FOR VALIDO O CARTÃO, ENCERRA O PROCESSO
                    if (idCard == "") {
                        resultadorst = "Falha ao cadastrar o cartão"
                    } else {
                        val parser = JSONParser()
                        val urlAltera = Utils.HOST_URL_SSL+"/Service.php?metodo=alteraPerfil&cardid="+idCard+"&id="+id_2
                        Log.e("urlPerfil",urlAltera)
                        val json2 = parser.getJSONFromUrl(urlAltera)
                        if (json2 != null) {
                            val result = json2.getJSONArray("alteraPerfil")

                            // When the array holds several entries, the last one's erro and
                            // resultado win.
                            for (i in 0 until result.length()) {
                                val g = result.getJSONObject(i)
                                erro = g.getString("erro")
                                resultadorst = g.getString("resultado")
                            }
                        }


                        // cardid and the preference are written from the worker thread, and only
                        // after the server confirms.
                        if (erro == "0") {
                            funcoes.GravaPreferencias("cardid", idCard)
                            cardid = idCard
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Published in the order erro, message, first digits, last digits, brand;
            // onProgressUpdate reads these by index.
            publishProgress(erro, resultadorst, primeirosDigitos, ultimosDigitos, brand)
            return true
        }

        override fun onProgressUpdate(vararg resultado: String) {
            progress?.dismiss()

            // On success, shows the masked number and brand and sets temCartao, so the next tap on
            // the payment row offers removal.
            if (resultado[0] == "0") {
                Toasty.success(context, resultado[1], Toasty.LENGTH_LONG).show()
                val number = resultado[2] + "******" + resultado[3]
                temCartao = true

                txtCartaoCreditoPacote.text = number

                when (resultado[4]) {
                    "visa" -> imgBrandCardPacote.setImageResource(R.drawable.visa_blue)
                    "mastercard" -> imgBrandCardPacote.setImageResource(R.drawable.master_blue)
                    "elo" -> imgBrandCardPacote.setImageResource(R.drawable.elo_black)
                }

                imgBrandCardPacote.visibility = View.VISIBLE
            } else {
                Toasty.error(context, resultado[1], Toasty.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Clears the card by sending an empty cardid to the profile update. erro starts as "", so a
     * missing or unparsable response ends in an error toast with an empty message.
     */
    inner class RemoveCard : AsyncTask<String, String, Boolean>() {
        var progress: MaterialDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()

            progress = showAlertLoading(
                context, context.resources.getString(R.string.txt_aguarde),
                "Removendo Cartão...", null, null, false, null, null
            )
            progress?.show()
        }

        override fun doInBackground(vararg params: String): Boolean? {
            var resultadorst = ""
            var erro = ""

            val parser = JSONParser()
            val urlAltera = Utils.HOST_URL_SSL+"/Service.php?metodo=alteraPerfil&cardid=&id="+id_2
            Log.e("urlPerfil",urlAltera)
            val json2 = parser.getJSONFromUrl(urlAltera)
            if (json2 != null) {
                try {
                    val result = json2.getJSONArray("alteraPerfil")

                    for (i in 0 until result.length()) {
                        val g = result.getJSONObject(i)
                        val error = g.getString("erro")
                        val resultado = g.getString("resultado")
                        erro = error
                        resultadorst = resultado
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Local state is cleared only after the server confirms with "0".
            if (erro == "0") {
                funcoes.GravaPreferencias("cardid", "")
                cardid = ""
            }

            publishProgress(erro, resultadorst)
            return true
        }

        override fun onProgressUpdate(vararg resultado: String) {
            progress?.dismiss()

            if (resultado[0] == "0") {
                Toasty.success(context, resultado[1], Toasty.LENGTH_LONG).show()
                temCartao = false
                txtCartaoCreditoPacote.text ="Clique para Cadastrar"
                imgBrandCardPacote.visibility = View.GONE
            } else {
                Toasty.error(context, resultado[1], Toasty.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Charges the stored card through the gateway and, when the charge is paid, records the
     * package purchase on the app server. The platform's share is taxaRecebedor for one
     * installment. For more installments it is the parameter under key "50" when non-empty, and
     * taxaRecebedor otherwise.
     */
    inner class PaymentCard : AsyncTask<String, String, Boolean>() {
        var progress: MaterialDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()

            progress = showAlertLoading(
                context, context.resources.getString(R.string.txt_aguarde),
                context.resources.getString(R.string.detalhes_realizando_pagamento), null, null, false, null, null
            )
            progress?.show()
        }

        override fun doInBackground(vararg params: String): Boolean? {

            var percentualRecebedor = 0
            if(parcelasSelecionada == 1){
                // A missing or non-numeric tax publishes a failure message and returns from
                // doInBackground before any request is sent.
                percentualRecebedor = taxaRecebedor?.toIntOrNull() ?: run {
                    publishProgress("1", context.resources.getString(R.string.falha_pagamento))
                    return false
                }
            }else{
                val taxaparcelado = buscaParametro(context,"50")
                if(taxaparcelado != null && taxaparcelado != ""){
                    percentualRecebedor = taxaparcelado.toInt()
                }else{
                    percentualRecebedor = taxaRecebedor?.toIntOrNull() ?: run {
                        publishProgress("1", context.resources.getString(R.string.falha_pagamento))
                        return false
                    }
                }
            }

            // The receiver gets the rest; for example, a platform share of 15 leaves 85.
            val percentualBarber = 100 - percentualRecebedor

            val apiKey = Utils.API_KEY_PAGARME
            val resultado: String
            var json: JSONObject? = null

            var valorCompraCalc: Float? = null
            if(valorTotal != null){
                // The amount is sent in cents: a total that parses to 150.0 becomes 15000 after
                // times(100) and roundToInt.
                valorCompraCalc = valorTotal?.replace(context.resources.getString(R.string.txtDinheiro),"")?.replace(",",".")?.toFloat()
            }


            val urlBalance = Utils.HOST_FINTECH_PAGARME + "/1/transactions"
            // Split rule 0 gives codRecebedor the remaining percentage and makes it liable without
            // paying the processing fee. Rule 1 gives the platform recipient its share and charges
            // it the fee.
            val urlStringRequest = "api_key=" + apiKey + "&amount=" + (valorCompraCalc?.times(100))?.roundToInt() + "&card_id=" + cardid +
                                    "&installments=" + parcelasSelecionada.toString() +
                                    "&split_rules[0][recipient_id]=" + codRecebedor +
                                    "&split_rules[0][charge_processing_fee]=false&split_rules[0][liable]=true&split_rules[0][percentage]="+percentualBarber +
                                    "&split_rules[1][recipient_id]=" + Utils.RECIPIENT_ID_PAGARME +
                                    "&split_rules[1][charge_processing_fee]=true&split_rules[1][liable]=false&split_rules[1][percentage]="+percentualRecebedor

            resultado = funcoes.restPost(urlBalance, urlStringRequest)

            Log.e("JSON RETORNO", resultado.toString())

            try {
                json = JSONObject(resultado)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // erro stays "1" unless the purchase record on the app server returns "0", so a paid
            // charge whose record fails still reports an error.
            var erro = "1"
            var resultadorst = ""
            var status = ""
            var idtransacao = ""
            var ppacodigo = ""
            var ppaqtdsessao = ""
            var expiracao = ""
            var ppadatacompra = ""

            if (json != null) {
                try {
                    status = json.getString("status")
                    idtransacao = json.getString("id")

                    // Only a "paid" status records the package for the person, passing the charged
                    // value, the transaction id and the installment count.
                    if(status == "paid"){
                        //PAGAMENTO APROVADO: INSERE O PACOTE PARA A PESSOA

                         val urlInserePacotePessoa = Utils.HOST_URL_SSL+"/Service.php?metodo=inserePacotePessoa&id="+id_2+"&paccodigo="+paccodigo+"&pescodigo="+pescodigo+"&valorvenda="+valorCompraCalc+
                        "&inserecaixa=1&pagonline=1&cardid="+cardid+"&idtransaction="+
                                idtransacao+"&parcelado=1&qtdparcelas="+parcelasSelecionada.toString()+
                                "&periodicidade=30&tbacodigo=&tbacodigo="

                        Log.e("urlPacote", urlInserePacotePessoa)
                        val json2 = JSONParser().getJSONFromUrl(urlInserePacotePessoa)
                        if (json2 != null) {
                        Log.e("jsonPacote", json2.toString())
                            val result = json2.getJSONArray("result")

                            // When the array holds several entries, the last one's values are
                            // published.
                            for (i in 0 until result.length()) {
                                val g = result.getJSONObject(i)
                                erro = g.getString("erro")
                                resultadorst = g.getString("resultado")
                                ppacodigo = g.getString("ppacodigo")
                                ppaqtdsessao = g.getString("ppaqtdsessao")
                                ppadatacompra = g.getString("ppadatacompra")
                                expiracao = g.getString("Expiracao")
                            }
                            }
                    }

                    // A refused charge gets the generic payment failure text. Any other status
                    // leaves the message empty and erro at "1".
                    if (status == "refused") {
                        resultadorst = context.resources.getString(R.string.falha_pagamento)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A message already set is kept. Otherwise the text depends on the status: a
                    // generic error when the charge was paid but the record failed, and a payment
                    // failure in every other case.
                    if (resultadorst.isEmpty()) {
                        resultadorst = context.resources.getString(if (status == "paid") R.string.ops_algo_deu_errado else R.string.falha_pagamento)
                    }
                }
            }

            // Published in the order erro, message, purchase code, session count, purchase date,
            // expiry; onProgressUpdate maps these indexes into PacoteItemParcelable.
            publishProgress(erro, resultadorst, ppacodigo, ppaqtdsessao, ppadatacompra, expiracao)
            return true
        }

        override fun onProgressUpdate(vararg resultado: String) {
            progress?.dismiss()

            // On success, opens PacoteDetalhes for the new purchase with zero sessions used. This
            // activity is not finished, so it stays in the back stack.
            if (resultado[0] == "0") {
                Toasty.success(context, resultado[1], Toasty.LENGTH_LONG).show()

                val auxDetalhes = PacoteItemParcelable()
                auxDetalhes.codigo = resultado[2]
                auxDetalhes.datacadastro = resultado[4]
                auxDetalhes.dataexp = resultado[5]
                auxDetalhes.descricao = descricao
                auxDetalhes.qtdusada = "0"
                auxDetalhes.qtdsessao = resultado[3]

                val it = Intent()
                it.setClass(context, PacoteDetalhes::class.java)
                it.putExtra("parcelable", auxDetalhes as Parcelable)
                startActivity(it)

            } else {
                Toasty.error(context, resultado[1], Toasty.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Loads the package items from the app server into eight parallel lists and hands them to
     * createListView on the main thread. msgRetorno carries a failure from the worker thread to
     * onProgressUpdate.
     */
    inner class ProcessoPacoteItens : AsyncTask<String, ArrayList<String>, Int>() {
        private var msgRetorno = ""

        override fun doInBackground(vararg params: String): Int? {
            val url = Utils.HOST_URL_SSL+"/Service.php?metodo=buscaPacoteItens&id="+id_2+"&paccodigo="+paccodigo

            Log.e("Url PacoteItens", url)

            val ptecodigo = ArrayList<String>()
            val sercodigo = ArrayList<String>()
            val serdescricao = ArrayList<String>()
            val procodigo = ArrayList<String>()
            val prodescricao = ArrayList<String>()
            val ptequantidade = ArrayList<String>()
            val ptevalor = ArrayList<String>()
            val ptevalortotal = ArrayList<String>()

            val json = JSONParser().getJSONFromUrl(url)
            if (json != null) {
                try {
                    // Each row adds one value to every list, keeping them aligned by index. A
                    // missing key throws and marks the query as failed, even if some rows were
                    // already added.
                    val result = json!!.getJSONArray("result")
                    if (result.length() > 0) {

                        for (i in 0 until result.length()) {
                            val g = result.getJSONObject(i)

                            ptecodigo.add(g.getString("PTe_Codigo"))
                            sercodigo.add(g.getString("Ser_Codigo"))
                            serdescricao.add(g.getString("Ser_Descricao"))
                            procodigo.add(g.getString("Pro_Codigo"))
                            prodescricao.add(g.getString("Pro_Descricao"))
                            ptequantidade.add(g.getString("PTe_Quantidade"))
                            ptevalor.add(g.getString("ValorDescricao"))
                            ptevalortotal.add(g.getString("Pac_Vlr_Total"))

                        }

                    } else {
                        // An empty result only sets this message; onProgressUpdate still passes
                        // the empty lists on, and createListView shows its own empty view.
                        msgRetorno = context.getString(R.string.nao_ha_registros_atualmente)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msgRetorno = context.getString(R.string.falha_consulta)
                }

            } else {
                msgRetorno = context.getString(R.string.falha_consulta)
            }

            // The argument order must match createListView's parameter order, which
            // onProgressUpdate relies on by index.
            publishProgress(ptecodigo,sercodigo,serdescricao,procodigo,prodescricao,ptequantidade,ptevalor,ptevalortotal)
            return 1
        }

        override fun onProgressUpdate(vararg retorno: ArrayList<String>) {
            // Only the failure message stops rendering; it is detected by comparing text with the
            // string resource.
            if (msgRetorno == context.getString(R.string.falha_consulta)) {
                progressActivity_pacote_itens?.showEmpty(emptyDrawable, msgRetorno, "")
                return
            }
            createListView(retorno[0],retorno[1],retorno[2],retorno[3],retorno[4],retorno[5],retorno[6],retorno[7])
        }
    }
}
