/*
 * Builds and submits a new appointment for one professional, taking the client, the service, the
 * date, the time and a free-text observation. onCreate reads the professional and an initial date
 * and time from the intent extras into mCalendar, then seeds both pickers and the text fields from
 * it. Two background tasks load the service list and the client list into FilterAdapter instances,
 * which the filter dialogs show and search. Picker callbacks and list clicks write into the shared
 * fields dataIns, horaIns, clientSelected and serviceSelected. The confirm button hands these
 * fields to InsereAgendamento, which closes the activity with RESULT_OK when the server answers
 * with error code "0".
 */
package br.com.cyletra.appbarber

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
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

import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.drawee.view.SimpleDraweeView
import com.malinskiy.superrecyclerview.SuperRecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.ionicons_typeface_library.Ionicons

import customfonts.MyButton
import customfonts.MyEditText2
import customfonts.MyTextView2

import es.dmoral.toasty.Toasty

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.droidsonroids.gif.GifImageView

/**
 * Holds the whole booking state in mutable fields that the dialogs, the pickers, the background
 * tasks and the save request all read and write.
 */
class NewSchedule : AppCompatActivity() {

    /**
     * context and activity both refer to this instance: context goes to dialogs, toasts and
     * adapters, and activity goes to finishWithResult.
     */
    private val context = this@NewSchedule
    private val activity = this@NewSchedule
    /**
     * Stays null until ProcessoServico reaches onProgressUpdate, so every use below checks for
     * null first.
     */
    private var adpFilterService : FilterAdapter? = null
    private var adpFilterClient : FilterAdapter? = null
    /**
     * ano, mes and dia are set only by the date picker, and mes is 1-based (picker month 0 is
     * stored as 1).
     */
    private var ano = 0
    private var mes = 0
    private var dia = 0
    /**
     * Server code of the chosen client, set by a list click or by the result from NovoCliente, and
     * sent as the cliente parameter.
     */
    private var clientSelected: String? = null
    private var serviceSelected: String? = null
    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    /**
     * Replaced in onCreate with the two-argument constructor before idUsuario or any task reads
     * it.
     */
    private var funcoes = Funcoes(this)
    /**
     * Read once in onCreate and used in the service and client list URLs.
     */
    private var idUsuario = ""
    private var profCodigo = ""
    /**
     * Sent as the dia parameter, in year/month/day order with "/" separators.
     */
    private var dataIns = ""
    private var profNome = ""
    private var profImagem = ""
    private var horaIns = ""
    private var titleAgendamentoNovo = ""
    private var filterListClient = ArrayList<FilterLV>()
    private var filterListService = ArrayList<FilterLV>()
    /**
     * Request code used to start NovoCliente and matched again in onActivityResult.
     */
    private val resultNovoCliente = 1900
    /**
     * Seed date and time for both pickers and for the fields shown at start; the date picker also
     * changes it.
     */
    private val mCalendar = Calendar.getInstance()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_schedule)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(com.startapp.appbarber.R.id.toolbar_title)

        // Without extras, mCalendar keeps the current date and time, and the professional fields
        // stay empty.
        val extras = intent.extras
        if (extras != null) {
            profCodigo = extras.getString("profCodigo").toString()
            profNome = extras.getString("profNome").toString()
            profImagem = extras.getString("profImagem").toString()
            titleAgendamentoNovo = extras.getString("titleAgendamentoNovo").toString()
            dataIns = extras.getString("dataIns").toString()
            horaIns = extras.getString("horaIns").toString()
            val d = dataIns.split("/")
            val h = horaIns.split(":")
            // dataIns must be year/month/day and horaIns hour:minute here, or the index or toInt
            // calls throw; the month is made 0-based for Calendar, so "…/3/…" becomes Calendar
            // month 2.
            mCalendar.set(d[0].toInt(), d[1].toInt() - 1, d[2].toInt(), h[0].toInt(), h[1].toInt())
        }
        // Must run before RecuperaPreferencias and statusBarHeight are used below.
        funcoes = Funcoes(context, this@NewSchedule)
        idUsuario = funcoes.RecuperaPreferencias("id")


        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        var t = context.resources.getString(R.string.novo_agendamento)
        t = t.uppercase(Locale.getDefault())
        toolbarTitle.text = t

        // A partir do KitKat desloca a toolbar para baixo da status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Top padding equal to the value funcoes.statusBarHeight returns.
            toolbar.setPadding(0, funcoes.statusBarHeight, 0, 0)
        }

        //Iniciaisando Date Picker
        datePickerDialog = DatePickerDialog(context,
            { _, year, month, dayOfMonth ->
                ano = year
                // DatePickerDialog gives a 0-based month, so it is shifted to match the server
                // format.
                mes = month + 1
                dia = dayOfMonth
                // Updates only the date part of mCalendar, so the hour and minute from the extras
                // stay as they were.
                mCalendar.set(year, month, dayOfMonth)
                val day = mCalendar[Calendar.DAY_OF_MONTH]
                val formatDate = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))
                val dataFormatada = formatDate.format(mCalendar.time)
                findViewById<MyEditText2>(R.id.data_schedule).setText(dataFormatada)

                // Not zero-padded: day index 5 of month index 2 is stored as ".../3/5", while the
                // start-up value uses yyyy/MM/dd with padding.
                dataIns = "$ano/$mes/$dia"
            }, mCalendar[Calendar.YEAR] , mCalendar[Calendar.MONTH], mCalendar[Calendar.DAY_OF_MONTH])

        //Iniciaisando Time Picker
        timePickerDialog = TimePickerDialog(context,
            { _, hourOfDay, minute ->
                val h = (if (hourOfDay < 10) "0" else "") + hourOfDay
                // The picked minute goes through stepFiveMinutes before it is shown and stored.
                val m = stepFiveMinutes(minute)
                // Left-pads to two digits: hour 9 with a stepped minute of 5 gives "09:05".
                val mi = (if (m < 10) "0" else "") + m
                horaIns = "$h:$mi"
                val selectedTime = "$h:$mi"
                findViewById<MyEditText2>(R.id.hora_schedule).setText(selectedTime)
            }, mCalendar[Calendar.HOUR_OF_DAY], mCalendar[Calendar.MINUTE], true)

        findViewById<MyTextView2>(R.id.txt_schedule_profissional).text = profNome
        findViewById<IconicsImageView>(R.id.cliente_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_person).color(Color.BLACK).sizeDp(24))
        findViewById<IconicsImageView>(R.id.servico_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_scissors).color(Color.BLACK).sizeDp(24))
        findViewById<IconicsImageView>(R.id.obs_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_android_textsms).color(Color.BLACK).sizeDp(24))
        findViewById<IconicsImageView>(R.id.cliente_add_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_android_add).color(Color.BLACK).sizeDp(24))
        findViewById<IconicsImageView>(R.id.data_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_calendar).color(Color.BLACK).sizeDp(24))
        findViewById<IconicsImageView>(R.id.hora_icon).setIcon(IconicsDrawable(context).icon(Ionicons.Icon.ion_clock).color(Color.BLACK).sizeDp(24))
        // An empty profImagem is swapped for a fixed placeholder URL, so the drawee always gets a
        // parsable URI.
        val imageUrl = if (profImagem == "") "http://about:blank" else profImagem
        findViewById<SimpleDraweeView>(R.id.profissional_icon).setImageURI(Uri.parse(imageUrl), null)

        findViewById<MyButton>(R.id.btnConfirmar).setOnClickListener {
            // Validation and submission happen in saveSchedule, and the network call runs in
            // InsereAgendamento.
            saveSchedule()
        }

        //Inicializando Tela
        ProcessoServico(context).execute()
        ProcessoCliente(context).execute()

        findViewById<MyEditText2>(R.id.cliente_schedule).setOnClickListener {
            openDialogClients()
        }

        findViewById<MyEditText2>(R.id.servico_schedule).setOnClickListener {
            openDialogServices()
        }

        findViewById<IconicsImageView>(R.id.cliente_add_icon).setOnClickListener {
            val intentNovoCliente = Intent(this, NovoCliente::class.java)
            // The chosen client comes back through onActivityResult under resultNovoCliente.
            startActivityForResult(intentNovoCliente, resultNovoCliente)
        }

        //Evento Calendario
        findViewById<MyEditText2>(R.id.data_schedule).setOnClickListener {
            datePickerDialog?.show()
        }

        //Evento Hora
        findViewById<MyEditText2>(R.id.hora_schedule).setOnClickListener {
            timePickerDialog?.show()
        }

        // Two formats of one instant: dd/MM/yyyy is displayed, and yyyy/MM/dd becomes the initial
        // dataIns sent to the server.
        val formatDate = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))
        val formatDate2 = SimpleDateFormat("yyyy/MM/dd", Locale("pt", "BR"))
        val dataFormatada: String = formatDate.format(mCalendar.time)
        val dataFormatada2: String = formatDate2.format(mCalendar.time)
        findViewById<MyEditText2>(R.id.data_schedule).setText(dataFormatada)

        val hora = (if (mCalendar[Calendar.HOUR_OF_DAY] < 10) "0" else "") + mCalendar[Calendar.HOUR_OF_DAY]
        // The stepped minute is shown and stored, but mCalendar keeps the raw minute, which the
        // time picker already used as its starting value.
        var minuto = stepFiveMinutes(mCalendar[Calendar.MINUTE])
        val mi = (if (minuto < 10) "0" else "") + minuto
        val selectedTime = "$hora:$mi"
        findViewById<MyEditText2>(R.id.hora_schedule).setText(selectedTime)

        findViewById<MyEditText2>(R.id.hora_schedule).isEnabled = true
        findViewById<MyEditText2>(R.id.data_schedule).isEnabled = true

        // Overwrites the values from the extras with the zero-padded forms built above, so a save
        // with no picker use still sends the seed date and time.
        horaIns = "$hora:$mi"
        dataIns = dataFormatada2

        findViewById<MyEditText2>(R.id.obs_schedule).setOnClickListener {
            Log.e("OK","Clicou OBS")
        }
    }

    /**
     * Shows the client list in a dialog with a search box that filters adpFilterClient as the user
     * types.
     */
    private fun openDialogClients() {
        val builder = AlertDialog.Builder(context)

        val view = this.layoutInflater.inflate(R.layout.filter_general, findViewById<RelativeLayout>(R.id.layout_new_schedule), false)
        val rv = view.findViewById<SuperRecyclerView>(R.id.rv_filter_any)
        val edtFilter = view.findViewById<TextView>(R.id.edt_filter_any)
        val toolbarTitle = view.findViewById<MyTextView2>(R.id.toolbar_title_filter)
        toolbarTitle.text = context.resources.getString(R.string.txt_informe_cliente)

        // Each text change passes the whole current text to the adapter's filter, so typing and
        // deleting both refilter from the full query.
        edtFilter.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (null != adpFilterClient) {
                    adpFilterClient!!.filter?.filter(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Clears any query left from an earlier opening so the list starts unfiltered.
        if (null != adpFilterClient) {
            adpFilterClient!!.filter?.filter("")
        }

        val llm = LinearLayoutManager(context)
        llm.orientation = (LinearLayoutManager.VERTICAL)
        rv.layoutManager = (llm)
        // The same adapter instance is reused on every opening, so its filter state carries over
        // unless it is reset.
        rv.adapter = adpFilterClient

        // Closing through the button also resets the filter to empty.
        builder.setPositiveButton(context.resources.getText(R.string.fechar)) { _, _ ->
            if (null != adpFilterClient) {
                adpFilterClient!!.filter?.filter("")
            }
        }
        builder.setView(view)
        val alertDialog = builder.show()

        if (null != adpFilterClient) {
            // Registered after show so the lambda captures this dialog, and clickFilterListClient
            // can dismiss the dialog that was clicked.
            adpFilterClient!!.setRecyclerViewOnClickListenerHack { _, position ->
                clickFilterListClient(position, alertDialog)
            }
        }
    }

    private fun openDialogServices() {
        val builder = AlertDialog.Builder(context)

        val view = this.layoutInflater.inflate(R.layout.filter_general, findViewById<RelativeLayout>(R.id.layout_new_schedule), false)
        val rv = view.findViewById<SuperRecyclerView>(R.id.rv_filter_any)
        val edtFilter = view.findViewById<TextView>(R.id.edt_filter_any)
        val toolbarTitle = view.findViewById<MyTextView2>(R.id.toolbar_title_filter)
        toolbarTitle.text = context.resources.getString(R.string.selecione_servico)

        if (null != adpFilterService) {
            adpFilterService!!.filter?.filter("")
        }

        edtFilter.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (null != adpFilterService) {
                    adpFilterService!!.filter?.filter(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        val llm = LinearLayoutManager(context)
        llm.orientation = (LinearLayoutManager.VERTICAL)
        rv.layoutManager = (llm)

        rv.adapter = adpFilterService

        builder.setPositiveButton(context.resources.getText(R.string.fechar)) { _, _ ->
            if (null != adpFilterService) {
                adpFilterService!!.filter?.filter("")
            }
        }
        builder.setView(view)
        val alertDialog = builder.show()

        if (null != adpFilterService) {
            adpFilterService!!.setRecyclerViewOnClickListenerHack { _, position ->
                clickFilterListService(position, alertDialog)
            }
        }
    }

    /**
     * Copies the clicked item's text into the client field and its code into clientSelected, then
     * dismisses the dialog.
     */
    private fun clickFilterListClient(position: Int, alertDialog: AlertDialog) {
        val t = findViewById<MyEditText2>(R.id.cliente_schedule)
        t.setText(adpFilterClient?.getItem(position)?.filter_text)
        // getItem is called with the position the adapter reports, so the item is taken from
        // whatever list the adapter holds after filtering.
        clientSelected = adpFilterClient?.getItem(position)?.filter_cod
        alertDialog.dismiss()
    }

    /**
     * Copies the clicked item's text and code into the service field and serviceSelected, then
     * dismisses the dialog.
     */
    private fun clickFilterListService(position: Int, alertDialog: AlertDialog) {
        val t = findViewById<MyEditText2>(R.id.servico_schedule)
        t.setText(adpFilterService?.getItem(position)?.filter_text)
        serviceSelected = adpFilterService?.getItem(position)?.filter_cod
        alertDialog.dismiss()
    }

    //Salvar Agendamento
    private fun saveSchedule() {
        // Only the service is checked here: a null or empty service shows an error toast and sends
        // nothing; otherwise the observation text reaches the task as args[0].
        if (serviceSelected == null || serviceSelected == "") Toasty.error(context, context.resources.getString(R.string.selecione_servico)).show()
        else InsereAgendamento(context).execute(findViewById<MyEditText2>(R.id.obs_schedule).text.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Acts only on a successful return from the NovoCliente request; the "codigo" extra
        // becomes clientSelected and "nome" fills the field.
        if (resultCode == Activity.RESULT_OK && requestCode == resultNovoCliente) {
            clientSelected = data?.extras?.getString("codigo")
            findViewById<MyEditText2>(R.id.cliente_schedule).setText(data?.extras?.getString("nome"))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        var acao = true

        // The toolbar up arrow behaves like back and reports the item as handled.
        if (id == android.R.id.home) {
            onBackPressed()
        } else {
            acao = super.onOptionsItemSelected(item)
        }

        return acao
    }

    /**
     * Loads the professional's services on a background thread and appends them to
     * filterListService.
     */
    inner class ProcessoServico(private val context: Context) : AsyncTask<String, String, Boolean>() {

        /**
         * Runs off the UI thread, so it only builds the list, and the views change in
         * onProgressUpdate.
         */
        override fun doInBackground(vararg args: String): Boolean? {

            //LISTA TODOS OS SERVICOS PELO TIPO 2 E PELO PROFISSIONAL
            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaServicos&tipo=2&profissional=$profCodigo&id=$idUsuario"
            Log.e("URL Servico", url)

            val jp = JSONParser()
            val json = jp.getJSONFromUrl(url) // Cria um JSONObject Global a partir do método da classe JSONParser

            // A null response leaves the list empty, but the code still reaches publishProgress,
            // so the service field is enabled either way.
            if (json != null) {

                try {
                    val mensagens: JSONArray = json.getJSONArray("servicos") // Quando se tem um array de dados, não se pega ele no getJSONObject e sim no getJSONArray

                    // Each array element maps to one FilterLV with code, description and image.
                    for (i in 0 until mensagens.length()) {
                        val item = FilterLV()

                        val j: JSONObject = mensagens.getJSONObject(i)

                        val cod: String = j.getString("Ser_Codigo")
                        item.filter_cod = cod

                        val text: String = j.getString("Ser_Descricao")
                        item.filter_text = text

                        val figura: String = j.getString("Ser_Figura")
                        item.filter_image = figura

                        filterListService.add(item)
                    }
                } catch (e: JSONException) {
                    // A missing key stops the loop; items added before it stay in the list.
                    e.printStackTrace()
                }
            }

            // Always called once, whatever the response, to hand control to the UI thread.
            publishProgress("0")
            return true
        }

        /**
         * Runs on the UI thread: hides the loader, enables the service and observation fields, and
         * builds the adapter the service dialog needs.
         */
        override fun onProgressUpdate(vararg values: String?) {
            findViewById<GifImageView>(R.id.loading_servico).visibility = View.GONE
            findViewById<MyEditText2>(R.id.servico_schedule).hint = context.resources.getString(R.string.selecione_servico)
            findViewById<MyEditText2>(R.id.servico_schedule).isEnabled = true
            findViewById<MyEditText2>(R.id.obs_schedule).isEnabled = true
            findViewById<MyEditText2>(R.id.obs_schedule).isFocusable = true
            findViewById<MyEditText2>(R.id.obs_schedule).isFocusableInTouchMode = true
            // Built only here, so openDialogServices finds a non-null adapter only after this
            // point.
            adpFilterService = FilterAdapter(context, filterListService)
        }
    }

    /**
     * Loads the account's clients on a background thread into filterListClient, and on the UI
     * thread builds adpFilterClient.
     */
    inner class ProcessoCliente(private val context: Context) : AsyncTask<String, String, Boolean>() {


        override fun doInBackground(vararg args: String): Boolean? {
            //LISTA TODOS OS CLIENTES PELO TIPO 2
            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaClientes_v3&tipo=2&id=$idUsuario"
            Log.e("URL Cliente", url)

            val jp = JSONParser()
            val json = jp.getJSONFromUrl(url) // Cria um JSONObject Global a partir do método da classe JSONParser

            if (json != null) {

                try {
                    val mensagens: JSONArray = json.getJSONArray("result") // Quando se tem um array de dados, não se pega ele no getJSONObject e sim no getJSONArray

                    for (i in 0 until mensagens.length()) {
                        val item = FilterLV()

                        val j: JSONObject = mensagens.getJSONObject(i)

                        val cod: String = j.getString("Pes_Codigo")
                        item.filter_cod = cod

                        // Shows the name alone when "gestor" is not "1" and parameter "40" is "1";
                        // otherwise the text reads "<Pes_Nome> - <Paf_Celular>". Both checks run
                        // again for every element.
                        if ((funcoes.RecuperaPreferencias("gestor") != "1") && (buscaParametro(context, "40") == "1") ) {
                            val nome: String = j.getString("Pes_Nome")
                            item.filter_text = nome
                        } else {
                            val nome: String = j.getString("Pes_Nome") + " - " + j.getString("Paf_Celular")
                            item.filter_text = nome
                        }

                        val text: String = j.getString("Paf_Imagem")
                        item.filter_image = text

                        filterListClient.add(item)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Sent with no values, because onProgressUpdate reads none and only needs to run on
            // the UI thread.
            publishProgress()
            return true
        }

        /**
         * Creates the client adapter and enables the client field even when the list is empty.
         */
        override fun onProgressUpdate(vararg values: String?) {
            adpFilterClient = FilterAdapter(context, filterListClient)
            findViewById<GifImageView>(R.id.loading_cliente).visibility = View.GONE
            findViewById<MyEditText2>(R.id.cliente_schedule).isEnabled = true
            findViewById<MyEditText2>(R.id.cliente_schedule).hint = context.resources.getString(R.string.txt_selecione_cliente)

            // The add-client icon becomes visible when "gestor" is "1" or parameter "45" is "1";
            // otherwise it keeps the visibility set in the layout.
            if ((funcoes.RecuperaPreferencias("gestor") == "1") || (buscaParametro(context, "45") == "1") ) {
                findViewById<IconicsImageView>(R.id.cliente_add_icon).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sends the booking to the server and reports the outcome through onProgressUpdate as error
     * code, message and, on success, appointment code.
     */
    inner class InsereAgendamento(val ctx: Context) : AsyncTask<String, String, Int>() {

        private var progress: MaterialDialog? = null

        override fun doInBackground(vararg args: String): Int? {

            // Reads clientSelected, serviceSelected, dataIns and horaIns at run time and inserts
            // them as they are; only the observation passes through URLEncoder.
            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=agendaHorario&cliente=$clientSelected&" +
                    "usuario=" + funcoes.RecuperaPreferencias("usuario") +
                    "&servico=$serviceSelected&profissional=$profCodigo&dia=$dataIns&hora=$horaIns&observacao=" + URLEncoder.encode(args[0]) + "&id=" + funcoes.RecuperaPreferencias("id") + "&ageorigem=3"

            Log.e("Url AgendaHorario", url)
            val jp = JSONParser()
            val json = jp.getJSONFromUrl(url) // Cria um JSONObject Global a partir do método da classe JSONParser

            if (json != null) {
                try {
                    // The response must hold an "agendaHorario" array, or the catch below reports
                    // a failure.
                    val mensagens: JSONArray = json.getJSONArray("agendaHorario") // Quando se tem um array de dados, não se pega ele no getJSONObject e sim no getJSONArray

                    var erro: String? = null
                    var resultado: String? = null
                    var agecodigo: String? = null

                    // With several elements, each one overwrites the last, so only the final
                    // element's values are published.
                    for (i in 0 until mensagens.length()) {
                        val j: JSONObject = mensagens.getJSONObject(i)

                        erro = j.getString("erro")
                        resultado = j.getString("resultado")
                        agecodigo = j.getString("agecodigo")
                    }

                    // Hands error code, message and appointment code to onProgressUpdate on the UI
                    // thread.
                    publishProgress(erro, resultado, agecodigo) // Vai para a função onProgressUpdate passando a string por parâmetro
                    try {
                        // Short pause after publishing, before doInBackground returns.
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Parse failures use code "1" and a fixed message, so onProgressUpdate shows
                    // an error toast.
                    publishProgress("1", "Não foi possível salvar o agendamento.")
                }
            } else {
                // A null response is handled like a parse failure.
                publishProgress("1", "Não foi possível salvar o agendamento.")
            }

            // The return value is not read, since all results go through onProgressUpdate.
            return 1
        }

        override fun onPreExecute() {
        }

        /**
         * values[0] is the error code and values[1] the message shown in the toast.
         */
        override fun onProgressUpdate(vararg values: String) {

            // Only "0" counts as success; any other code keeps the screen open so the user can
            // change the booking and retry.
            if (values[0] == "0") {
                Toasty.success(context, values[1]).show()
                // Closes this screen with RESULT_OK and no data intent.
                funcoes.finishWithResult(activity, Activity.RESULT_OK,  null)
            } else {
                Toasty.error(context, values[1]).show()
            }

        }
    }
}
