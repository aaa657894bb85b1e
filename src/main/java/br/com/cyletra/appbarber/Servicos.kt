/*
 * Shows the signed-in user's list of services, loaded from the server and refreshed after swipes
 * or after a service is added or edited. onCreate and onRefresh start a ProcessoServicos task with
 * the stored "id". Its background step turns the JSON "servicos" array into 21 parallel string
 * lists, one per field, and hands them to the main thread through publishProgress.
 * onProgressUpdate passes them to createListView, which rebuilds mList and a fresh adapter. Taps
 * open EditService for a result, and the result either removes one row through the adapter or
 * triggers a full reload.
 */
package br.com.cyletra.appbarber

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.cyletra.appbarber.adapters.ServicosAdapter
import br.com.cyletra.appbarber.domain.ServicosLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack
import com.malinskiy.superrecyclerview.SuperRecyclerView
import customfonts.MyTextView2
import org.json.JSONException

class Servicos : AppCompatActivity(),
    SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnClickListenerHack {
    private var mList: MutableList<ServicosLV> = ArrayList()
    /**
     * Both fields point to this same activity; they are set when the object is built, so they can
     * be used in the field initializer below.
     */
    private val context: Context = this@Servicos
    private val activity: Activity = this@Servicos
    private var adapter: ServicosAdapter? = null
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the two child screens
     * apart by them.
     */
    private val INTENT_NOVO_SERVICO = 1002
    private val INTENT_ALTERA_SERVICO = 1003
    /**
     * Built with this activity when the object is constructed, before onCreate runs.
     */
    private var funcoes = Funcoes(context)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_servicos)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_servicos)
        setSupportActionBar(toolbar)
        title = ""
        funcoes.CriaNavigationDrawer(this, toolbar)
        val myTitle = findViewById<MyTextView2>(R.id.toolbar_title)
        val titulo: String = context.resources.getString(R.string.servicos)
        myTitle.text = titulo.toUpperCase()
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL
        findViewById<SuperRecyclerView>(R.id.rv_servicos)?.setLayoutManager(llm)
        // Sends pull-to-refresh gestures on the list to onRefresh below.
        findViewById<SuperRecyclerView>(R.id.rv_servicos).setRefreshListener(this)
        // The value stored under "id" becomes the single task parameter and ends up as the id
        // query argument of the request URL.
        val id = funcoes.RecuperaPreferencias("id")
        ProcessoServicos(context).execute(id)
    }

    private fun createListView(
        codigo: ArrayList<String>,
        descricao: ArrayList<String>,
        tempo: ArrayList<String>,
        valor: ArrayList<String>,
        ponto: ArrayList<String>,
        usaPonto: ArrayList<String>,
        pitPonto: ArrayList<String>,
        duplo: ArrayList<String>,
        usaApp: ArrayList<String>,
        tempoRetorno: ArrayList<String>,
        comissao: ArrayList<String>,
        tipoPreco: ArrayList<String>,
        observacao: ArrayList<String>,
        msgRetorno: ArrayList<String>,
        disponivelApr: ArrayList<String>,
        disponivelValorApr: ArrayList<String>,
        simultaneo: ArrayList<String>,
        tcaCodigo: ArrayList<String>,
        categoria: ArrayList<String>,
        moeda: ArrayList<String>,
        imagem: ArrayList<String>
    ) {
        // Clearing first makes a reload replace the rows instead of appending to them.
        mList.clear()
        var recentesCodigo: String
        var recentesDescricao: String
        var recentesTempo: String
        var recentesValor: String
        var recentesPonto: String
        var recentesUsaPonto: String
        var recentesPitPonto: String
        var recentesDuplo: String
        var recentesUsaApp: String
        var recentesTempoRetorno: String
        var recentesComissao: String
        var recentesTipoPreco: String
        var recentesObservacao: String
        var recentesMsgRetorno: String
        var recentesDisponivelApr: String
        var recentesDisponivelValorApr: String
        var recentesSimultaneo: String
        var recentesTcaCodigo: String
        var recentesCategoria: String
        var recentesMoeda: String
        var recentesImagem: String
        // Rows are counted from imagem only, and each other list is read at the same index. For
        // example, if the third service fails at Ser_Valor, codigo and descricao hold 3 entries
        // but imagem holds 2, so only 2 items are built.
        for (i in imagem.indices) {
            recentesCodigo = codigo[i]
            recentesDescricao = descricao[i]
            recentesTempo = tempo[i]
            recentesValor = valor[i]
            recentesPonto = ponto[i]
            recentesUsaPonto = usaPonto[i]
            recentesPitPonto = pitPonto[i]
            recentesDuplo = duplo[i]
            recentesUsaApp = usaApp[i]
            recentesTempoRetorno = tempoRetorno[i]
            recentesComissao = comissao[i]
            recentesTipoPreco = tipoPreco[i]
            recentesObservacao = observacao[i]
            recentesMsgRetorno = msgRetorno[i]
            recentesDisponivelApr = disponivelApr[i]
            recentesDisponivelValorApr = disponivelValorApr[i]
            recentesSimultaneo = simultaneo[i]
            recentesTcaCodigo = tcaCodigo[i]
            recentesCategoria = categoria[i]
            recentesMoeda = moeda[i]
            recentesImagem = imagem[i]
            // Arguments go in the order ServicosLV expects; the same field order runs from
            // doInBackground through publishProgress and onProgressUpdate to here.
            val item = ServicosLV(
                recentesCodigo,
                recentesDescricao,
                recentesTempo,
                recentesValor,
                recentesPonto,
                recentesUsaPonto,
                recentesPitPonto,
                recentesDuplo,
                recentesUsaApp,
                recentesTempoRetorno,
                recentesComissao,
                recentesTipoPreco,
                recentesObservacao,
                recentesMsgRetorno,
                recentesDisponivelApr,
                recentesDisponivelValorApr,
                recentesSimultaneo,
                recentesTcaCodigo,
                recentesCategoria,
                recentesMoeda,
                recentesImagem
            )
            mList.add(item)
        }
        // A new adapter is built on every load and wraps mList, the same list that onClickListener
        // reads by position.
        adapter = ServicosAdapter(activity, context, mList)
        adapter!!.setRecyclerViewOnClickListenerHack(this)
        findViewById<SuperRecyclerView>(R.id.rv_servicos)?.adapter = adapter
        findViewById<SuperRecyclerView>(R.id.rv_servicos)?.isClickable = true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_servico, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the "new service" item is handled here; any other item falls through to the default
        // handling.
        return if (item.itemId == R.id.item_novo_servico) {
            val abreTela = Intent()
            abreTela.setClass(context, NewService::class.java)
            // A RESULT_OK from NewService comes back under INTENT_NOVO_SERVICO and triggers a full
            // reload.
            startActivityForResult(abreTela, INTENT_NOVO_SERVICO)
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Starts a new task on each call, whether the call comes from a swipe or from
     * onActivityResult.
     */
    override fun onRefresh() {
        val id = funcoes.RecuperaPreferencias("id")
        ProcessoServicos(context).execute(id)
    }

    /**
     * position indexes mList, which was filled in the same order as the adapter's rows, so the
     * extras describe the tapped service.
     */
    override fun onClickListener(view: View, position: Int) {
        val abreTela = Intent()
        abreTela.putExtra("codigo", mList[position].codigo)
        abreTela.putExtra("descricao", mList[position].descricao)
        abreTela.putExtra("valor", mList[position].valor)
        abreTela.putExtra("tempo", mList[position].tempo)
        abreTela.putExtra("comissao", mList[position].comissao)
        // Sent so EditService can return it, letting onActivityResult remove that row without a
        // reload.
        abreTela.putExtra("position", position)
        abreTela.setClass(context, EditService::class.java)
        startActivityForResult(abreTela, INTENT_ALTERA_SERVICO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, or with an unknown request code, leave the list as it is.
        if (resultCode == RESULT_OK && requestCode == INTENT_NOVO_SERVICO) {
            onRefresh()
        } else if (resultCode == RESULT_OK && requestCode == INTENT_ALTERA_SERVICO) {
            if (data != null && data.hasExtra("tipo") && data.hasExtra("position")) {
                // tipo 1 removes only the returned position through the adapter; any other tipo,
                // or a result without both extras, reloads the whole list.
                if (data.extras?.getInt("tipo") == 1) {
                    adapter?.removeListItem(data.extras!!.getInt("position"))
                } else {
                    onRefresh()
                }
            } else {
                onRefresh()
            }
        }
    }

    /**
     * super.onBackPressed is not called, so back always opens MenuPrincipal. With CLEAR_TOP and
     * SINGLE_TOP, an existing MenuPrincipal in the task has the activities above it finished and
     * gets the intent itself instead of a new copy being created.
     */
    override fun onBackPressed() {
        val abreTela = Intent()
        abreTela.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        abreTela.setClass(context, MenuPrincipal::class.java)
        startActivity(abreTela)
    }

    /**
     * Declared inner so it can call the activity's getString and createListView. Its types are the
     * id as input, the field lists as progress and an Int result.
     */
    inner class ProcessoServicos(private val context: Context) : AsyncTask<String, ArrayList<String>, Int>() {
        /**
         * Set to a message resource text on empty or failed loads. Inside doInBackground a local
         * list with the same name shadows it, so it is reached as this.msgRetorno.
         */
        private var msgRetorno = ""

        override fun doInBackground(vararg id: String): Int {
            // Only id[0] is used; the request is built from Utils.HOST_URL_SSL plus fixed query
            // arguments.
            val URL = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaServicos&tipo=1&id=" + id[0]
            Log.e("Url Servicos", URL)
            // One list per service field, filled in step so that index i of every list belongs to
            // service i.
            val codigo = ArrayList<String>()
            val descricao = ArrayList<String>()
            val tempo = ArrayList<String>()
            val valor = ArrayList<String>()
            val ponto = ArrayList<String>()
            val usaPonto = ArrayList<String>()
            val pitPonto = ArrayList<String>()
            val duplo = ArrayList<String>()
            val usaApp = ArrayList<String>()
            val tempoRetorno = ArrayList<String>()
            val comissao = ArrayList<String>()
            val tipoPreco = ArrayList<String>()
            val observacao = ArrayList<String>()
            val msgRetorno = ArrayList<String>()
            val disponivelApr = ArrayList<String>()
            val disponivelValorApr = ArrayList<String>()
            val simultaneo = ArrayList<String>()
            val tcaCodigo = ArrayList<String>()
            val categoria = ArrayList<String>()
            val moeda = ArrayList<String>()
            val imagem = ArrayList<String>()
            val json = JSONParser().getJSONFromUrl(URL); // Chama função de buscar JSON em um link
            // A null result from JSONParser counts as a failed query, the same as a parse error.
            if (json != null) {
                try {
                    // getJSONArray throws JSONException when "servicos" is missing or not an
                    // array, which leads to the catch block below.
                    val servicos = json.getJSONArray("servicos");
                    // Se a lista de serviços está vazia
                    if (servicos.length() <= 0) {
                        // Atualiza variável de retorno
                        this.msgRetorno = getString(R.string.nao_ha_registros_atualmente)
                    } else {
                        // Para cada serviço no JSON
                        for (i in 0 until servicos.length()) {
                            // Cria um JSONObject que recebe o serviço atual
                            val itemServico = servicos.getJSONObject(i)
                            //Recupera todos os dados da lista
                            codigo.add(itemServico.getString("Ser_Codigo"))
                            // getString throws JSONException when a key is absent, which is caught
                            // below and leaves that row's lists short; createListView counts the
                            // rows by imagem, the list filled last. Numeric values come back as
                            // their text, so every field stays a String.
                            descricao.add(itemServico.getString("Ser_Descricao"))
                            tempo.add(itemServico.getString("Ser_Intervalo_Padrao"))
                            valor.add(itemServico.getString("Ser_Valor"))
                            ponto.add(itemServico.getString("Ser_Ponto"))
                            usaPonto.add(itemServico.getString("Ser_Usa_Ponto"))
                            pitPonto.add(itemServico.getString("PIt_Ponto"))
                            duplo.add(itemServico.getString("Ser_Duplo"))
                            usaApp.add(itemServico.getString("Ser_Usa_App"))
                            tempoRetorno.add(itemServico.getString("Ser_Tem_Retorno"))
                            comissao.add(itemServico.getString("Ser_Comissao"))
                            tipoPreco.add(itemServico.getString("Ser_Tip_Preco"))
                            observacao.add(itemServico.getString("Ser_Observacao"))
                            msgRetorno.add(itemServico.getString("Ser_Msg_Retorno"))
                            disponivelApr.add(itemServico.getString("Ser_Dis_Apresentacao"))
                            disponivelValorApr.add(itemServico.getString("Ser_Dis_Vlr_Apresentacao"))
                            simultaneo.add(itemServico.getString("Ser_Simultaneo"))
                            tcaCodigo.add(itemServico.getString("TCa_Codigo"))
                            categoria.add(itemServico.getString("TCa_Descricao"))
                            moeda.add(itemServico.getString("Moeda"))
                            imagem.add(itemServico.getString("Ser_Figura"));
                        }
                        // Fim FOR
                    }
                } catch (e: JSONException) {
                    // Atualiza variável de retorno
                    e.printStackTrace()
                    // The lists keep whatever rows were parsed before the exception and are still
                    // published below.
                    this.msgRetorno = getString(R.string.falha_consulta)
                }
            } else {
                // All lists stay empty here, so the publish below clears the screen's list.
                this.msgRetorno = getString(R.string.falha_consulta)
            }
            // Runs on every path, success, empty array or failure. AsyncTask delivers these lists
            // to onProgressUpdate on the main thread, so the argument order must match the indices
            // 0 to 20 read there.
            publishProgress(
                codigo,
                descricao,
                tempo,
                valor,
                ponto,
                usaPonto,
                pitPonto,
                duplo,
                usaApp,
                tempoRetorno,
                comissao,
                tipoPreco,
                observacao,
                msgRetorno,
                disponivelApr,
                disponivelValorApr,
                simultaneo,
                tcaCodigo,
                categoria,
                moeda,
                imagem
            )
            // The same value is returned whether the load worked or failed.
            return 1
        }

        /**
         * Runs on the main thread, where views may be changed. values[13] is the list of
         * Ser_Msg_Retorno texts, not the task's msgRetorno field.
         */
        override fun onProgressUpdate(vararg
                                      values: ArrayList<String>) {
            createListView(
                values[0],
                values[1],
                values[2],
                values[3],
                values[4],
                values[5],
                values[6],
                values[7],
                values[8],
                values[9],
                values[10],
                values[11],
                values[12],
                values[13],
                values[14],
                values[15],
                values[16],
                values[17],
                values[18],
                values[19],
                values[20]
            )
        }
    }
}
