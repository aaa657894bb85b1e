/*
 * Lists the signed-in user's open appointments as cards inside a ProgressLinearLayout that
 * switches between loading, content and error states. onCreate only prepares views, icons and
 * click listeners. Every onResume checks the session from the stored lastLogin time and then calls
 * buscaAgendamentos, which checks connectivity and sends a Volley GET. The response is parsed into
 * parallel lists, and createListView turns them into one card per appointment, each opening
 * AgendamentoDetalhes with its code. A failure or a missing connection shows an error state whose
 * button retries the fetch, while an empty list shows one whose button opens MenuSelecao.
 */
package br.com.cyletra.appbarber

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.drawee.view.SimpleDraweeView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.vlonjatg.progressactivity.ProgressLinearLayout

import es.dmoral.toasty.Toasty

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class MinhaAgenda : AppCompatActivity() {

    /**
     * These fields are nullable and filled in onCreate. The !! uses in onResume, the listeners and
     * the request callbacks depend on onCreate having run first.
     */
    private var contexto: Context? = null
    private var funcoes: Funcoes? = null
    private var layoutCardAgendamento: LinearLayout? = null
    private var progressActivity: ProgressLinearLayout? = null

    private var emptyDrawable: Drawable? = null
    private var errorDrawable: Drawable? = null
    private var errorClickListener: View.OnClickListener? = null
    private var agendarClickListener: View.OnClickListener? = null
    /**
     * Created on the first fetch and reused by later ones, so repeated onResume calls share one
     * queue.
     */
    private var filaRequisicoes: RequestQueue? = null

    /**
     * Stopping the queue halts its dispatchers. Setting it to null means any later fetch builds a
     * fresh queue.
     */
    override fun onDestroy() {
        filaRequisicoes?.stop()
        filaRequisicoes = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_minha_agenda)
        val activity = this
        contexto = this
        funcoes = Funcoes(contexto!!, activity)

        val toolBarEvento = findViewById<Toolbar>(R.id.tbMinhaAgenda)
        val tbTitle = findViewById<TextView>(com.startapp.appbarber.R.id.toolbar_title)
        tbTitle.text = resources.getString(R.string.menuVisulizar)

        funcoes!!.CriaNavigationDrawer(activity, toolBarEvento)

        layoutCardAgendamento = findViewById(R.id.container_card_agendamento)

        progressActivity = findViewById(R.id.progressActivity)
        emptyDrawable = IconicsDrawable(contexto!!, FontAwesome.Icon.faw_calendar_times).colorRes(R.color.primary_color)
        errorDrawable = IconicsDrawable(contexto!!, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color)
        // Retry action for the error states: it reruns the whole fetch, including the connection
        // check.
        errorClickListener = View.OnClickListener { buscaAgendamentos() }
        // Action for the empty state: opens MenuSelecao and clears any activities above an
        // existing instance of it in the task.
        agendarClickListener = View.OnClickListener {
            val intent = Intent()
            intent.setClass(contexto!!, MenuSelecao::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            val calendar = Calendar.getInstance()
            // The stored lastLogin milliseconds are turned into a Calendar for
            // Utils.sessionVerify. Any exception there is printed, and the list still loads.
            calendar.timeInMillis = funcoes!!.RecuperaPreferenciasLong("lastLogin")
            Utils.sessionVerify(contexto!!, calendar)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs on every resume, so returning from the details screen reloads the list.
        buscaAgendamentos()
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.setClass(this, MenuPrincipal::class.java)
        startActivity(intent)
    }

    private fun buscaAgendamentos() {
        // Without a connection no request is made, and the error state with the retry listener is
        // shown instead of the loading spinner.
        if (funcoes!!.verificaConexao()) {
            try {
                progressActivity!!.showLoading()
                val userId = funcoes!!.RecuperaPreferencias("id")
                getSchedulesVolley(userId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            progressActivity!!.showError(errorDrawable, getString(R.string.sem_conexao), getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener)
        }
    }

    /**
     * All six lists are read with the same index i, so each must be at least as long as id. An
     * empty id list shows the empty state instead of cards.
     */
    private fun createListView(id: ArrayList<String>, dataIni: ArrayList<String>, servico: ArrayList<String>, profissional: ArrayList<String>, servalor: ArrayList<String>, serimagem: ArrayList<String>) {
        if (id.size > 0) {
            if (!progressActivity!!.isContent) {
                progressActivity!!.showContent()
            }
            try {
                // Old cards are cleared first, so each reload replaces the list instead of
                // appending to it.
                layoutCardAgendamento!!.removeAllViews()
                for (i in id.indices) {
                    val vi = View.inflate(contexto, R.layout.view_card_agendamento, null)
                    val cardAgendamento = vi.findViewById<CardView>(R.id.card_meu_agendamento)
                    val textViewServico = vi.findViewById<View>(R.id.ageDataSer) as TextView
                    val textViewNomeServico = vi.findViewById<View>(R.id.ageNomeSer) as TextView
                    val textViewProfissional = vi.findViewById<View>(R.id.ageProfSer) as TextView
                    val textViewPreco = vi.findViewById<View>(R.id.duracao) as TextView
                    val imageView = vi.findViewById<View>(R.id.thumbnail) as SimpleDraweeView
                    // agid is captured in each iteration, so each card's click opens the details
                    // for its own appointment code.
                    val agid = id[i]
                    val date = dataIni[i]
                    // An empty image field becomes the fixed URL before parsing, the same way the
                    // dashboard treats a missing photo.
                    val imagem = if (serimagem[i] == "") "http://about:blank" else serimagem[i]
                    imageView.setImageURI(Uri.parse(imagem), contexto)
                    textViewNomeServico.text = servico[i]
                    textViewServico.text = date
                    textViewProfissional.text = profissional[i]
                    textViewPreco.text = servalor[i]
                    cardAgendamento.setOnClickListener {
                        val intent = Intent()
                        intent.setClass(contexto!!, AgendamentoDetalhes::class.java)
                        intent.putExtra("agecodigo", agid)
                        intent.putExtra("agendamento", "0")
                        // NO_ANIMATION suppresses the default transition, and
                        // overridePendingTransition then applies the slide animations.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    }
                    layoutCardAgendamento!!.addView(vi)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            progressActivity!!.showError(emptyDrawable, getString(R.string.nao_tem_agendamento), getString(R.string.agende_um_horario), getString(R.string.agendar), agendarClickListener)
        }

    }

    fun getSchedulesVolley(id: String) {
        val url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaHorariosUsuarioAberto&id=" + id
        if (filaRequisicoes == null) filaRequisicoes = Volley.newRequestQueue(this)
        var requestQueue = filaRequisicoes!!;
        val request = StringRequest(
                Request.Method.GET,
                url,
                Response.Listener { response ->
                    // strip the UTF-8 byte order mark read as Latin-1
                    val result = response.replace("ï»¿","")
                    try {
                        val json = JSONObject(result)
                        val jarray = json.getJSONArray("horario")
                        val age_Codigo = ArrayList<String>()
                        val age_Dat_Inicio = ArrayList<String>()
                        val age_Prof = ArrayList<String>()
                        val age_Serv = ArrayList<String>()
                        val age_Servalor = ArrayList<String>()
                        val age_SerImagem = ArrayList<String>()
                        // Ser_Descricao goes into age_Prof and Usu_Nome_Destino into age_Serv.
                        // Because createListView receives age_Prof in its servico slot and
                        // age_Serv in its profissional slot, the description ends up in the
                        // service name view and the destination user name in the professional
                        // view.
                        for (i in 0 until jarray.length()) {
                            val jsonObjedata = jarray.getJSONObject(i)
                            age_Codigo.add(jsonObjedata.getString("Age_Codigo"))
                            age_Dat_Inicio.add(jsonObjedata.getString("Age_Dat_Inicio"))
                            age_Prof.add(jsonObjedata.getString("Ser_Descricao"))
                            age_Serv.add(jsonObjedata.getString("Usu_Nome_Destino"))
                            age_Servalor.add(jsonObjedata.getString("Ser_Valor"))
                            age_SerImagem.add(jsonObjedata.getString("Ser_Figura"))
                        }
                        // Volley delivers listeners on the main thread by default, so
                        // runOnUiThread runs createListView there immediately.
                        runOnUiThread { createListView(age_Codigo, age_Dat_Inicio, age_Prof, age_Serv, age_Servalor, age_SerImagem) }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A body that is not valid JSON, or a missing horario key or field, ends
                        // here and shows the error state with the exception message and the retry
                        // action.
                        progressActivity!!.showError(errorDrawable, "Falha ao realizar a requisição.", e.message ?: "", getString(R.string.tentar_novamente), errorClickListener)
                    }
                },
                Response.ErrorListener { error ->
                    Toasty.error(contexto!!, "Falha ao realizar a requisição. Erro: " +error.message).show()
                    // Network or HTTP failures show a toast and switch to the error state.
                    // error.message may be null, in which case the detail text is empty.
                    progressActivity!!.showError(errorDrawable, "Falha ao realizar a requisição.", error.message ?: "", getString(R.string.tentar_novamente), errorClickListener)
                })
        requestQueue.add(request)

    }

}
