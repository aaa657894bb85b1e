/*
 * Shows a list of service records for the stored user id, optionally narrowed to one client code
 * passed in the launching intent. onCreate sets up the drawer, the title and the recycler view,
 * then starts ProcessoBuscaProntuario. That task downloads JSON on a background thread and fills
 * thirteen parallel string lists, one per field. It publishes them once, and onProgressUpdate
 * hands them to createListView on the UI thread, which rebuilds mList and installs a new adapter.
 * Pull-to-refresh runs a fresh task through the same path, and tapping a row opens
 * ProntuarioActivity for that row's agecodigo.
 */
package br.com.cyletra.appbarber

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.cyletra.appbarber.adapters.ProntuarioAdapter
import br.com.cyletra.appbarber.domain.ProntuarioLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack

import com.malinskiy.superrecyclerview.SuperRecyclerView

import customfonts.MyTextView2

import org.json.JSONException

class Prontuario : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewOnClickListenerHack {
    private var adapter: ProntuarioAdapter? = null

    /**
     * Backing list for the adapter; it is cleared and refilled on every load, so repeated
     * refreshes replace rows instead of appending them.
     */
    private val mList: MutableList<ProntuarioLV> = mutableListOf()
    private val context = this
    private var funcoes = Funcoes(this)
    /**
     * Read from preferences in onCreate before the first task starts, because the request URL
     * embeds it.
     */
    private var id: String = ""
    /**
     * Stays empty when the activity starts with no extras. When extras exist but lack the key,
     * getString gives null, and string concatenation then writes the text null into the URL.
     */
    private var pescodigocliente: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prontuario)
        id = funcoes.RecuperaPreferencias("id")

        funcoes.CriaNavigationDrawer(this, findViewById<Toolbar>(R.id.tbListProntuario))
        findViewById<MyTextView2>(R.id.toolbar_title).text = context.resources.getString(R.string.prontuario)

        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL
        val extras = intent.extras
        if (extras != null) {
            pescodigocliente = extras.getString("pescodigocliente")
        }
        findViewById<SuperRecyclerView>(R.id.rv_servicos)?.setLayoutManager(llm)
        // The refresh listener is this activity, so a swipe reaches onRefresh and starts a new
        // task.
        findViewById<SuperRecyclerView>(R.id.rv_servicos).setRefreshListener(this)

        ProcessoBuscaProntuario(context).execute()
    }

    /**
     * Turns the parallel lists into ProntuarioLV rows, where index i of every list belongs to the
     * same JSON record. Parameters are positional and must keep the order used in publishProgress;
     * swapping two would mix fields between columns without any error.
     */
    private fun createListView(pescodigo: ArrayList<String>, cliente: ArrayList<String>,
                               email: ArrayList<String>, telefone: ArrayList<String>,
                               imagem: ArrayList<String>, profissional: ArrayList<String>,
                               datini: ArrayList<String>, agecodigo: ArrayList<String>,
                               adecodigo: ArrayList<String>, addetalhes: ArrayList<String>,
                               admaterial: ArrayList<String>, adcorte: ArrayList<String>,
                               servico: ArrayList<String>) {
        mList.clear()
        // Iterates by agecodigo's size. The task appends Age_Codigo last for each record, so if a
        // getString throws partway through, every other list is at least this long and each index
        // stays in range. Empty input gives an empty list and an empty adapter.
        for (i in 0 until agecodigo.size) {
            val agecodigo = agecodigo[i]
            val codcliente = pescodigo[i]
            val adcodigo = adecodigo[i]
            val agedatinicio = datini[i]
            val servico = servico[i]
            val imagemperfil = imagem[i]
            val nome = cliente[i]
            val pronome = profissional[i]

            val addetalhes = addetalhes[i]
            val admaterial = admaterial[i]
            val adcorte = adcorte[i]

            val lv = ProntuarioLV(agecodigo, codcliente, adcodigo, agedatinicio, servico, imagemperfil,
                    nome, pronome, addetalhes, admaterial, adcorte)
            mList.add(lv)
        }
        // A new adapter is built on each load, with this activity registered as its click
        // listener, so positions in onClickListener index the current mList.
        adapter = ProntuarioAdapter(context, mList)
        (adapter as ProntuarioAdapter).setRecyclerViewOnClickListenerHack(this)

        findViewById<SuperRecyclerView>(R.id.rv_servicos)?.setAdapter(adapter)
        findViewById<SuperRecyclerView>(R.id.rv_servicos)?.isClickable = true
    }

    override fun onRefresh() {
        ProcessoBuscaProntuario(context).execute()
    }

    override fun onClickListener(view: View?, position: Int) {
        // If no load has finished yet, adapter is null, so lv is null and the extra is stored as
        // null.
        val lv = adapter?.getItem(position)
        val intent = Intent(context, ProntuarioActivity::class.java)
        intent.putExtra("agecodigo", lv?.agecodigo)
        startActivity(intent)

    }

    inner class ProcessoBuscaProntuario
    (private val context: Context) : AsyncTask<String, ArrayList<String>, Int>() {

        // Set on the worker thread and read in onPostExecute; empty means rows were found. Each
        // refresh creates a new task, so the message never carries over from an earlier load.
        private var msgRetorno = ""

        override fun doInBackground(vararg strings: String): Int? {
            val urlConexao = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaAgendamentoProntuario&tipo=1&id=" + id + "&pescodigocliente=" + pescodigocliente

            Log.e("Url Prontuario", urlConexao)
            val pzcodigo: ArrayList<String> = ArrayList()
            val pzimagem: ArrayList<String> = ArrayList()
            val papemail: ArrayList<String> = ArrayList()
            val paftelefone: ArrayList<String> = ArrayList()
            val paimagem: ArrayList<String> = ArrayList()
            val ppidescricao: ArrayList<String> = ArrayList()
            val pzdatinicio: ArrayList<String> = ArrayList()
            val agecodigo: ArrayList<String> = ArrayList()
            val adecodigo: ArrayList<String> = ArrayList()
            val addetalhes: ArrayList<String> = ArrayList()
            val admaterial: ArrayList<String> = ArrayList()
            val adcorte: ArrayList<String> = ArrayList()
            val addescricao: ArrayList<String> = ArrayList()
            // A null result is reported as falha_consulta. A response without a result array
            // throws JSONException and gets the same message.
            val jsonRetorno = JSONParser().getJSONFromUrl(urlConexao)
            if (jsonRetorno != null) {
                try {
                    val dados = jsonRetorno.getJSONArray("result")
                    // An empty array is not an error: the lists stay empty and the user sees the
                    // no-records message.
                    if (dados.length() <= 0) {
                        msgRetorno = getString(R.string.nao_ha_registros_atualmente)
                    } else {
                        val total = dados.length()
                        for (i in 0 until total) {
                            val `object` = dados.getJSONObject(i)
                            pzcodigo.add(`object`.getString("Pes_Codigo"))
                            pzimagem.add(`object`.getString("Cliente"))
                            papemail.add(`object`.getString("PAF_Email"))
                            paftelefone.add(`object`.getString("PAF_Telefone"))
                            paimagem.add(`object`.getString("PAF_Imagem"))
                            ppidescricao.add(`object`.getString("Profissional"))
                            pzdatinicio.add(`object`.getString("Age_Dat_Inicio"))
                            adecodigo.add(`object`.getString("ADe_Codigo"))
                            addetalhes.add(`object`.getString("ADe_Detalhes"))
                            admaterial.add(`object`.getString("ADe_Material"))
                            adcorte.add(`object`.getString("ADe_Corte"))
                            addescricao.add(`object`.getString("Ser_Descricao"))
                            agecodigo.add(`object`.getString("Age_Codigo"))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msgRetorno = getString(R.string.falha_consulta)
                }

            } else {
                msgRetorno = getString(R.string.falha_consulta)
            }
            // Runs on every path, failures included, so the screen is always redrawn and rows from
            // an earlier load are cleared. Example: two records give thirteen lists of size 2,
            // which become two rows.
            publishProgress(pzcodigo, pzimagem, papemail, paftelefone, paimagem, ppidescricao,
                    pzdatinicio, agecodigo, adecodigo, addetalhes, admaterial, adcorte, addescricao)
            // The value is fixed; onPostExecute looks only at msgRetorno.
            return 1
        }

        // Runs on the UI thread. Values arrive in publishProgress order, so index 12 is the
        // Ser_Descricao list that createListView takes as servico.
        override fun onProgressUpdate(vararg values: ArrayList<String>) {
            createListView(values[0], values[1], values[2], values[3], values[4], values[5],
                    values[6], values[7], values[8], values[9], values[10], values[11], values[12])
        }

        override fun onPostExecute(result: Int?) {
            if (msgRetorno.isNotEmpty()) {
                Toast.makeText(context, msgRetorno, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
