/*
 * Shows a form for editing an existing service and sends the edit or a delete request to the
 * server. The code, description, interval, value, commission and list position arrive as intent
 * extras and fill the fields; the interval is picked from a dialog list of multiples of a default
 * step. Validation runs first, then the AsyncTask AlteraServico or PocessoExcluirServico builds a
 * query URL from idUsuario, codigoServico and tempoSelected. When the reply's "erro" is "0", the
 * activity finishes with a bundle holding the position and a "tipo" of 0 for an edit or 1 for a
 * delete.
 */
package br.com.cyletra.appbarber

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.cyletra.appbarber.adapters.FilterAdapter
import br.com.cyletra.appbarber.domain.FilterLV
import br.com.cyletra.appbarber.masks.MoneyMask

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.chip.Chip
import com.malinskiy.superrecyclerview.SuperRecyclerView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.ionicons_typeface_library.Ionicons
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import customfonts.MyEditText2
import customfonts.MyMaterialButton
import customfonts.MyTextView2

import es.dmoral.toasty.Toasty

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class EditService : AppCompatActivity() {
    private val context: Context = this
    private val activity: Activity = this
    private var funcoes = Funcoes(this)
    /**
     * Filled in onCreate from the stored "id" preference and appended as the "id" parameter to
     * every server URL.
     */
    private var idUsuario: String? = ""
    /**
     * Service code from the "codigo" extra, sent as "sercodigo" by both the edit and the delete
     * request.
     */
    private var codigoServico: String? = null
    private val RESULT_NOVO_CLIENTE = 1900
    /**
     * Last text the commission watcher wrote itself, so a change that only repeats it is not
     * formatted again.
     */
    private var currentText = ""
    private var descricao: String? = ""
    /**
     * Interval choices built in onCreate; each filter_cod holds the minutes as plain digits, which
     * become tempoSelected.
     */
    private var filterListTempo = ArrayList<FilterLV>()
    private var filterListProfissionais = ArrayList<FilterLV>()
    private var adpFilterTempo: FilterAdapter? = null
    private var adpFilterProfissionais: FilterAdapter? = null
    /**
     * Exclusive upper bound of the interval loop, so the list holds nine choices, from one to nine
     * times mTempoPadrao.
     */
    private val TOTAL_TIME_LIST = 10
    /**
     * Step in minutes between interval choices; 15 unless buscaParametro returns a number.
     */
    private var mTempoPadrao = 15
    private var parTempo: String? = null
    /**
     * Minutes sent as "intervalo". It starts as the "tempo" extra and is replaced only when the
     * user picks from the dialog.
     */
    private var tempoSelected: String? = null
    /**
     * Ids of the professional chips, which are the professional codes parsed to Int.
     */
    private val listProfSelected: MutableList<Int> = ArrayList()
    /**
     * List position from the extras, returned in the result bundle. Bundle.getInt gives 0 when the
     * key is missing, so this is null only when there are no extras.
     */
    private var position: Int? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_service)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbar_title = findViewById<TextView>(R.id.toolbar_title)
        val locale = Locale(getString(R.string.locale_1), getString(R.string.locale_2))

            // Replaces the field's one-argument instance with one that also holds the activity,
            // before any preference is read.
            funcoes = Funcoes(context, activity)
            idUsuario = funcoes.RecuperaPreferencias("id")

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        toolbar_title.text = context.resources.getString(R.string.editar).uppercase(Locale.getDefault())

        val extras = intent.extras
        codigoServico = extras?.getString("codigo")
        descricao = extras?.getString("descricao")
        val intervalo = extras?.getString("tempo")
        val valorServico = extras?.getString("valor")
        position = extras?.getInt("position")
        // The "%" sign is stripped so the value can be parsed as a number further down.
        var comissao = extras?.getString("comissao")?.replace("%", "")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Adds top padding equal to the status bar height reported by funcoes, so the toolbar
            // content starts below the status bar.
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0)
        }

        findViewById<IconicsImageView>(R.id.valor_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_social_usd)
            .color(Color.BLACK)
            .sizeDp(24))
        findViewById<IconicsImageView>(R.id.servico_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_scissors)
            .color(Color.BLACK)
            .sizeDp(24))
        findViewById<IconicsImageView>(R.id.tempo_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_clock)
            .color(Color.BLACK)
            .sizeDp(24))
        findViewById<IconicsImageView>(R.id.comissao_icon).setIcon(IconicsDrawable(context).icon(FontAwesome.Icon.faw_percent)
            .color(Color.BLACK)
            .sizeDp(24))

        // Keeps the commission formatted as a percentage with two decimals, limited to 0..100
        findViewById<MyEditText2>(R.id.servico_comissao_edit).addTextChangedListener(object :TextWatcher{
            // Treats the typed digits as hundredths. Separators are dropped, the number is divided
            // by 100 and clamped to 0..100. For example, "12,34" becomes 1234, then 12.34, and is
            // shown with two decimals in the default locale. A further digit gives 12345, which is
            // 123.45, so the field shows 100.00.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != "") {
                    // Skips text equal to the last formatted result, which the reformatting step
                    // itself just wrote.
                    if (s.toString() != currentText) {
                        // The watcher is detached during its own setText; otherwise that call
                        // would fire onTextChanged again and recurse.
                        findViewById<MyEditText2>(R.id.servico_comissao_edit).removeTextChangedListener(this)

                        Log.e("str", s.toString())

                        var parsed = s.toString().replace(",", "").replace(".", "").toDouble()

                        Log.e("parsed", parsed.toString())

                        var formatted: String
                        val percentage = parsed / 100.0

                        formatted = if (percentage > 100.0) {
                            String.format("%.2f", 100.0)
                        } else if (percentage < 0.0) {
                            String.format("%.2f", 0.0)
                        } else {
                            String.format("%.2f", percentage)
                        }

                        currentText = formatted
                        findViewById<MyEditText2>(R.id.servico_comissao_edit).setText(formatted)
                        // Puts the cursor at the end, so typed digits keep shifting in from the
                        // right.
                        findViewById<MyEditText2>(R.id.servico_comissao_edit).setSelection(formatted.length)
                        findViewById<MyEditText2>(R.id.servico_comissao_edit).addTextChangedListener(this)
                    }
                }else{
                    findViewById<MyEditText2>(R.id.servico_comissao_edit).removeTextChangedListener(this)

                    val formatted = String.format("%.2f", 0.0)

                    currentText = formatted
                    findViewById<MyEditText2>(R.id.servico_comissao_edit).setText(formatted)
                    findViewById<MyEditText2>(R.id.servico_comissao_edit).setSelection(formatted.length)
                    findViewById<MyEditText2>(R.id.servico_comissao_edit).addTextChangedListener(this)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

        })

        // The value field is formatted by MoneyMask, using the locale built from the two string
        // resources.
        val maskMoney = MoneyMask(findViewById(R.id.servico_valor_edit), locale)
        findViewById<MyEditText2>(R.id.servico_valor_edit).addTextChangedListener(maskMoney)

        // The result is a string that may be empty or null; both cases fall back to the default
        // step below.
        parTempo = buscaParametro(context, "5")

        findViewById<MyMaterialButton>(R.id.btnConfirmar).setOnClickListener { saveService() }
        findViewById<MyMaterialButton>(R.id.btnExcluir).setOnClickListener {
            deleteService()
        }

        mTempoPadrao = if (parTempo == "") {
            15
        }else{
            parTempo?.toInt() ?: 15
        }

        // With the default step of 15 this produces 15, 30, ... 135 minutes.
        for (x in 1 until TOTAL_TIME_LIST){
            val filterLV = FilterLV()
            filterLV.filter_cod = (mTempoPadrao*x).toString()
            filterLV.filter_text = (mTempoPadrao*x).toString() + " " + context.resources.getString(R.string.txtMinutos)
            filterLV.filter_image = ""

            filterListTempo.add(filterLV)
        }

        // Shared by every opening of the interval dialog, so the choices are built once.
        adpFilterTempo = FilterAdapter(context, filterListTempo, false)

        findViewById<MyEditText2>(R.id.tempo_servico_edit).setOnClickListener { openDialogTempo() }

        findViewById<MyEditText2>(R.id.servico_descricao_edit).setText(descricao)
        // Shows the received interval with the minutes suffix, in the same form the dialog writes.
        findViewById<MyEditText2>(R.id.tempo_servico_edit).setText(intervalo + " " + context.resources.getString(R.string.txtMinutos))
        findViewById<MyEditText2>(R.id.servico_valor_edit).setText(valorServico)

        // Saving without opening the dialog sends the original interval unchanged.
        tempoSelected = intervalo

        // Reformats the received commission to two decimals before setting it. The watcher then
        // parses that text back: for example, "10" becomes "10.00", then 1000 / 100 = 10.00, so
        // the value stays the same.
        if (comissao != "" && comissao != null){
            comissao = String.format("%.2f", comissao.toDouble())
            Log.e("comissao", comissao)
            findViewById<MyEditText2>(R.id.servico_comissao_edit).setText(comissao)
        }

    }

    /**
     * Builds a new dialog on every call around the shared interval adapter. The search field is
     * hidden and the positive button only closes the dialog.
     */
    fun openDialogTempo() {
        val builder = AlertDialog.Builder(context)

        val inflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.filter_general, null)
        val rv_filter_tempo = dialogLayout.findViewById<SuperRecyclerView>(R.id.rv_filter_any)
        val edtFilter = dialogLayout.findViewById<TextView>(R.id.edt_filter_any)
        val toolbar_title = dialogLayout.findViewById<MyTextView2>(R.id.toolbar_title_filter)

        toolbar_title.text = context.resources.getString(R.string.informe_tempo)
        edtFilter.visibility = View.GONE

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_filter_tempo.layoutManager = linearLayoutManager
        rv_filter_tempo.adapter = adpFilterTempo

        builder.setPositiveButton(context.resources.getText(R.string.fechar), null)
        builder.setView(dialogLayout)

        val alert = builder.show()

        // Set after show() so each click handler refers to the dialog just opened; every opening
        // replaces the handler on the shared adapter.
        adpFilterTempo?.setRecyclerViewOnClickListenerHack { view, position ->
            clickFilterListTempo(
                position,
                alert
            )
        }
    }

    /**
     * Shows the chosen label in the field, stores its minutes code as tempoSelected and closes the
     * dialog. The label and the code come from the same adapter item.
     */
    private fun clickFilterListTempo(position: Int, alertDialog3: AlertDialog) {
        findViewById<MyEditText2>(R.id.tempo_servico_edit).setText(adpFilterTempo?.getItem(position)?.filter_text)
        tempoSelected = adpFilterTempo?.getItem(position)?.filter_cod
        alertDialog3.dismiss()
    }

    /**
     * Moves the clicked professional out of the adapter and into a closable Chip. The chip's id is
     * the professional code and is recorded in listProfSelected. Closing the chip hands the same
     * item to deleteChip.
     */
    private fun clickFilterListProfissionais(position: Int, alertDialog3: AlertDialog) {
        val lv_item = adpFilterProfissionais?.getItem(position)
        if (lv_item != null) {
            val nomeProfissional = lv_item.filter_text
            val codigoProfissional = lv_item.filter_cod
            val fotoProfissional = lv_item.filter_image

            adpFilterProfissionais?.removeListItem(position)

            val myUri = Uri.parse(fotoProfissional)

            val chip = Chip(context)
            chip.setText(nomeProfissional)
            // The photo loads on its own schedule; the chip icon is set only when a bitmap
            // arrives, and failures leave the chip without an icon.
            Picasso.get().load(myUri)
                .transform(CircleTransformPicasso())
                .error(R.drawable.sem_usuario)
                .into(object :
                    Target {
                    override fun onBitmapLoaded(bitmap: Bitmap, loadedFrom: Picasso.LoadedFrom) {
                        chip.chipIcon = BitmapDrawable(resources, bitmap)
                    }

                    override fun onBitmapFailed(e: Exception, drawable: Drawable) {}

                    override fun onPrepareLoad(drawable: Drawable) {}
                })

            chip.isCloseIconVisible = true
            // Throws if the code is null or not an integer.
            chip.id = codigoProfissional!!.toInt()

            listProfSelected.add(chip.id)

            chip.setOnCloseIconClickListener { deleteChip(chip, lv_item) }
        }
    }

    /**
     * Undoes clickFilterListProfissionais: removes the id from the selection and puts the item
     * back at the top of the adapter.
     */
    private fun deleteChip(view: View, lv: FilterLV?) {
        listProfSelected.remove(view.id)
        Log.e("chip", "Chip: " + view.id)
        adpFilterProfissionais?.addListItem(lv, 0)
        Log.e("codigo remove", "Codigo: " + lv?.filter_cod)
    }

    /**
     * Checks in order: description, interval, then value, and stops at the first one missing, with
     * a toast. The commission is sent as typed, which after the watcher always has two decimals.
     * The fourth argument is never read by AlteraServico.
     */
    private fun saveService(){
        if (findViewById<MyEditText2>(R.id.servico_descricao_edit).text.toString() == ""){
            Toasty.error(context, context.resources.getString(R.string.informe_descricao)).show()
        }else if (tempoSelected == null){
            Toasty.error(context, context.resources.getString(R.string.informe_tempo)).show()
        }else if (findViewById<MyEditText2>(R.id.servico_valor_edit).text.toString() == ""){
            Toasty.error(context, context.resources.getString(R.string.informe_valor)).show()
        }else{
            AlteraServico(context).execute(
                findViewById<MyEditText2>(R.id.servico_descricao_edit).text.toString(),
                findViewById<MyEditText2>(R.id.servico_valor_edit).text.toString(),
                findViewById<MyEditText2>(R.id.servico_comissao_edit).text.toString(),
                ""
            )
        }
    }

    /**
     * Asks for confirmation with the service description in the message. Only the "yes" branch
     * starts the delete task, passing the code and the position as a string.
     */
    fun deleteService(){
        showAlertYesNo(
            context,
            context.getString(R.string.confirmar_exclusao),
            context.getString(R.string.excluir_servico, descricao),
            context.getString(R.string.btn_sim),
            context.getString(R.string.btn_nao),
            false,
            { dialog ->
                PocessoExcluirServico(context).execute(
                    codigoServico, position.toString()
                )
                dialog.dismiss()
            },
            { dialog ->
                dialog.dismiss()
            }
        ).show()
    }

    /**
     * Loads the user's professionals from the server in the background and appends each one as a
     * FilterLV. The adapter is then created on the UI thread through onProgressUpdate. JSON errors
     * are only logged, and the adapter is still built from whatever was added.
     */
    inner class ProcessoProfissional(private val context: Context) :
        AsyncTask<String, String, Boolean>() {

        override fun doInBackground(vararg paramss: String?): Boolean {
            val json: JSONObject

            val url_principal_profissionais: String =
                Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id=" + idUsuario
            Log.e("URL Prof", url_principal_profissionais)
            val jParserPrincipalProfissionais = JSONParser()
            val objJsonPrincipalProfissionais =
                jParserPrincipalProfissionais.getJSONFromUrl(url_principal_profissionais)
            if (objJsonPrincipalProfissionais != null) {
                try {
                    json = objJsonPrincipalProfissionais
                    val profissionais_principal = json.getJSONArray("profissionais")
                    val size = profissionais_principal.length()

                    for (x in 0 until size) {
                        val lv = FilterLV()
                        val jsonPrincipalProfissionais = profissionais_principal.getJSONObject(x)
                        lv.filter_cod = jsonPrincipalProfissionais.getString("Pes_Codigo")
                        lv.filter_text = jsonPrincipalProfissionais.getString("Pes_Nome")
                        lv.filter_image = jsonPrincipalProfissionais.getString("PAF_Imagem")

                        filterListProfissionais.add(lv)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Called with no values just to move to the UI thread, where the adapter may be
            // created.
            publishProgress()

            return true
        }

        override fun onProgressUpdate(vararg values: String?) {
            adpFilterProfissionais = FilterAdapter(context, filterListProfissionais, true)
        }
    }

    /**
     * Starts a loading dialog, requests removeServico for the code in param[0] and reports the
     * reply through onProgressUpdate.
     */
    @Suppress("DEPRECATION")
    inner class PocessoExcluirServico(private val context: Context) :
        AsyncTask<String?, String, Int>() {
        private var progress: MaterialDialog? = null

        override fun onPreExecute() {
            progress = showAlertLoading(context, context.resources.getString(R.string.txt_aguarde), context.resources.getString(R.string.excluindo_servico), null, null, false, null, null)
            progress!!.show()
        }

        /**
         * Returns 1 once a reply parses, whatever its "erro" value is. It returns 0 when there is
         * no reply or the JSON cannot be parsed.
         */
        override fun doInBackground(vararg param: String?): Int {
            var status = ""
            var mensagem = ""
            val result = param[1]
            val url_remove_servico: String = Utils.HOST_URL_SSL + "/Service.php?metodo=removeServico&sercodigo=" + param[0] + "&id=" + idUsuario
            Log.e("url removeservico", url_remove_servico)
            val jParser = JSONParser()
            val objJson = jParser.getJSONFromUrl(url_remove_servico)
            if (objJson != null) {
                try {
                    val arrayJson = objJson.getJSONArray("removeServico")
                    val size = arrayJson.length()
                    // When the array holds several objects, the last one's "erro" and "resultado"
                    // are reported; an empty array reports two empty strings.
                    for (y in 0 until size) {
                        val json = arrayJson.getJSONObject(y)
                        status = json.getString("erro")
                        mensagem = json.getString("resultado")
                    }
                    // The third value is the position string passed in, but onProgressUpdate reads
                    // the position field instead.
                    publishProgress(status, mensagem, result)
                    try {
                        // Short pause after handing the reply to the UI thread, before the task
                        // ends.
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    return 1
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // 0 means no usable reply arrived, and onPostExecute then shows a message.
            return 0
        }

        /**
         * Dismisses the loading dialog. Errors from dismissing are caught and printed, so a
         * failure there does not escape this method.
         */
        override fun onPostExecute(result: Int?) {
            if (result == 0) {
                Toast.makeText(context, "Não foi possível excluir o serviço.", Toast.LENGTH_LONG).show()
            }
            try{
                progress!!.dismiss()
            }catch (e: Throwable){
                e.printStackTrace()
            }
        }

        /**
         * The server message is always shown. Only an "erro" of "0" finishes the activity, with
         * tipo 1 and the stored position.
         */
        override fun onProgressUpdate(vararg values: String?) {
            Toast.makeText(context, values[1], Toast.LENGTH_LONG).show()
            if (values[0] == "0") {
                val bundle = Bundle()
                bundle.putInt("position", position!!)
                bundle.putInt("tipo", 1)
                funcoes.finishWithResult(activity, RESULT_OK, bundle)
            }
        }
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends the edited fields to alteraServico. It uses param[0] to param[2] together with
     * codigoServico, tempoSelected and idUsuario from the activity.
     */
    inner class AlteraServico(val ctx: Context) : AsyncTask<String, String, Int>() {
        private var progress2: MaterialDialog? = null

        override fun onPreExecute() {
            // Refers to the activity's context field, not to ctx.
            val context = context
            progress2 = showAlertLoading(context, context.resources.getString(R.string.txt_aguarde), this@EditService.context.resources.getString(R.string.alterando_servico), null, null, false, null, null)
            progress2?.show()
        }

        override fun doInBackground(vararg param: String): Int {
            var status: String? = null
            var mensagem: String? = null
            try {
                // The description is percent-encoded before it goes into the query string.
                val descricao = Uri.encode(param[0])
                // Strips the currency text and turns the decimal comma into a dot; for example, a
                // remaining "25,00" is sent as "25.00".
                val valor = param[1].replace(getString(R.string.txtDinheiro), "").replace(",", ".")
                // Only spaces and commas are changed here, so "12,34" is sent as "12.34".
                val comissao = param[2].replace(" ", "%20").replace(",", ".")

                val url_insere_servico: String =
                    Utils.HOST_URL_SSL + "/Service.php?metodo=alteraServico&descricao=" + descricao + "&valor=" + valor + "&comissao=" + comissao + "&sercodigo=" + codigoServico + "&intervalo=" + tempoSelected + "&id=" + idUsuario
                Log.e("Url InsereServico", url_insere_servico)

                val jParserOutrosDados = JSONParser()
                val objJsonOutrosDados = jParserOutrosDados.getJSONFromUrl(url_insere_servico)

                if (objJsonOutrosDados != null) {
                    val arrayJsonOutrosDados = objJsonOutrosDados.getJSONArray("alteraServico")
                    val size = arrayJsonOutrosDados.length()
                    for (x in 0 until size) {
                        val jsonOutrosDados = arrayJsonOutrosDados.getJSONObject(x)

                        status = jsonOutrosDados.getString("erro")
                        mensagem = jsonOutrosDados.getString("resultado")
                    }

                    publishProgress(status, mensagem, null)

                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returns 1 whether the request succeeded, failed or got no reply. With no reply, no
            // toast is shown and only the loading dialog is closed.
            return 1
        }

        /**
         * Closes the loading dialog once the task ends, whatever the outcome.
         */
        override fun onPostExecute(result: Int?) {
            if (progress2 != null) {
                if (progress2 != null) {
                    progress2!!.cancel()
                }
            }
        }

        /**
         * An "erro" of "0" shows the server message as a success and finishes with tipo 0 and the
         * stored position. Any other value shows the message as an error and keeps the screen
         * open.
         */
        override fun onProgressUpdate(vararg values: String) {
            if (values[0] == "0") {
                Toasty.success(ctx, values[1]).show()
                val bundle = Bundle()
                bundle.putInt("position", position!!)
                bundle.putInt("tipo", 0)

                funcoes.finishWithResult(activity, RESULT_OK, bundle)
            }else{
                Toasty.error(ctx, values[1]).show()
            }
        }
    }


}
