/*
 * Runs the form that creates a service: a description, a masked price, a commission percentage, a
 * duration picked from a list, and a set of professionals shown as chips. onCreate wires the
 * fields and starts ProcessoProfissional, whose fetched list becomes the professionals adapter
 * only once it publishes, so the professionals dialog does nothing until then. Picking a
 * professional moves it from that adapter into listProfSelected and the chip group, and closing
 * its chip moves it back. saveService checks the fields and hands them to InsereServico, which
 * inserts the service and then links each code in listProfSelected using the returned sercodigo,
 * reading tempoSelected and idUsuario from the activity.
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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.cyletra.appbarber.adapters.FilterAdapter
import br.com.cyletra.appbarber.domain.FilterLV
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
import customfonts.MyTextView2
import es.dmoral.toasty.Toasty
import java.net.URLEncoder
import java.util.Locale
import kotlinx.android.synthetic.main.activity_new_service.*
import org.json.JSONException

class NewService : AppCompatActivity() {
    /**
     * Both fields point at the activity itself; the inner tasks use them for dialogs and for
     * funcoes.finishWithResult.
     */
    val context: NewService = this
    private val activity: NewService = this
    /**
     * Built here with the activity alone and replaced in onCreate by Funcoes(context, activity),
     * so every later use sees the onCreate instance.
     */
    private var funcoes = Funcoes(this)
    private var idUsuario = ""
    /**
     * Holds the last text the commission watcher wrote; a change equal to it is skipped, so the
     * watcher does not reformat its own output.
     */
    private var currentText = ""
    private var adpFilterTempo: FilterAdapter? = null
    private val filterListTempo = java.util.ArrayList<FilterLV>()
    /**
     * Holds the minutes of the chosen duration as text, taken from the filter_cod of a time item.
     * It stays null until the user picks one, and saveService rejects a null value.
     */
    private var tempoSelected:String?=null
    private var parTempo:String?=null
    private val RESULT_NOVO_CLIENTE = 1900
    /**
     * This is the upper bound of the time list loop, which starts at 1, so the list holds nine
     * entries.
     */
    private val TOTAL_TIME_LIST = 10
    /**
     * This is the step in minutes for the duration list. It is 15 unless parameter "5" gives
     * another number.
     */
    private var mTempoPadrao = 15
    private var adpFilterProfissionais: FilterAdapter? = null
    private val filterListProfissionais = java.util.ArrayList<FilterLV>()
    /**
     * Holds the codes of the chosen professionals, kept equal to the ids of the chips in
     * chipGroupProfissional. InsereServico sends one link request per entry.
     */
    private val listProfSelected = java.util.ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_service)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbar_title = findViewById<TextView>(com.startapp.appbarber.R.id.toolbar_title)
        val locale = Locale(
            getString(R.string.locale_1),
            getString(R.string.locale_2)
        )

        // idUsuario comes from the stored "id" preference and is appended as id= to every server
        // request below.
        funcoes = Funcoes(context, activity)
        idUsuario = funcoes.RecuperaPreferencias("id")

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        toolbar_title.text = context.resources.getString(R.string.novo_servico)
        // On KitKat and later the toolbar is padded down by the status bar height reported by
        // Funcoes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, funcoes.statusBarHeight, 0, 0)

        }

        val iconValor = findViewById<View>(R.id.valor_icon) as IconicsImageView
        iconValor.icon = IconicsDrawable(context)
            .icon(Ionicons.Icon.ion_social_usd)
            .color(Color.BLACK)
            .sizeDp(24)

        val iconServico = findViewById<View>(R.id.servico_icon) as IconicsImageView
        iconServico.icon = IconicsDrawable(context)
            .icon(Ionicons.Icon.ion_scissors)
            .color(Color.BLACK)
            .sizeDp(24)

        val iconTempo = findViewById<View>(R.id.tempo_icon) as IconicsImageView
        iconTempo.icon = IconicsDrawable(context)
            .icon(Ionicons.Icon.ion_clock)
            .color(Color.BLACK)
            .sizeDp(24)

        val iconComissao = findViewById<View>(R.id.comissao_icon) as IconicsImageView
        iconComissao.icon = IconicsDrawable(context)
            .icon(FontAwesome.Icon.faw_percent)
            .color(Color.BLACK)
            .sizeDp(24)

        // Keeps the commission as a percentage with two decimals, capped between 0 and 100
        servico_comissao!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Works on digits only: separators are stripped and the number is divided by 100.
            // Typing 5 after "0.00" gives "0.005", then 5, then 0.05, shown as "0.05". Input
            // "12345" becomes 123.45 and is capped to "100.00". The listener is detached around
            // setText so the rewrite does not re-enter it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the field resets it to zero with two decimals and puts the cursor at
                // the end.
                if (s.toString() == "") {
                    servico_comissao!!.removeTextChangedListener(this)
                    val resFloat = String.format("%.2f", 0.0)
                    currentText = resFloat
                    servico_comissao!!.setText("$currentText")
                    servico_comissao!!.setSelection(resFloat.length)
                    servico_comissao!!.addTextChangedListener(this)
                } else if (s.toString() != currentText) {
                    Log.e("str", s.toString())
                    servico_comissao!!.removeTextChangedListener(this)
                    var parsed = 0.0
                    // Both comma and dot are removed because String.format uses the default
                    // locale's decimal separator, which may be either.
                    parsed = s.toString().replace(",", "").replace(".", "").toDouble()
                    Log.e("parsed", parsed.toString())
                    val valor = parsed / 100
                    val formatted: String
                    formatted = if (valor > 100.00) {
                        String.format("%.2f", 100.00)
                    } else if (valor < 0.00) {
                        String.format("%.2f", 0.00)
                    } else {
                        String.format("%.2f", valor)
                    }
                    currentText = formatted

                    servico_comissao!!.setText("$currentText")
                    servico_comissao!!.setSelection(currentText.length)
                    servico_comissao!!.addTextChangedListener(this)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Price formatting is left to MoneyMask with the locale built from the two locale strings.
        // InsereServico later strips R.string.txtDinheiro and turns commas into dots.
        val mask = MoneyMask(servico_valor, locale)
        servico_valor.addTextChangedListener(mask)

        parTempo = buscaParametro(context, "5")

        val btnConfirmar = findViewById<MyButton>(R.id.btnConfirmar)
        btnConfirmar.setOnClickListener {
            saveService()
        }

        // An empty parameter falls back to 15, and a null one also falls back to 15 through the
        // elvis.
        mTempoPadrao = if(parTempo==""){
            15
        }else{
            parTempo?.toInt() ?: 15
        }

        // Builds the duration choices as multiples of the step: with 15 they run 15, 30, … 135
        // minutes. filter_cod keeps the bare number, and filter_text adds the minutes label.
        var i = 1
        while (i < TOTAL_TIME_LIST) {
            val filterLV = FilterLV()
            val tempoTxt = i * mTempoPadrao
            val tempoFmt = "$tempoTxt ${context.resources.getString(R.string.txtMinutos)}"
            filterLV.filter_cod = tempoTxt.toString()
            filterLV.filter_text = tempoFmt
            filterLV.filter_image = ""
            filterListTempo.add(filterLV)
            i++
        }
        // This adapter is built once and reused each time the duration dialog opens.
        adpFilterTempo = FilterAdapter(context, filterListTempo, false)

        tempo_servico!!.setOnClickListener {
            openDialogTempo()
        }

        profissionais_layout!!.setOnClickListener {
            openDialogProfissionais()
        }

        // Loads the professionals in the background; until the task publishes,
        // adpFilterProfissionais stays null.
        ProcessoProfissional( context).execute()
    }

    /**
     * Shows the shared duration adapter in the generic filter layout with its search field hidden.
     * The item click listener is set again on every opening so that it dismisses the dialog just
     * shown. The positive button only closes the dialog.
     */
    fun openDialogTempo() {
        val builder = AlertDialog.Builder(context)

        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.filter_general, null)
        val superRecyclerView = dialogLayout.findViewById(R.id.rv_filter_any) as SuperRecyclerView
        val edtLocation = dialogLayout.findViewById(R.id.edt_filter_any) as TextView
        val toolbarTitle = dialogLayout.findViewById<MyTextView2>(R.id.toolbar_title_filter)

        toolbarTitle.text= context.resources.getString(R.string.informe_tempo)
        edtLocation.visibility=View.GONE
        val atLayoutManager = LinearLayoutManager(context)
        atLayoutManager.orientation = LinearLayoutManager.VERTICAL

        superRecyclerView.setLayoutManager(atLayoutManager)
        superRecyclerView.setAdapter(adpFilterTempo)


        builder.setPositiveButton(context.resources.getText(R.string.fechar),null)
        builder.setView(dialogLayout)

        val listDialog = builder.show()
        adpFilterTempo?.setRecyclerViewOnClickListenerHack{ itemList, position ->
            clickFilterListTempo(position, listDialog)
        }
    }

    fun openDialogProfissionais() {
        // Returns silently while ProcessoProfissional has not yet created the adapter.
        if (adpFilterProfissionais == null) {
            return
        }

        val builder = AlertDialog.Builder(context)

        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.filter_general, null)
        val superRecyclerView = dialogLayout.findViewById(R.id.rv_filter_any) as SuperRecyclerView
        val edtLocation = dialogLayout.findViewById(R.id.edt_filter_any) as TextView
        val toolbarTitle = dialogLayout.findViewById<MyTextView2>(R.id.toolbar_title_filter)
        toolbarTitle.text = context.resources.getString(R.string.selecione_profissional)
        edtLocation.visibility = View.GONE
        val atLayoutManager = LinearLayoutManager(context)
        atLayoutManager.orientation = LinearLayoutManager.VERTICAL

        superRecyclerView.setLayoutManager(atLayoutManager)
        superRecyclerView.setAdapter(adpFilterProfissionais)

        builder.setPositiveButton(context.resources.getText(R.string.fechar), null)
        builder.setView(dialogLayout)

        val listDialog = builder.show()
        // The listener is re-registered on each opening so the handler closes this dialog
        // instance.
        adpFilterProfissionais?.setRecyclerViewOnClickListenerHack { itemList, position ->
            clickFilterListProfissionais(position, listDialog)
        }
    }

    /**
     * Shows the chosen label in tempo_servico and keeps its minutes code in tempoSelected.
     * saveService requires that value, and InsereServico sends it as intervalo.
     */
    private fun clickFilterListTempo(position: Int, alertDialog: AlertDialog) {
        val filter_text = adpFilterTempo?.getItem(position)?.filter_text
        tempoSelected = adpFilterTempo?.getItem(position)?.filter_cod
        tempo_servico.setText(filter_text)

        alertDialog.dismiss()
    }

    /**
     * Turns the picked professional into a closable chip whose id is the professional code,
     * records that code, and removes the item from the adapter so it cannot be picked twice.
     * Closing the chip undoes all three steps through deleteChip. A null item changes nothing.
     */
    private fun clickFilterListProfissionais(position: Int, alertDialog: AlertDialog) {

        val item = adpFilterProfissionais?.getItem(position)
        if (item != null) {

            val filter_text = item.filter_text
            val filter_cod = item.filter_cod
            val filter_image = item.filter_image

            Log.e("nomeSelected", "nome: " + filter_text)
            Log.e("codigoSelected", "nome: " + filter_cod)
            Log.e("imagemProfissional", "nome: " + filter_image)

            // filter_image holds the PAF_Imagem string from the server, loaded below as a
            // circle-cropped chip icon.
            val uri = Uri.parse(filter_image)

            val profissional_selected = Chip(context)
            profissional_selected.text = filter_text
            // Picasso keeps only a weak reference to a Target, so the anonymous Target is stored
            // in the chip's tag to stay reachable until the bitmap arrives. On failure the empty
            // callbacks leave the chip without an icon.
            Picasso.get()
                .load(uri)
                .transform(CircleTransformPicasso())
                .error(R.drawable.sem_usuario).into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, loadedFrom: Picasso.LoadedFrom) {
                        profissional_selected.chipIcon = BitmapDrawable(context.getResources(), bitmap)
                    }

                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                    }
                }.also { profissional_selected.tag = it })
            profissional_selected.isCloseIconVisible = true
            // The chip id doubles as the professional code, and deleteChip removes it from
            // listProfSelected by this value.
            profissional_selected.id= filter_cod.toInt()
            listProfSelected.add(profissional_selected.id)

            profissional_selected.setOnCloseIconClickListener {
                deleteChip(profissional_selected, item)
            }

            val chip = findViewById<View>(R.id.chipGroupProfissional) as ChipGroup
            chip.addView(profissional_selected)

            // The position is the adapter's current index, so removal takes out exactly the
            // clicked row.
            adpFilterProfissionais?.removeListItem(position)
        }

    }

    /**
     * Here listProfSelected.remove takes the Int as an element, not an index, so it drops the
     * matching code. The item goes back at the top of the adapter list, not at its former
     * position.
     */
    private fun deleteChip(view: View, item:FilterLV) {
        val chip = findViewById<View>(R.id.chipGroupProfissional) as ChipGroup
        listProfSelected.remove(view.id)
        chip.removeView(view)
        adpFilterProfissionais?.addListItem(item, 0)
    }

    /**
     * Checks the description, then the duration, then the price, and shows an error for the first
     * one missing. Commission is not checked. The fourth argument is the observation, always empty
     * from this form.
     */
    private fun saveService() {
        if(servico_descricao.text.toString()==""){
            Toasty.error(context, context.resources.getString(R.string.informe_descricao)).show()
        }else if(tempoSelected==null){
            Toasty.error(context, context.resources.getString(R.string.informe_tempo)).show()
        }else if(servico_valor.text.toString()==""){
            Toasty.error(context, context.resources.getString(R.string.informe_valor)).show()
        }else{
            InsereServico(this.context).execute(servico_descricao.text.toString(), servico_valor.text.toString(), servico_comissao.text.toString(),"")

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
     * Posts the new service and its professional links on a background thread. Results come back
     * through onProgressUpdate as (erro, message) pairs, where "0" means success.
     */
    inner class InsereServico
        (val ctx: Context) : AsyncTask<String, String, Int>() {
        private var progress: MaterialDialog? = null
        override fun onPreExecute() {
            // The loading dialog uses the activity context and is dismissed in onPostExecute
            // whatever the outcome.
            progress = showAlertLoading(context, context.resources.getString(R.string.txt_aguarde), context.resources.getString(R.string.alterando_servico), null, null, false, null, null )
            progress?.show()
        }

        override fun doInBackground(vararg args: String): Int? {
            val descFormatada = URLEncoder.encode(args[0], "UTF8")
            // The price arrives as masked text: the txtDinheiro string is removed and commas
            // become dots, so "25,50" is sent as 25.50. The commission likewise turns "12,50" into
            // 12.50, with any spaces sent as %20.
            val value2Formatada = args[1].replace(getString(R.string.txtDinheiro), "")
                .replace(",", ".")
            val comissaoFormatada = args[2].replace(" ", "%20").replace(",", ".")
            val observacaoFormatada = URLEncoder.encode(args[3], "UTF8")

            // All values travel as query parameters of this URL; intervalo is the minutes code
            // from tempoSelected.
            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereServico&descricao="+descFormatada+"&valor="+value2Formatada+"&comissao="+comissaoFormatada+"&observacao="+observacaoFormatada+"&intervalo="+tempoSelected+"&id="+idUsuario
            Log.e("Url InsereServico", url)

            val jParser = JSONParser()
            val json = jParser.getJSONFromUrl(url)
            if (json != null) {
                try {
                    val jArray2 = json.getJSONArray("insereServico")

                    var erro: String? = null
                    var resultado: String? = null
                    var sercodigo: String? = null

                    // Only the last object's erro, resultado and sercodigo survive; with an empty
                    // array all three stay null.
                    for (j in 0 until jArray2.length()) {
                        val json_data = jArray2.getJSONObject(j)

                        erro = json_data.getString("erro")
                        resultado = json_data.getString("resultado")
                        sercodigo = json_data.getString("sercodigo")
                    }

                    // Professionals are linked only after the service insert reports erro "0" with
                    // a sercodigo. Each selected professional costs one request. A link the server
                    // rejects, or whose reply is missing or unreadable, has its message shown after
                    // the outcome while the loop moves on.
                    var erroProfissional: String? = null
                    if(erro == "0" && sercodigo != null){
                        var i=0
                        while (i < listProfSelected.size) {
                            Log.e("list selected", "Selecionados: ${listProfSelected[i]}")
                            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereServicoProfissional&pescodigoprincipal="+listProfSelected[i]+"&pescodigosecundario=&tempoprincipal=&temposecundario=&tempointervalo=&comissaoprincipal=&valor=&sercodigo="+sercodigo+"&id="+idUsuario
                            Log.e("Url InsereSerPro", url)

                            val jParser = JSONParser()
                            val json = jParser.getJSONFromUrl(url)
                            if (json != null) {
                                try {
                                    val jArray3 = json.getJSONArray("insereServicoProfissional")

                                    for (k in 0 until jArray3.length()) {
                                        val jsonData3 = jArray3.getJSONObject(k)
                                        // Only a non-"0" erro is recorded, and each later failure
                                        // overwrites the message, so just the last one is shown.
                                        if (jsonData3.getString("erro") != "0") {
                                            erroProfissional = jsonData3.getString("resultado")
                                        }
                                    }

                                }catch (e: JSONException) {
                                    e.printStackTrace()
                                    erroProfissional = getString(R.string.falha_conexao)
                                }

                            } else {
                                erroProfissional = getString(R.string.falha_conexao)
                            }
                            i++
                        }
                    }

                    // The service outcome is published first so its toast shows before any
                    // professional error. A success also passes RESULT_OK to
                    // funcoes.finishWithResult.
                    publishProgress(erro, resultado, sercodigo)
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

            // The result is ignored, since onPostExecute only dismisses the loading dialog. A null
            // reply or a JSON error publishes nothing, so no toast appears.
            return 1
        }

        override fun onPostExecute(result: Int) {

            progress?.dismiss()
        }

        // Runs on the main thread; values[1] is the server's resultado or the stored failure text.
        override fun onProgressUpdate(vararg values: String) {
            if (values[0] == "0") {

                Toasty.success(ctx, values[1]) .show()

                funcoes!!.finishWithResult(activity, Activity.RESULT_OK, null)

            } else {
                Toasty.error(ctx, values[1]) .show()

            }
        }
    }

    /**
     * Fetches the professionals for idUsuario and appends each as a FilterLV, with Pes_Codigo as
     * the code, Pes_Nome as the text and PAF_Imagem as the image.
     */
    inner class ProcessoProfissional (private val context: Context) : AsyncTask<String, String, Boolean>() {
        override fun doInBackground(vararg args: String): Boolean? {

            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id="+idUsuario
            Log.e("URL Prof", url)

            val jParser = JSONParser()
            val json = jParser.getJSONFromUrl(url)
            if (json != null) {
                try {
                    val jArray2 = json.getJSONArray("profissionais")
                    for (j in 0 until jArray2.length()) {
                        val filterLV2 = FilterLV()
                        val json_data = jArray2.getJSONObject(j)
                        filterLV2.filter_cod = json_data.getString("Pes_Codigo")
                        filterLV2.filter_text = json_data.getString("Pes_Nome")
                        filterLV2.filter_image = json_data.getString("PAF_Imagem")
                        filterListProfissionais.add(filterLV2)
                    }
                } catch (e: JSONException) {
                    // A JSON error stops parsing but keeps the entries already added.
                    e.printStackTrace()
                }

            }

            // Publishes even when the reply is null, so the adapter is always built on the main
            // thread, possibly from an empty list.
            publishProgress()
            return true
        }

        override fun onProgressUpdate(vararg values: String) {
            adpFilterProfissionais = FilterAdapter( context, filterListProfissionais, true)
        }

    }
}
