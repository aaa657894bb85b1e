/*
 * Builds a form where the user picks a service, a professional, a day and a time, then sends them
 * to the Service.php endpoint as a new booking tied to the comCodigo argument. onCreateView
 * inflates the layout, wires the pickers and the save button, and starts two background loads that
 * fill the service and professional lists. When each load finishes, it builds the FilterAdapter
 * that the matching selection dialog shows. Tapping a dialog row stores its filter_cod in
 * servicoSelected or profissionalSelected, which the save button checks before it starts the
 * insert task. The insert task reads erro and resultado from the reply and then either finishes
 * the hosting activity or re-enables the button.
 */
package br.com.cyletra.appbarber.fragments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.cyletra.appbarber.Funcoes
import br.com.cyletra.appbarber.JSONParser
import br.com.cyletra.appbarber.R
import br.com.cyletra.appbarber.stepFiveMinutes
import br.com.cyletra.appbarber.Utils
import br.com.cyletra.appbarber.adapters.FilterAdapter
import br.com.cyletra.appbarber.domain.FilterLV
import br.com.cyletra.appbarber.domain.ValoresComboServico

import com.afollestad.materialdialogs.MaterialDialog
import com.malinskiy.superrecyclerview.SuperRecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.ionicons_typeface_library.Ionicons

import customfonts.MyButton
import customfonts.MyEditText2
import customfonts.MyTextView2

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONException

import pl.droidsonroids.gif.GifImageView

class TabNovoItemServico: Fragment(){

    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    /**
     * Starts at the current time. The date listener overwrites only its date, and save reads the
     * date back from it, while the time sent comes from the hora_txt text instead.
     */
    private val mCalendar = Calendar.getInstance()
    /**
     * ano, mes and dia are written by the date listener, with mes stored 1-based.
     */
    private var ano = 0
    private var mes = 0
    private var dia = 0
    /**
     * Read in onCreateView under the key "id" and appended as the id query parameter of all three
     * requests.
     */
    private var id_2: String? = null
    /**
     * Both lists are appended to on a background thread by the load tasks and then wrapped by the
     * adapters. onCreateView clears them first.
     */
    private var filterListProfissional = ArrayList<FilterLV>()
    private var filterListServico = ArrayList<FilterLV>()
    private var listServicos = ArrayList<ValoresComboServico>()
    /**
     * Starts as the value stored under "pescodigo", so a professional is preselected before any
     * dialog pick replaces it.
     */
    private var profissionalSelected: String? = null
    /**
     * Stays null until a row is tapped in the service dialog, and save refuses to run while it is
     * null.
     */
    private var servicoSelected: String? = null
    /**
     * Name of the loaded professional whose code equals profissionalSelected. It stays null when
     * no row matches.
     */
    private var profText: String? = null
    /**
     * Sent as the comcodigo parameter. It stays null when the fragment has no arguments.
     */
    private var comCodigo: String? = null
    private var mView: View? = null
    /**
     * Both adapters stay null until their load task publishes progress. A dialog opened before
     * that shows no rows, and typing in its filter does nothing.
     */
    private var adpFilterProfissional: FilterAdapter? = null
    private var adpFilterServico: FilterAdapter? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val context = context
        val funcoes = Funcoes(context)
        // Must be set before the load tasks start, because both build their URLs from it.
        id_2 = funcoes.RecuperaPreferencias("id")
        mView = inflater.inflate(R.layout.tab_novo_item_servico, container, false)

        // Handle Arguments
        val bundle = this.arguments
        if(bundle!=null) {
            comCodigo = bundle.getString("comCodigo")
        }

        mView?.findViewById<IconicsImageView>(R.id.servico_icon)?.setIcon(IconicsDrawable(context)
                .icon(Ionicons.Icon.ion_scissors)
                .color(Color.BLACK).sizeDp(20))

        mView?.findViewById<IconicsImageView>(R.id.profissional_icon)?.setIcon(IconicsDrawable(context)
                .icon(Ionicons.Icon.ion_person)
                .color(Color.BLACK).sizeDp(20))

        mView?.findViewById<IconicsImageView>(R.id.dia_icon)?.setIcon(IconicsDrawable(context)
                .icon(Ionicons.Icon.ion_calendar)
                .color(Color.BLACK).sizeDp(20))

        mView?.findViewById<IconicsImageView>(R.id.hora_icon)?.setIcon(IconicsDrawable(context)
                .icon(Ionicons.Icon.ion_clock)
                .color(Color.BLACK).sizeDp(20))

        mView?.findViewById<MyEditText2>(R.id.servico_descricao)?.setOnClickListener {
            openDialogServicos(context, mView)
        }

        mView?.findViewById<MyEditText2>(R.id.profissional_txt)?.setOnClickListener {
            openDialogProfissional(context, mView)
        }

        // The picker opens on mCalendar's date, which is today unless a previous pick changed it.
        datePickerDialog = DatePickerDialog(getContext()!!, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            ano = year
            // DatePicker months are zero-based, so a monthOfYear of 0 is stored as mes 1.
            mes = monthOfYear + 1
            dia = dayOfMonth

            // Writing the picked date into mCalendar is what makes save send it. Hour and minute
            // in mCalendar are left as they were.
            mCalendar.set(year, monthOfYear, dayOfMonth)
            val day = mCalendar.get(Calendar.DATE)
            // The field shows dd/MM/yyyy, while save formats the same calendar as yyyy/MM/dd.
            var dataFormatada = SimpleDateFormat("dd/MM/yyyy").format(mCalendar.time)

            mView?.findViewById<MyEditText2>(R.id.dia_txt)?.setText("" + dataFormatada)
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH))

        // A 24-hour picker that opens at the hour and minute current when the view was created.
        timePickerDialog = TimePickerDialog(getContext(), TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minute ->
            var hour = "" + if (hourOfDay < 10) "0" + hourOfDay else "" + hourOfDay
            // The minute goes through stepFiveMinutes before formatting, and both parts are padded
            // to two digits. For example, hour 9 with a resulting minute of 5 gives "09:05".
            val min = stepFiveMinutes(minute)
            val minuto = "" + if (min < 10) "0" + min else "" + min

            // This text is the only place the chosen time is kept, and save reads it back
            // unchanged as the hora parameter.
            mView?.findViewById<MyEditText2>(R.id.hora_txt)?.setText("" + hour + ":" + minuto)
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true)

        mView?.findViewById<MyEditText2>(R.id.dia_txt)?.setOnClickListener {
            datePickerDialog?.show()
        }
        mView?.findViewById<MyEditText2>(R.id.hora_txt)?.setOnClickListener {
            timePickerDialog?.show()
        }

        // Pre-filling with the current date and time lets save work without opening either picker.
        val dataFormatada = SimpleDateFormat("dd/MM/yyyy").format(mCalendar.time)
        mView?.findViewById<MyEditText2>(R.id.dia_txt)?.setText(""+dataFormatada)

        // Uses the same padding as the time listener: hour 7 gives "07", and hour 14 stays "14".
        var hour: String = ""+if(mCalendar.get(Calendar.HOUR_OF_DAY)<10) "0"+(mCalendar.get(Calendar.HOUR_OF_DAY)) else ""+(mCalendar.get(Calendar.HOUR_OF_DAY))
        val min = stepFiveMinutes(mCalendar.get(Calendar.MINUTE))
        val minuto = ""+(if(min<10) "0" + min else "" + min)
        mView?.findViewById<MyEditText2>(R.id.hora_txt)?.setText(""+hour+":"+minuto)

        profissionalSelected = funcoes.RecuperaPreferencias("pescodigo")

        // The checks run in order, and the first one that fails shows its toast and stops the
        // save.
        mView?.findViewById<MyButton>(R.id.btnSalvarNovoSer)?.setOnClickListener {
            if(servicoSelected==null){
                Toast.makeText(getContext(), getString(R.string.selecione_servico), Toast.LENGTH_SHORT).show()
            }else {
                val servDescr = mView?.findViewById<MyEditText2>(R.id.servico_descricao)?.getText().toString()
                // The text check catches a field that still shows the prompt text even though a
                // code is set.
                if (servDescr == "" || servDescr == getString(R.string.selecione_servico)) {
                    Toast.makeText(getContext(), getString(R.string.selecione_servico), Toast.LENGTH_SHORT).show()
                } else if (profissionalSelected == null) {
                    Toast.makeText(getContext(), getString(R.string.selecione_profissional), Toast.LENGTH_SHORT).show()
                } else if (mView?.findViewById<MyEditText2>(R.id.profissional_txt)?.getText().toString() == getString(R.string.selecione_profissional)) {
                    Toast.makeText(getContext(), getString(R.string.selecione_profissional), Toast.LENGTH_SHORT).show()
                } else {
                    // Disabling the button stops a second insert while the request runs. Only the
                    // failure path of the insert task turns it back on.
                    mView?.findViewById<MyButton>(R.id.btnSalvarNovoSer)?.setEnabled(false)
                    mView?.findViewById<MyButton>(R.id.btnSalvarNovoSer)?.setText(getContext()?.resources?.getText(R.string.inserindo_servico))
                    // Year-first slash format taken from mCalendar, not from the displayed dia_txt
                    // text.
                    val dia = SimpleDateFormat("yyyy/MM/dd").format(mCalendar.time)
                    val hora = mView?.findViewById<MyEditText2>(R.id.hora_txt)?.getText().toString()
                    // The order matters, because doInBackground reads parms[0] to parms[3] as
                    // service, professional, day and hour.
                    ProcessoInsereServicoComanda(getContext()).execute(
                            servicoSelected,
                            profissionalSelected,
                            dia,
                            hora)
                }
            }
        }

        // The lists are fields that the tasks only append to, so clearing them stops duplicate
        // rows if onCreateView runs again on the same fragment instance.
        filterListServico.clear()
        filterListProfissional.clear()
        // Both loads receive id_2. ProcessoServico ignores its parameter and reads the field
        // directly.
        ProcessoServico(getContext()).execute(id_2)
        ProcessoProfissional(getContext()).execute(id_2)

        return mView
    }

    /**
     * Shows the filter_general layout in a dialog listing adpFilterServico. Typing runs the
     * adapter's filter, and tapping a row hands the position and this dialog to
     * clickFilterListServico. Nothing happens when context is null.
     */
    fun openDialogServicos(context: Context?, mView: View?){
        if (context!=null) {
            var builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater?   = layoutInflater
            val dialogLayout = inflater?.inflate(R.layout.filter_general, null)

            val rv = dialogLayout!!.findViewById(R.id.rv_filter_any) as SuperRecyclerView
            val edt = dialogLayout.findViewById(R.id.edt_filter_any) as TextView
            val toolbarTitle = dialogLayout.findViewById(R.id.toolbar_title_filter) as MyTextView2
            toolbarTitle.setText(context.resources.getString(R.string.selecione_servico))

            edt.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Checked because the adapter is still null until ProcessoServico publishes
                    // progress.
                    if(adpFilterServico!=null){
                        adpFilterServico!!.getFilter()?.filter(s.toString())
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable) {

                }
            })

            val llm = LinearLayoutManager(context)
            llm.setOrientation(LinearLayoutManager.VERTICAL)
            rv.setLayoutManager(llm)

            rv.setAdapter(adpFilterServico)

            builder.setPositiveButton("Fechar", null)
            builder.setView(dialogLayout)
            // show() returns the dialog that the row listener needs for dismiss. The listener is
            // set again on every opening, so it always dismisses the latest dialog.
            val alertDialog = builder.show()
            adpFilterServico?.setRecyclerViewOnClickListenerHack { view, position ->
                clickFilterListServico(position, alertDialog, mView)
            }
        }
    }

    /**
     * Mirrors openDialogServicos for professionals: it uses adpFilterProfissional and routes taps
     * to clickFilterListProfissional.
     */
    fun openDialogProfissional(context: Context?, mView: View?){
        if (context!=null) {
            var builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater?   = layoutInflater
            val dialogLayout = inflater?.inflate(R.layout.filter_general, null)

            val rv = dialogLayout!!.findViewById(R.id.rv_filter_any) as SuperRecyclerView
            val edt = dialogLayout.findViewById(R.id.edt_filter_any) as TextView
            val toolbarTitle = dialogLayout.findViewById(R.id.toolbar_title_filter) as MyTextView2
            toolbarTitle.setText(context.resources.getString(R.string.selecione_profissional))

            edt.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if(adpFilterProfissional!=null){
                        adpFilterProfissional!!.getFilter()?.filter(s.toString())
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable) {

                }
            })

            val llm = LinearLayoutManager(context)
            llm.setOrientation(LinearLayoutManager.VERTICAL)
            rv.setLayoutManager(llm)

            rv.setAdapter(adpFilterProfissional)

            builder.setPositiveButton("Fechar", null)
            builder.setView(dialogLayout)
            val alertDialog = builder.show()
            adpFilterProfissional?.setRecyclerViewOnClickListenerHack { view, position ->
                clickFilterListProfissional(position, alertDialog, mView)
            }
        }
    }

    /**
     * Copies the tapped row's filter_text into the service field and its filter_cod into
     * servicoSelected, then closes the dialog.
     */
    private fun clickFilterListServico(position: Int, alertDialog: AlertDialog, mView: View?) {
        Log.e("textselect", "text: "+adpFilterServico?.getItem(position)?.filter_text)
        mView?.findViewById<MyEditText2>(R.id.servico_descricao)?.setText(adpFilterServico?.getItem(position)?.filter_text)
        servicoSelected = adpFilterServico?.getItem(position)?.filter_cod
        alertDialog.dismiss()
    }

    /**
     * Replaces the preference-based preselection with the tapped row's code and name, then closes
     * the dialog.
     */
    private fun clickFilterListProfissional(position: Int, alertDialog: AlertDialog, mView: View?) {
        mView?.findViewById<MyEditText2>(R.id.profissional_txt)?.setText(adpFilterProfissional?.getItem(position)?.filter_text)
        profissionalSelected = adpFilterProfissional?.getItem(position)?.filter_cod
        alertDialog.dismiss()
    }

    /**
     * Processo que carrega os serviços para o filtro de seleção
     */
    inner class ProcessoServico: AsyncTask<String, String, Boolean> {
        /**
         * Kept to read string resources in onProgressUpdate.
         */
        private val context: Context?

        constructor(context: Context?) : super() {
            this.context = context
        }

        /**
         * Runs off the main thread and appends one FilterLV per element of the "servicos" array. A
         * missing array or a malformed element throws JSONException, which ends the loop but keeps
         * the rows already added. Progress is always published and true is always returned, so the
         * field is enabled even when the request failed.
         */
        override fun doInBackground(vararg parmsIn: String): Boolean? {
            // Ignores parmsIn and builds the query from id_2.
            var serTodo: String? = "&id="+id_2
            val url = Utils.HOST_URL_SSL+ "/Service.php?metodo=buscaServicos&tipo=1" + serTodo
            val json = JSONParser()
            val jsonText = json.getJSONFromUrl(url)
            if (jsonText != null) {
                try {
                    val jsonResult = jsonText.getJSONArray("servicos")

                    for (i in 0..jsonResult.length() - 1) {
                        val lv = FilterLV()
                        val jsonObject = jsonResult.getJSONObject(i)
                        lv.filter_cod = jsonObject.getString("Ser_Codigo")
                        lv.filter_text = jsonObject.getString("Ser_Descricao")
                        lv.filter_image = jsonObject.getString("Ser_Figura")
                        filterListServico.add(lv)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // onProgressUpdate runs on the main thread, so the views and the adapter are touched
            // there rather than in doInBackground.
            publishProgress()
            return true
        }

        /**
         * Hides the spinner, sets the hint, enables the field, and builds the adapter that
         * openDialogServicos will show.
         */
        override fun onProgressUpdate(vararg values: String) {
            view?.findViewById<GifImageView>(R.id.loading_servico)?.visibility = View.GONE
            view?.findViewById<MyEditText2>(R.id.servico_descricao)?.setHint(context?.resources?.getString(R.string.txtServico))
            view?.findViewById<MyEditText2>(R.id.servico_descricao)?.setEnabled(true)
            adpFilterServico = FilterAdapter(context, filterListServico)
        }
    }

    /**
     * Processo que carrega os profissionais para o filtro de seleção
     */
    inner class ProcessoProfissional: AsyncTask<String, String, Boolean> {
        private val context: Context?

        constructor(context: Context?) : super() {
            this.context = context
        }

        /**
         * Follows the same load pattern as ProcessoServico, but takes the id from parmsIn[0] and
         * also looks for the preselected professional's name.
         */
        override fun doInBackground(vararg parmsIn: String): Boolean? {
            val id: String? = parmsIn[0]
            val url = Utils.HOST_URL_SSL+"/Service.php?metodo=buscaProfissionais&id=" + id
            Log.e("URL Produto1",url)
            val json = JSONParser()
            val jsonText = json.getJSONFromUrl(url)
            if (jsonText != null) {
                try {
                    val jsonResult = jsonText.getJSONArray("profissionais")

                    for (i in 0..jsonResult.length() - 1) {
                        val lv = FilterLV()
                        val jsonObject = jsonResult.getJSONObject(i)
                        lv.filter_cod = jsonObject.getString("Pes_Codigo")
                        lv.filter_text = jsonObject.getString("Pes_Nome")
                        lv.filter_image = jsonObject.getString("PAF_Imagem")

                        // Kotlin == compares string contents here. If several rows share the code,
                        // the last one wins.
                        if(lv.filter_cod==profissionalSelected){
                            profText = lv.filter_text
                        }

                        filterListProfissional.add(lv)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            publishProgress()
            return true
        }

        override fun onProgressUpdate(vararg values: String) {
            view?.findViewById<GifImageView>(R.id.loading_profissional)?.visibility = View.GONE
            view?.findViewById<MyEditText2>(R.id.profissional_txt)?.setHint(context?.resources?.getString(R.string.txtProfissional))
            view?.findViewById<MyEditText2>(R.id.profissional_txt)?.setEnabled(true)
            // Writes profText into the field. When no code matched, profText is null and the field
            // is left empty.
            mView?.findViewById<MyEditText2>(R.id.profissional_txt)?.setText(profText)

            adpFilterProfissional = FilterAdapter(context, filterListProfissional)
        }
    }

    /**
     * Sends the booking request and shows its result: on success it finishes the hosting activity,
     * and on failure it restores the save button.
     */
    inner class ProcessoInsereServicoComanda: AsyncTask<String, String, Boolean> {
        private var progress: MaterialDialog? = null
        private val context: Context?

        constructor(context: Context?) : super() {
            this.context = context
        }

        override fun onPreExecute() { }

        override fun doInBackground(vararg parms: String): Boolean? {
            // Only spaces in the four values are replaced by %20, and every other character is
            // sent as is. ageorigem is fixed at 3, and cliente is sent empty.
            val serURL = Utils.HOST_URL_SSL+"/Service.php?metodo=agendaHorarioEncaixe&servico="+parms[0].replace(" ","%20")+"&profissional="+parms[1].replace(" ","%20")+"&dia="+parms[2].replace(" ","%20")+"&hora="+parms[3].replace(" ","%20")+"&ageorigem=3&comcodigo="+comCodigo+"&cliente="+"&id="+id_2
            Log.e("Url Insere Com Ser",serURL)

            val json = JSONParser()
            val jsonReturn = json.getJSONFromUrl(serURL)

            // Both stay null until a reply element is read.
            var erro: String? = null
            var resultado: String? = null

            if (jsonReturn != null) {
                try {
                    val jsonResult = jsonReturn.getJSONArray("result")
                    // Each element overwrites erro and resultado, so the last readable element
                    // decides the outcome. A bad element breaks the loop and keeps the earlier
                    // values, and an empty array leaves both null.
                    for (i in 0..jsonResult.length() - 1) {
                        try {
                            val jsonObject = jsonResult.getJSONObject(i)

                            erro = jsonObject.getString("erro")
                            resultado = jsonObject.getString("resultado")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            break
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A reply without a "result" array gets the same failure message and erro "1"
                    // as no reply at all.
                    resultado = context?.resources?.getString(R.string.falha_adicionar_servico)
                    erro = "1"
                }
            } else {
                // Sem resposta do servidor: reporta falha
                resultado = context?.resources?.getString(R.string.falha_adicionar_servico)
                erro = "1"
            }

            // These arrive in onProgressUpdate as values[0] and values[1].
            publishProgress(erro, resultado)
            return true
        }

        override fun onProgressUpdate(vararg values: String?) {
            // Only the exact string "0" counts as success. Any other value, null included, goes to
            // the failure branch.
            if (values[0] == "0") {
                try {
                    Toast.makeText(context, values[1], Toast.LENGTH_LONG).show()
                    activity?.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(context, values[1], Toast.LENGTH_LONG).show()
                // The button text is restored as well, so the user can fix the input and save
                // again.
                mView?.findViewById<MyButton>(R.id.btnSalvarNovoSer)?.setEnabled(true)
                mView?.findViewById<MyButton>(R.id.btnSalvarNovoSer)?.setText(context?.resources?.getText(R.string.btnInserirServico))
            }
        }
    }
}
