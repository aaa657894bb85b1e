/*
 * Collects a new service's description, price, commission percentage, duration and a set of
 * professionals, then submits them to a remote Service.php endpoint. onCreate sets up the field
 * formatting, builds the duration choices from a configured base interval and starts a background
 * fetch of professionals. The professionals adapter exists only once that fetch publishes
 * progress, so the professionals dialog stays inert until then. Picking a professional moves it
 * out of the adapter into a chip and puts its code in listProfSelected; closing the chip reverses
 * both. saveService validates the fields and runs InsereServico, which creates the service and
 * then links each selected professional using the service code the server returns.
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.cyletra.appbarber.adapters.FilterAdapter
import br.com.cyletra.appbarber.domain.FilterLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack
import br.com.cyletra.appbarber.masks.MoneyMask

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.malinskiy.superrecyclerview.SuperRecyclerView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.ionicons_typeface_library.Ionicons
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import customfonts.MyButton
import customfonts.MyEditText2
import customfonts.MyTextView2

import es.dmoral.toasty.Toasty

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale

import org.json.JSONException

class NewAddress : AppCompatActivity() {

    val context = this
    private val activity = this
    /**
     * Built with the context only here; onCreate replaces it with an instance that also receives
     * the activity, before it reads any preferences.
     */
    private var funcoes = Funcoes(context)
    private var idUsuario = ""
    /**
     * Raw text of parameter "5", read in onCreate and used as the base duration interval; an empty
     * string falls back to 15 minutes.
     */
    private var parTempo:String? = null
    /**
     * Duration in minutes taken from the chosen option's filter_cod. It stays null until the user
     * picks one, and saveService refuses to submit while it is null.
     */
    private var tempoSelected: String? = null
    /**
     * Last text the commission watcher wrote itself. Comparing against it stops the watcher from
     * reformatting its own output.
     */
    private var currentText = ""
    private var filterListTempo = ArrayList<FilterLV>()
    /**
     * Filled on the background thread by ProcessoProfissional, then wrapped in an adapter on the
     * main thread.
     */
    private var filterListProfissionais = ArrayList<FilterLV>()
    private var adpFilterTempo: FilterAdapter? = null
    /**
     * Null until ProcessoProfissional's onProgressUpdate runs; while it is null,
     * openDialogProfissionais does nothing.
     */
    private var adpFilterProfissionais: FilterAdapter? = null
    private val RESULT_NOVO_CLIENTE = 1900
    /**
     * The duration loop runs with `1 until` this value, so it produces 9 options, the multiples 1
     * to 9 of mTempoPadrao.
     */
    private val TOTAL_TIME_LIST = 10
    private var mTempoPadrao = 15
    /**
     * Codes of the professionals whose chips are currently shown. Each code is also the chip's
     * view id, and InsereServico sends one link request per entry.
     */
    private val listProfSelected : MutableList<Int> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_address)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        val toolbarTitle = findViewById<View>(com.startapp.appbarber.R.id.toolbar_title) as TextView
        // Locale built from two string resources, handed to MoneyMask to format the price field.
        val br = Locale(getString(R.string.locale_1), getString(R.string.locale_2))
        funcoes = Funcoes(context, activity)
        // User id read from preferences and appended as "id" to every request this screen sends.
        idUsuario = funcoes.RecuperaPreferencias("id")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        toolbarTitle.text = context.resources.getString(R.string.novo_servico)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, funcoes.statusBarHeight, 0, 0)
        }
        findViewById<IconicsImageView>(R.id.valor_icon).icon = IconicsDrawable(context).icon(Ionicons.Icon.ion_social_usd).color(Color.BLACK).sizeDp(24)
        findViewById<IconicsImageView>(R.id.servico_icon).icon = IconicsDrawable(context).icon(Ionicons.Icon.ion_scissors).color(Color.BLACK).sizeDp(24)
        findViewById<IconicsImageView>(R.id.tempo_icon).icon = IconicsDrawable(context).icon(Ionicons.Icon.ion_clock).color(Color.BLACK).sizeDp(24)
        findViewById<IconicsImageView>(R.id.comissao_icon).icon = IconicsDrawable(context).icon(FontAwesome.Icon.faw_percent).color(Color.BLACK).sizeDp(24)

        // Formats the commission as a percentage with two decimals, capped at 100
        findViewById<MyEditText2>(R.id.servico_comissao).addTextChangedListener(object : TextWatcher{
            // Treats the typed digits as hundredths. It strips both separators, parses what is
            // left and divides by 100. Example: with "12.34" shown, typing 5 gives "12.345", which
            // becomes 12345 and then 123.45, and is clamped to "100.00". Typing 1 after "0.00"
            // gives 1, then 0.01, shown as "0.01". String.format uses the default locale, so the
            // separator may be a comma; the replace calls remove either one.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != ""){
                    if (s.toString() != currentText){
                        Log.e("str", s.toString())
                        // The listener is detached before setText so the programmatic change does
                        // not re-enter onTextChanged, and it is reattached afterwards.
                        findViewById<MyEditText2>(R.id.servico_comissao).removeTextChangedListener(this)
                        var parsed = s.toString().replace(",", "").replace(".", "").toDouble()
                        Log.e("parsed", parsed.toString())
                        parsed /= 100.0
                        currentText = if (parsed > 100){
                            String.format("%.2f", 100.0)
                        }else if (parsed < 0){
                            String.format("%.2f", 0.0)
                        }else{
                            String.format("%.2f", parsed)
                        }
                        findViewById<MyEditText2>(R.id.servico_comissao).setText(currentText)
                        // Keeps the cursor at the end so the next digit is appended after the
                        // shifted value.
                        findViewById<MyEditText2>(R.id.servico_comissao).setSelection(currentText.length)
                        findViewById<MyEditText2>(R.id.servico_comissao).addTextChangedListener(this)
                    }
                }else{
                    // An emptied field is reset to zero with two decimals instead of being left
                    // blank.
                    findViewById<MyEditText2>(R.id.servico_comissao).removeTextChangedListener(this)
                    currentText = String.format("%.2f", 0.0)
                    findViewById<MyEditText2>(R.id.servico_comissao).setText(currentText)
                    findViewById<MyEditText2>(R.id.servico_comissao).setSelection(currentText.length)
                    findViewById<MyEditText2>(R.id.servico_comissao).addTextChangedListener(this)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // The price is formatted by MoneyMask for the br locale. InsereServico later strips the
        // txtDinheiro string and converts commas to dots.
        val mask = MoneyMask(findViewById<MyEditText2>(R.id.servico_valor), br)
        findViewById<MyEditText2>(R.id.servico_valor).addTextChangedListener(mask)

        parTempo = buscaParametro(context, "5")

        findViewById<MyButton>(R.id.btnConfirmar).setOnClickListener {
            saveService()
        }


        // An empty parameter and a null parameter both give a base of 15 minutes.
        mTempoPadrao = if (parTempo == "") {
            15
        }else{
            parTempo?.toInt() ?: 15
        }

        // With a base of 15, the options are 15, 30 … 135 minutes. filter_cod holds the bare
        // number, which becomes tempoSelected, and filter_text adds the minutes label for display.
        for (i in 1 until TOTAL_TIME_LIST){
            val lv = FilterLV()
            val tempo = mTempoPadrao * i
            val convert = "$tempo ${context.resources.getString(R.string.txtMinutos)}"
            lv.filter_cod = tempo.toString()
            lv.filter_text = convert
            lv.filter_image = ""
            filterListTempo.add(lv)
        }

        adpFilterTempo = FilterAdapter(context, filterListTempo, false)

        findViewById<MyEditText2>(R.id.tempo_servico).setOnClickListener {
            openDialogTempo()
        }

        findViewById<RelativeLayout>(R.id.profissionais_layout).setOnClickListener {
            openDialogProfissionais()
        }

        // Starts loading professionals right away so the list is ready by the time the user opens
        // its dialog.
        ProcessoProfissional(context).execute()
    }

    /**
     * Reuses the generic filter layout with its search field hidden. The click listener is
     * attached after show() so that it can capture the dialog and dismiss it once a choice is
     * made.
     */
    fun openDialogTempo(){
        val build = AlertDialog.Builder(context)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.filter_general, null)

        val rvFilter = dialogView.findViewById<View>(R.id.rv_filter_any) as SuperRecyclerView
        val edtFilter = dialogView.findViewById<View>(R.id.edt_filter_any) as TextView
        val toolbarTitleFilter = dialogView.findViewById<View>(R.id.toolbar_title_filter) as MyTextView2

        toolbarTitleFilter.text = context.resources.getString(R.string.informe_tempo)
        edtFilter.visibility = View.GONE

        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL

        rvFilter.layoutManager = llm
        rvFilter.adapter = adpFilterTempo

        // The close button has no listener; pressing it just dismisses the dialog.
        build.setPositiveButton(context.resources.getText(R.string.fechar), null)
        build.setView(dialogView)
        val alertDialog = build.show()

        adpFilterTempo?.setRecyclerViewOnClickListenerHack(object : RecyclerViewOnClickListenerHack {
            override fun onClickListener(view: View?, position: Int) {
                clickFilterListTempo(position, alertDialog)
            }
        })
    }

    /**
     * Same dialog pattern as openDialogTempo, but guarded by the adapter. Taps made before the
     * professionals fetch has published are silently ignored.
     */
    fun openDialogProfissionais(){
        if (adpFilterProfissionais != null){
            val build = AlertDialog.Builder(context)
            val inflater = this.layoutInflater
            val dialogView = inflater.inflate(R.layout.filter_general, null)

            val rvFilter = dialogView.findViewById<View>(R.id.rv_filter_any) as SuperRecyclerView
            val edtFilter = dialogView.findViewById<View>(R.id.edt_filter_any) as TextView
            val toolbarTitleFilter = dialogView.findViewById<View>(R.id.toolbar_title_filter) as MyTextView2

            toolbarTitleFilter.text = context.resources.getString(R.string.selecione_profissional)
            edtFilter.visibility = View.GONE

            val llm = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.VERTICAL

            rvFilter.layoutManager = llm
            rvFilter.adapter = adpFilterProfissionais

            build.setPositiveButton(context.resources.getText(R.string.fechar), null)
            build.setView(dialogView)
            val alertDialog = build.show()

            adpFilterProfissionais?.setRecyclerViewOnClickListenerHack(object : RecyclerViewOnClickListenerHack {
                override fun onClickListener(view: View?, position: Int) {
                    clickFilterListProfissionais(position, alertDialog)
                }
            })
        }
    }

    /**
     * The label goes into the visible field, while the numeric code is kept in tempoSelected for
     * the request.
     */
    private fun clickFilterListTempo(position: Int, alertDialog: AlertDialog){
        findViewById<MyEditText2>(R.id.tempo_servico).setText(adpFilterTempo?.getItem(position)?.filter_text)
        tempoSelected = adpFilterTempo?.getItem(position)?.filter_cod
        alertDialog.dismiss()
    }

    /**
     * Turns the chosen professional into a removable chip. The chip's id is the professional code,
     * so deleteChip can remove that exact code from listProfSelected.
     */
    private fun clickFilterListProfissionais(position: Int, alertDialog: AlertDialog){
        val item = adpFilterProfissionais?.getItem(position)
        item?.let {
            val nomeSelected = item.filter_text
            val codigoSelected = item.filter_cod
            val imagemProfissional = item.filter_image

            Log.e("nomeSelected", "nome: $nomeSelected")
            Log.e("codigoSelected", "nome: $codigoSelected")
            Log.e("imagemProfissional", "nome: $imagemProfissional")

            val myUri = Uri.parse(imagemProfissional)

            val chip = Chip(context)
            chip.text = nomeSelected

            // Picasso delivers the avatar bitmap into the chip's icon when it loads. Nothing is
            // done when loading starts or fails.
            val target = object: Target {
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }

                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    chip.chipIcon = BitmapDrawable(context.resources, bitmap)
                }
            }

            // Picasso keeps only a weak reference to a Target, so storing it in the chip's tag
            // keeps it alive until the image arrives.
            chip.tag = target
            Picasso.get().load(myUri).transform(CircleTransformPicasso()).error(R.drawable.sem_usuario).into(target)
            chip.isCloseIconVisible = true
            // Example: an item whose filter_cod is "42" yields a chip with id 42 and adds 42 to
            // listProfSelected.
            chip.id = codigoSelected!!.toInt()
            listProfSelected.add(chip.id)
            chip.setOnCloseIconClickListener {
                deleteChip(chip, item)
            }
            findViewById<ChipGroup>(R.id.chipGroupProfissional).addView(chip)
            // Removing the item from the adapter stops the same professional from being picked
            // twice while its chip is shown.
            adpFilterProfissionais?.removeListItem(position)
        }
    }

    /**
     * Reverses clickFilterListProfissionais. The item goes back to the top of the adapter list at
     * index 0, not to its former position.
     */
    private fun deleteChip(view: View, item: FilterLV) {
        listProfSelected.remove(view.id)
        findViewById<ChipGroup>(R.id.chipGroupProfissional).removeView(view)
        adpFilterProfissionais?.addListItem(item, 0)
    }

    /**
     * Checks the description, then the duration, then the price, and shows a toast for the first
     * one missing. The commission is sent as displayed, and the observation is always passed as an
     * empty string.
     */
    private fun saveService(){
        when {
            findViewById<MyEditText2>(R.id.servico_descricao).text.toString() == "" -> Toasty.error(context, context.resources.getString(R.string.informe_descricao)).show()
            tempoSelected == null -> Toasty.error(context, context.resources.getString(R.string.informe_tempo)).show()
            findViewById<MyEditText2>(R.id.servico_valor).text.toString() == "" -> Toasty.error(context, context.resources.getString(R.string.informe_valor)).show()
            else -> {
                InsereServico(context).execute(findViewById<MyEditText2>(R.id.servico_descricao).text.toString(), findViewById<MyEditText2>(R.id.servico_valor).text.toString(), findViewById<MyEditText2>(R.id.servico_comissao).text.toString(), "")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends the service creation request off the main thread behind a progress dialog. The
     * server's outcome is delivered through onProgressUpdate, and the dialog is closed in
     * onPostExecute.
     */
    inner class InsereServico(val ctx: Context) : AsyncTask<String, String, Int>() {
        private var progress: MaterialDialog? = null

        override fun onPreExecute(){
            progress = showAlertLoading(context, context.resources.getString(R.string.txt_aguarde), context.resources.getString(R.string.alterando_servico), null, null, false, null, null)
            progress?.show()
        }

        override fun doInBackground(vararg params: String): Int? {
            // Only the description and the observation are URL-encoded, with "+" in the
            // description turned into %20. In the commission, only spaces are escaped and the
            // comma becomes a dot, so "12,50" is sent as "12.50".
            val descricao = URLEncoder.encode(params[0], "UTF8").replace("+", "%20")
            var valor = params[1]
            val comissao = params[2].replace(" ", "%20").replace(",", ".")
            val observacao = URLEncoder.encode(params[3], "UTF8")

            // Removes the currency text added by MoneyMask and turns commas into dots before the
            // value is placed in the query string.
            valor = valor.replace(getString(R.string.txtDinheiro), "").replace(",", ".")

            val url_select = Utils.HOST_URL_SSL + "/Service.php?metodo=insereServico&descricao=" + descricao + "&valor=" + valor + "&comissao=" + comissao + "&observacao=" + observacao + "&intervalo=" + tempoSelected + "&id=" + idUsuario
            Log.e("Url InsereServico", url_select)
            val jParser = JSONParser()
            val jsonServico = jParser.getJSONFromUrl(url_select)

            // If no JSON comes back, nothing is published, so the progress dialog closes without
            // any toast.
            if (jsonServico != null) {
                try {
                    // Pegando o Array de categorias
                    val categorias = jsonServico.getJSONArray("insereServico")
                    var erro: String? = null
                    var resultado: String? = null
                    var codigo: String? = null

                    // Recebendo os objetos do JSON
                    val tamanho = categorias.length()
                    // Each pass overwrites erro, resultado and codigo, so only the last object in
                    // the array is used.
                    for (i in 0 until tamanho) {
                        // Pegando o JSON de dentro do Array
                        val c = categorias.getJSONObject(i)

                        erro = c.getString("erro")
                        resultado = c.getString("resultado")
                        codigo = c.getString("sercodigo")
                    }

                    // Professionals are linked only when the server reports erro "0" and returns a
                    // service code. Each one is a separate request; a link that fails has its
                    // message shown after the outcome.
                    var erroProfissional: String? = null
                    if (erro == "0"){
                        if (codigo != null){
                            // Each professional gets its own request. erroProfissional is
                            // overwritten on each failure, so only the last failure message is
                            // shown.
                            for (i in 0 until listProfSelected.size){
                                Log.e("list selected","Selecionados: ${listProfSelected[i]}")
                                val url_selectProf = Utils.HOST_URL_SSL + "/Service.php?metodo=insereServicoProfissional&pescodigoprincipal=${listProfSelected[i]}&pescodigosecundario=&tempoprincipal=&temposecundario=&tempointervalo=&comissaoprincipal=&valor=&sercodigo=${codigo}&id=${idUsuario}"
                                Log.e("Url InsereSerPro", url_selectProf)
                                val jParserProf = JSONParser()
                                val jsonProfissionais = jParserProf.getJSONFromUrl(url_selectProf)
                                if (jsonProfissionais != null) {
                                    try {
                                        val categoriasProfissionais = jsonProfissionais.getJSONArray("insereServicoProfissional")

                                        // Recebendo os objetos do JSON
                                        val tamanhoProf = categoriasProfissionais.length()

                                        for (j in 0 until tamanhoProf) {
                                            val cpro = categoriasProfissionais.getJSONObject(j)

                                            if (cpro.getString("erro") != "0") {
                                                erroProfissional = cpro.getString("resultado")
                                            }
                                        }
                                    } catch (e: JSONException){
                                        e.printStackTrace()
                                        erroProfissional = getString(R.string.falha_conexao)
                                    }
                                } else {
                                    erroProfissional = getString(R.string.falha_conexao)
                                }
                            }
                        }
                    }
                    // This first update reports the service outcome. For erro "0" it shows success
                    // and calls finishWithResult with RESULT_OK; a failed professional link then
                    // arrives as a second update forced to "1", which shows an error toast.
                    publishProgress(erro, resultado, codigo)
                    if (erroProfissional != null) {
                        publishProgress("1", erroProfissional)
                    }
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // The return value is ignored by onPostExecute.
            return 1
        }

        override fun onPostExecute(result: Int?) {
            progress?.dismiss()
        }

        /**
         * Runs on the main thread. values[0] is the error flag and values[1] is the message to
         * show.
         */
        override fun onProgressUpdate(vararg values: String) {
            if (values[0] == "0"){
                Toasty.success(ctx, values[1]).show()
                funcoes.finishWithResult(activity, Activity.RESULT_OK, null)
            }else{
                Toasty.error(ctx, values[1]).show()
            }
        }
    }

    /**
     * Loads the user's professionals into filterListProfissionais in the background, then builds
     * the adapter on the main thread through onProgressUpdate.
     */
    inner class ProcessoProfissional(private val context: Context) : AsyncTask<String, String, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean? {
            // busca os profissionais em segundo plano
            var nome: String

            val url_selectProfissionais = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id=" + idUsuario

            Log.e("URL Prof", url_selectProfissionais)

            val jParser = JSONParser()
            val jsonEmp = jParser.getJSONFromUrl(url_selectProfissionais)

            // When the request or its parsing fails, the list stays empty or partly filled, but
            // the adapter is still created below.
            if (jsonEmp != null) {
                try {
                    // Pegando o Array de categorias
                    val profissional = jsonEmp.getJSONArray("profissionais")
                    // Recebendo os objetos do JSON
                    val tamanhoProfissionais = profissional.length()
                    for (i in 0 until tamanhoProfissionais) {

                        val lv = FilterLV()
                        val pro = profissional.getJSONObject(i)
                        // Pes_Codigo becomes filter_cod, which is later parsed to an int to serve
                        // as the chip id and as the code sent to the server.
                        nome = pro.getString("Pes_Codigo")
                        lv.filter_cod = nome
                        lv.filter_text = pro.getString("Pes_Nome")
                        lv.filter_image = pro.getString("PAF_Imagem")

                        filterListProfissionais.add(lv)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Published with no values, and always reached, so onProgressUpdate creates the
            // adapter whatever the fetch returned.
            publishProgress()
            return true
        }

        override fun onProgressUpdate(vararg values: String) {
            // Created here rather than in doInBackground so the adapter is built on the main
            // thread, after the list is complete.
            adpFilterProfissionais = FilterAdapter(context, filterListProfissionais, true)
        }

    }
}
