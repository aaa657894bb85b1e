/*
 * Builds a booking form that sends one scheduling request for a chosen service, professional,
 * optional client, date and time. onCreate seeds the date from the incoming calendar and starts
 * background tasks that fetch services, clients and, when allowed, professionals. Each task
 * appends rows to its list off the main thread, then builds the list's adapter in
 * onProgressUpdate. The matching picker dialog shows that adapter, and a tap in it stores a code
 * in serviceSelected, clientSelected or professionalSelected. Confirming needs a service and a
 * professional; on a success code the screen finishes with RESULT_OK.
 */
package br.com.cyletra.appbarber

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import br.com.cyletra.appbarber.processos.ProcessoBuscaAssociacaoServicoProfissional

import com.afollestad.materialdialogs.MaterialDialog
import com.malinskiy.superrecyclerview.SuperRecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.ionicons_typeface_library.Ionicons

import customfonts.MyTextView2

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_new_schedule_encaixe.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NewScheduleEncaixe : AppCompatActivity() {

    /**
     * context and activity both point at this screen; the inner tasks reach funcoes through
     * activity.
     */
    private val context = this
    private val activity = this
    /**
     * Replaced in onCreate by the two-argument instance before any preference is read.
     */
    private var funcoes = Funcoes(this)
    /**
     * Stored "id" preference, appended as the id query value of every request made here.
     */
    private var id_2 = ""
    /**
     * Only the value "1" matters: it enables the professional list and is compared again in the
     * client task.
     */
    private var isGestor = ""
    /**
     * Server-side date, always year/month/day. onCreate writes it zero-padded (yyyy/MM/dd), while
     * the date picker writes it unpadded, e.g. day 7 of picker month 2 gives ano/3/7.
     */
    private var dataIns = ""
    private var profNome = ""
    /**
     * Server-side time as HH:mm, with minutes passed through stepFiveMinutes.
     */
    private var horaIns = ""

    /**
     * dia, mes and ano are written only by the date picker; mes is 1-based there.
     */
    private var dia = 0
    private var mes = 0
    private var ano = 0

    /**
     * Codes of the current picks; null means nothing chosen yet. professionalSelected can already
     * be set from the launching intent.
     */
    private var serviceSelected: String? = null
    private var clientSelected: String? = null
    private var professionalSelected: String? = null

    /**
     * Rows appended by the loader tasks; the adapters are built over these same lists.
     */
    private var filterListClient = ArrayList<FilterLV>()
    private var filterListService = ArrayList<FilterLV>()
    private var filterListProfessionals = ArrayList<FilterLV>()

    /**
     * Stay null until the matching loader reaches onProgressUpdate; the dialogs check for null
     * before wiring taps.
     */
    private var adpFilterClient:FilterAdapter? = null
    private var adpFilterService:FilterAdapter? = null
    private var adpFilterProfessionals:FilterAdapter? = null

    /**
     * Request code for the new-client screen, matched in onActivityResult.
     */
    private val RESULT_NOVO_CLIENTE = 1900

    /**
     * Holds the chosen date. Only year, month and day are copied from the extras, so hour and
     * minute stay at the current time and seed the time picker.
     */
    private val mCalendar: Calendar = Calendar.getInstance()

    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null

    /**
     * Reads the extras first because both pickers take their initial values from mCalendar. It
     * then fills the toolbar and icons, starts the loaders and writes initial date and time into
     * the fields and into dataIns and horaIns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_schedule_encaixe)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(com.startapp.appbarber.R.id.toolbar_title)

        val extras = intent.extras

        // When extras exist, "datahora" must hold a Calendar; otherwise the cast throws before the
        // screen is built.
        if (extras != null) {
            professionalSelected = extras.getString("profCodigo")
            profNome = extras.getString("profNome").toString()
            // Copies only the date part, keeping the current time of day already in mCalendar.
            val mCalendarForExtra: Calendar = extras.get("datahora") as Calendar
            mCalendar.set(mCalendarForExtra.get(Calendar.YEAR), mCalendarForExtra.get(Calendar.MONTH),
                    mCalendarForExtra.get(Calendar.DAY_OF_MONTH))
        }
        // Built after the extras are applied so it opens on the incoming date rather than today.
        datePickerDialog = DatePickerDialog(context,
                { view, year, month, dayOfMonth ->
                    ano = year
                    // The picker month is 0-based, so month 2 is stored as mes 3.
                    mes = month + 1
                    dia = dayOfMonth

                    // Keeps mCalendar in step so the dd/MM/yyyy field text comes from the picked
                    // date.
                    mCalendar.set(year, month, dayOfMonth)
                    // The returned day is discarded.
                    mCalendar.get(Calendar.DAY_OF_MONTH)
                    val sdf = SimpleDateFormat("dd/MM/yyyy", Locale("PT", "BR"))
                    val toPrintBR = sdf.format(mCalendar.getTime())
                    // Unpadded, unlike the yyyy/MM/dd value written by onCreate.
                    val dataFormatada = "$ano/$mes/$dia"

                    data_schedule.setText(toPrintBR)
                    dataIns = dataFormatada
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH))

        // 24-hour picker seeded with mCalendar's hour and minute, which are the current time.
        timePickerDialog = TimePickerDialog(context, { view, hourOfDay, minute ->
            val hs = StringBuilder().append(if (hourOfDay < 10) "0" else "").append(hourOfDay).toString()
            val ms = stepFiveMinutes(minute)
            // horaIns and the displayed text end up the same string, e.g. hour 9 and ms 5 give
            // "09:05".
            horaIns = if (ms < 10) "$hs:0$ms" else "$hs:$ms"

            val m = if (ms < 10) "0$ms" else "$ms"

            val hourFormated = "$hs:$m"
            hora_schedule.setText(hourFormated)
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true)

        // Must run before RecuperaPreferencias so the preferences are read through this instance.
        funcoes = Funcoes(context, activity)

        id_2 = funcoes.RecuperaPreferencias("id")
        isGestor = funcoes.RecuperaPreferencias("gestor")

        this.setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.title = ""

        toolbarTitle.text = context.resources.getString(R.string.menuNovoEncaixe)

        // Pushes the toolbar below the status bar on KITKAT and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0)
        }

        profissional_schedule.setText(profNome)
        profissional_icon.setIcon(
                IconicsDrawable(context)
                        .icon(Ionicons.Icon.ion_person)
                        .color(Color.BLACK)
                        .sizeDp(24)
        )

        cliente_icon.setIcon(
                IconicsDrawable(context)
                        .icon(Ionicons.Icon.ion_person)
                        .color(Color.BLACK)
                        .sizeDp(24)
        )

        servico_icon.setIcon(
                IconicsDrawable(context)
                        .icon(Ionicons.Icon.ion_scissors)
                        .color(Color.BLACK)
                        .sizeDp(24)
        )

        cliente_add_icon.setIcon(
            IconicsDrawable(context)
                .icon(Ionicons.Icon.ion_android_add)
                .color(Color.BLACK)
                .sizeDp(24)
        )

        data_icon.setIcon(
                IconicsDrawable(context)
                        .icon(Ionicons.Icon.ion_calendar)
                        .color(Color.BLACK)
                        .sizeDp(24)
        )

        hora_icon.setIcon(
                IconicsDrawable(context)
                        .icon(Ionicons.Icon.ion_clock)
                        .color(Color.BLACK)
                        .sizeDp(24)
        )

        // saveSchedule validates before any request is made.
        btnConfirmar.setOnClickListener { saveSchedule() }

        // Both loaders start at once; their results come back on the main thread through
        // onProgressUpdate.
        ProcessService(context).execute()
        ProcessClient(context).execute()

        cliente_schedule.setOnClickListener { openDialogClients() }

        servico_schedule.setOnClickListener { openDialogServices() }

        // The new client's code and name return through onActivityResult.
        cliente_add_icon.setOnClickListener {
            val i = Intent(this@NewScheduleEncaixe, NovoCliente::class.java)
            startActivityForResult(i, RESULT_NOVO_CLIENTE)
        }

        // Professionals load only for a gestor value of "1" or a "46" parameter of "1". Otherwise
        // the spinner is hidden and the field keeps profNome from the extras with no click
        // listener, so professionalSelected stays as received.
        if (isGestor != "1" && buscaParametro(this@NewScheduleEncaixe, "46") != "1") {
            loading_profissional.visibility = View.GONE
        } else {
            ProcessProfessional(context).execute()
        }

        data_schedule.setOnClickListener{ datePickerDialog?.show() }
        hora_schedule.setOnClickListener{ timePickerDialog?.show() }

        // The field shows dd/MM/yyyy while the server value uses yyyy/MM/dd from the same date.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale("PT", "BR"))
        val date = mCalendar.getTime()
        val dateFormatted = sdf.format(date)

        val sdf2 = SimpleDateFormat("yyyy/MM/dd", Locale("PT", "BR"))
        val dataFormatada = sdf2.format(date)

        data_schedule.setText(dateFormatted)

        // Same padding rule as the time picker, applied to the current hour held in mCalendar.
        val hs = StringBuilder().append(if (mCalendar.get(Calendar.HOUR_OF_DAY) < 10) "0" else "").append(mCalendar.get(Calendar.HOUR_OF_DAY)).toString()

        val ms = stepFiveMinutes(mCalendar.get(Calendar.MINUTE))
        val m = if (ms < 10) "0$ms" else "$ms"

        val hourFormated = "$hs:$m"
        hora_schedule.setText(hourFormated)
        hora_schedule.isEnabled = true

        data_schedule.isEnabled = true

        // Seeds horaIns and dataIns so confirming without touching the pickers still sends a date
        // and time.
        horaIns = "$hs:$m"
        dataIns = dataFormatada
    }

    /**
     * Shows the client list in a dialog whose text box filters the adapter as the user types. The
     * close button resets the filter with "" so the next opening starts unfiltered. If the clients
     * have not loaded yet, the list has no adapter and no tap handler.
     */
    fun openDialogClients() {

        val builder = AlertDialog.Builder(context)
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.filter_general, null)
        val rvFilter = view.findViewById<SuperRecyclerView>(R.id.rv_filter_any)
        val edtFilter = view.findViewById<TextView>(R.id.edt_filter_any)
        val toolbar = view.findViewById<MyTextView2>(R.id.toolbar_title_filter)

        toolbar.text = context.resources.getString(R.string.txt_informe_cliente)

        edtFilter.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke re-filters with the whole current text, not only the change.
                adpFilterClient?.filter?.filter(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL

        rvFilter.layoutManager = llm
        rvFilter.adapter = adpFilterClient

        builder.setPositiveButton(context.resources.getText(R.string.fechar)) { dialog, which -> adpFilterClient?.filter?.filter("")}

        builder.setView(view)
        val dialog = builder.show()

        if (adpFilterClient != null) {
            // Registered for each opening so a tap dismisses the dialog shown this time.
            adpFilterClient?.setRecyclerViewOnClickListenerHack { view1, position -> clickFilterListClient(position, dialog) }
        }

    }

    /**
     * Same flow as the client dialog, but a tap goes to clickFilterListService, which may also
     * start the pairing check.
     */
    private fun openDialogServices() {
        val builder = AlertDialog.Builder(context)
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.filter_general, null)
        val rvFilter = view.findViewById<SuperRecyclerView>(R.id.rv_filter_any)
        val edtFilter = view.findViewById<TextView>(R.id.edt_filter_any)
        val toolbar = view.findViewById<MyTextView2>(R.id.toolbar_title_filter)

        toolbar.text = context.resources.getString(R.string.selecione_servico)

        edtFilter.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                adpFilterService?.filter?.filter(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL

        rvFilter.layoutManager = llm
        rvFilter.adapter = adpFilterService

        builder.setPositiveButton(context.resources.getText(R.string.fechar)) { _, _ -> adpFilterService?.filter?.filter("")}

        builder.setView(view)
        val dialog = builder.show()

        if (adpFilterService != null) {
            adpFilterService?.setRecyclerViewOnClickListenerHack { _, position -> clickFilterListService(position, dialog) }
        }
    }

    /**
     * Reached only through the click listener that ProcessProfessional attaches after loading.
     * This list has no text filter, so the close button needs no reset.
     */
    fun openDialogProfessionals() {
        if (adpFilterProfessionals != null) {
            val builder = AlertDialog.Builder(context)
            @SuppressLint("InflateParams")
            val view = layoutInflater.inflate(R.layout.filter_general, null)
            val rvFilter = view.findViewById<SuperRecyclerView>(R.id.rv_filter_any)
            val edtFilter = view.findViewById<TextView>(R.id.edt_filter_any)
            val toolbar = view.findViewById<MyTextView2>(R.id.toolbar_title_filter)

            toolbar.text = context.resources.getString(R.string.selecione_profissional)

            edtFilter.visibility = View.GONE

            val llm = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.VERTICAL

            rvFilter.layoutManager = llm
            rvFilter.adapter = adpFilterProfessionals

            builder.setPositiveButton(context.resources.getText(R.string.fechar), null)

            builder.setView(view)
            val dialog = builder.show()

            if (adpFilterProfessionals != null) {
                adpFilterProfessionals?.setRecyclerViewOnClickListenerHack { view1, position -> clickFilterListProfissionais(position, dialog) }
            }
        }
    }

    /**
     * Copies the tapped row's label into the field and its code into clientSelected, then closes
     * the dialog.
     */
    private fun clickFilterListClient(position: Int, alertDialog: AlertDialog?) {
        cliente_schedule.setText(adpFilterClient?.getItem(position)?.filter_text)

        clientSelected = adpFilterClient?.getItem(position)?.filter_cod
        alertDialog?.dismiss()
    }

    /**
     * Stores the service code before checkServicoProfissional, which reads it.
     */
    private fun clickFilterListService(position: Int, alertDialog: AlertDialog?) {

        servico_schedule.setText(adpFilterService?.getItem(position)?.filter_text)

        serviceSelected = adpFilterService?.getItem(position)?.filter_cod
        checkServicoProfissional()
        alertDialog?.dismiss()
    }

    /**
     * Stores the professional code before checkServicoProfissional, which reads it.
     */
    private fun clickFilterListProfissionais(position: Int, alertDialog: AlertDialog?) {
        profissional_schedule.setText(adpFilterProfessionals?.getItem(position)?.filter_text)

        professionalSelected = adpFilterProfessionals?.getItem(position)?.filter_cod
        checkServicoProfissional()
        alertDialog?.dismiss()
    }

    /**
     * Starts the pairing lookup only when both codes are non-null. Because professionalSelected
     * may come from the extras, picking a service alone can trigger it.
     */
    private fun checkServicoProfissional() {
        if (serviceSelected != null && professionalSelected != null) {
            Log.e("Selecao", "Servico: $serviceSelected | Profissional: $professionalSelected")
            ProcessoBuscaAssociacaoServicoProfissional(context).execute(serviceSelected, professionalSelected, id_2)
        }
    }

    /**
     * A service and a professional are required, with null or empty rejected. No client is
     * required, and date and time always hold values from onCreate or the pickers.
     */
    private fun saveSchedule() {
        if (serviceSelected == null || serviceSelected == "") {
            Toasty.error(context, context.resources.getString(R.string.selecione_servico)).show()
            return
        } else if (professionalSelected == null || professionalSelected == "") {
            Toasty.error(context, context.resources.getString(R.string.selecione_profissional)).show()
            return
        }
        // The request reads the fields at run time, so the values sent are those current when
        // doInBackground runs.
        ProcessoInsereAgendamentoEncaixe(context).execute()
    }

    /**
     * Only RESULT_OK from the new-client request is handled; it sets both the code and the shown
     * name, and any other result leaves the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RESULT_NOVO_CLIENTE -> {
                    clientSelected = data?.extras?.getString("codigo")
                    cliente_schedule.setText(data?.extras?.getString("nome"))
                }
            }

        }
    }

    /**
     * The toolbar home arrow acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return when (id) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Fetches services with tipo=1. publishProgress is used once, to get back onto the main thread
     * to build the adapter and enable the field. It runs even when the response is null or parsing
     * fails, so the field is enabled with whatever rows were added.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ProcessService(private val context: Context) : AsyncTask<String, String, Boolean>()  {
        override fun onProgressUpdate(vararg values: String?) {
            loading_servico.visibility = View.GONE
            servico_schedule.hint = context.resources.getString(R.string.selecione_servico)
            servico_schedule.isEnabled = true
            adpFilterService = FilterAdapter(context, filterListService)
        }

        override fun doInBackground(vararg params: String?): Boolean {

            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaServicos&tipo=1&id=" + id_2
            Log.e("URL Servico", url)


            val jParser = JSONParser()
            val json = jParser.getJSONFromUrl(url)

            if (json != null) {
                try {
                    // A JSONException on any row stops the loop but keeps rows already added.
                    val json2 = json.getJSONArray("servicos")
                    var i = 0
                    val len = json2.length()

                    while (i < len) {
                        val filterLV = FilterLV()
                        val data = json2.getJSONObject(i)
                        filterLV.filter_cod = data.getString("Ser_Codigo")
                        filterLV.filter_text = data.getString("Ser_Descricao")
                        filterLV.filter_image = data.getString("Ser_Figura")

                        filterListService.add(filterLV)

                        i++
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            publishProgress("0")

            return true
        }
    }

    /**
     * Fetches clients with tipo=2 and builds their adapter on the main thread. The add-client icon
     * shows only for a gestor value of "1" or a "45" parameter of "1".
     */
    @SuppressLint("StaticFieldLeak")
    inner class ProcessClient(private val context: Context) : AsyncTask<String, String, Boolean>()  {
        override fun onProgressUpdate(vararg params: String?) {
            adpFilterClient = FilterAdapter(context, filterListClient)
            loading_cliente.visibility = View.GONE
            cliente_schedule.isEnabled = true
            cliente_schedule.hint = context.resources.getString(R.string.txt_selecione_cliente)

            if (funcoes.RecuperaPreferencias("gestor") == "1" || buscaParametro(context,"45") == "1")
                cliente_add_icon.visibility = View.VISIBLE

        }

        override fun doInBackground(vararg params: String?): Boolean {
            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaClientes_v3&tipo=2&id=" + id_2
            Log.e("URL Cliente", url)


            val jParser = JSONParser()
            val json = jParser.getJSONFromUrl(url)

            if (json != null) {
                try {
                    val json2 = json.getJSONArray("result")
                    var i = 0
                    val len = json2.length()

                    while (i < len) {
                        val filterLV = FilterLV()
                        val data = json2.getJSONObject(i)
                        filterLV.filter_cod = data.getString("Pes_Codigo")

                        // For a gestor value of "1", each label gets " - " plus Paf_Celular;
                        // otherwise it is Pes_Nome alone.
                        if (funcoes.RecuperaPreferencias("gestor") == "1") {
                            filterLV.filter_text = data.getString("Pes_Nome") + " - " + data.getString("Paf_Celular")

                        } else {
                            filterLV.filter_text = data.getString("Pes_Nome")

                        }
                        filterLV.filter_image = data.getString("Paf_Imagem")

                        filterListClient.add(filterLV)

                        i++
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            publishProgress()

            return true
        }
    }

    /**
     * Sends the booking request. onPreExecute shows a blocking loader, and doInBackground turns
     * the reply into an error code and a message. onProgressUpdate then either finishes the screen
     * or shows the message and stays open for another try.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ProcessoInsereAgendamentoEncaixe(private val context: Context?) : AsyncTask<String, String, Boolean>() {
        private var progress: MaterialDialog? = null

        override fun onPreExecute() {
            if (context != null) {
                val title = context.resources.getString(R.string.txt_aguarde)
                val message = context.resources.getString(R.string.adicionando_servico)
                progress = showAlertLoading(context, title, message, null, null, false, null, null)
                if (progress != null) {
                    progress?.show()
                }
            }
        }

        override fun doInBackground(vararg params: String?): Boolean {
            var err: String? = null
            var msg: String? = null

            val cliente = clientSelected ?: ""

            // comcodigo is always sent empty, and cliente is empty when no client was chosen.
            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=agendaHorarioEncaixe&servico=" + this@NewScheduleEncaixe.serviceSelected +
                    "&profissional=" + this@NewScheduleEncaixe.professionalSelected + "&dia=" + dataIns + "&hora=" + horaIns + "&comcodigo=&cliente=$cliente&id=$id_2"

            Log.e("Url Insere Com Ser", url)

            val jParser = JSONParser()
            val json = jParser.getJSONFromUrl(url)

            if (json != null) {
                try {
                    val json2: JSONArray = json.getJSONArray("result")
                    val len = json2.length()
                    var i = 0

                    // Every row overwrites err and msg, so only the last row counts. An empty
                    // array leaves err null, which takes the failure branch.
                    while (i < len) {
                        val data: JSONObject = json2.getJSONObject(i)
                        err = data.getString("erro")
                        msg = data.getString("resultado")
                        i++
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    err = "1"
                    if (context != null)
                        msg = context.resources.getString(R.string.falha_adicionar_servico)
                }
            } else {
                // A null response is reported as error "1" with the local failure text. If parsing
                // throws instead, the same error and text are reported.
                err = "1"
                if (context != null)
                    msg = context.resources.getString(R.string.falha_adicionar_servico)
            }

            publishProgress(err, msg)

            return true
        }

        override fun onProgressUpdate(vararg values: String?) {

            // Only an erro of exactly "0" counts as success; the server's resultado text is shown
            // in the success toast.
            if (values[0] == "0") {
                try {
                    if (context != null) {
                        Toasty.success(context, values[1].toString()).show()
                    }

                    if (progress != null) {
                        progress?.cancel()
                    }

                    // Finishes this screen with RESULT_OK and no data through the funcoes instance
                    // built in onCreate.
                    activity.funcoes.finishWithResult(activity, Activity.RESULT_OK, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // The form stays open with its picks, so confirming again resends the same values.
                Toast.makeText(context, values[1], Toast.LENGTH_LONG).show()

                if (progress != null) {
                    progress?.cancel()
                }
            }
        }

    }

    /**
     * Fetches professionals. The click listener on the field is attached only after loading, so
     * the dialog cannot open before its adapter exists. Unlike the other lists, this adapter is
     * built with an extra true argument.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ProcessProfessional(private val context: Context) : AsyncTask<String, String, Boolean>()  {
        override fun onProgressUpdate(vararg values: String?) {
            adpFilterProfessionals = FilterAdapter(context, filterListProfessionals, true)
            loading_profissional.visibility = View.GONE
            profissional_schedule.isEnabled = true
            profissional_schedule.isFocusable = true
            profissional_schedule.setOnClickListener { openDialogProfessionals() }
        }

        override fun doInBackground(vararg params: String?): Boolean {
            val url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id=" + id_2

            Log.e("URL Prof", url)

            val jParser = JSONParser()
            val json = jParser.getJSONFromUrl(url)

            if (json != null) {
                try {
                    val json2 = json.getJSONArray("profissionais")
                    var i = 0
                    val len = json2.length()

                    while (i < len) {
                        val filterLV = FilterLV()
                        val data = json2.getJSONObject(i)
                        filterLV.filter_cod = data.getString("Pes_Codigo")
                        filterLV.filter_text = data.getString("Pes_Nome")
                        filterLV.filter_image = data.getString("PAF_Imagem")

                        filterListProfessionals.add(filterLV)

                        i++
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            publishProgress()

            return true
        }
    }
}
