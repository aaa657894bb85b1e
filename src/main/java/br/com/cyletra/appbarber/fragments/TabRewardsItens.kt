/*
 * Loads a list of reward items from a web service and lets the user redeem one after a yes/no
 * confirmation. onCreateView reads the stored id, sets up the list and starts
 * ProcessoRewardsItens, which turns the JSON into five parallel string lists in the background and
 * hands them to createListView on the UI thread through publishProgress. Tapping a row reads mList
 * by position, asks for confirmation and starts ProcessoRewardsResgate with that item's code. A
 * "0" result shows a success dialog and starts Rewards().ProcessoTotalPontos to refresh the points
 * text in the host activity. id_2 and mList are the state shared by these steps.
 */
package br.com.cyletra.appbarber.fragments

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.cyletra.appbarber.Funcoes
import br.com.cyletra.appbarber.JSONParser
import br.com.cyletra.appbarber.R
import br.com.cyletra.appbarber.Rewards
import br.com.cyletra.appbarber.Utils
import br.com.cyletra.appbarber.adapters.RewardsItensAdapter
import br.com.cyletra.appbarber.domain.RewardsItensLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack
import br.com.cyletra.appbarber.showAlertLoading
import br.com.cyletra.appbarber.showAlertYesNo
import com.afollestad.materialdialogs.MaterialDialog
import com.malinskiy.superrecyclerview.SuperRecyclerView
import customfonts.MyTextView2
import es.dmoral.toasty.Toasty
import org.json.JSONException
import org.json.JSONObject

class TabRewardsItens : Fragment(), RecyclerViewOnClickListenerHack {
    private var viewPontos: View? = null
    /**
     * Both request URLs append this id, so it has to be read from preferences in onCreateView
     * before either task is started.
     */
    private var id_2 = ""
    /**
     * Rebuilt by createListView on every load. onClickListener indexes it with the adapter
     * position, which works because this same list object is handed to the adapter.
     */
    private val mList = mutableListOf<RewardsItensLV>()
    private val mContext = context

    // Adapter
    private var adpRewardsItens: RewardsItensAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        id_2 = Funcoes(context).RecuperaPreferencias("id")

        //get your rootView by inflating your corresponding fragment xml
        viewPontos = inflater.inflate(R.layout.tab_rewards_itens, container, false)

        //Layout Manager
        var layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        // The list view is looked up again by id each time it is needed, here and in
        // createListView.
        viewPontos?.findViewById<SuperRecyclerView>(R.id.rewards_itens_list)?.layoutManager = layoutManager

        //Setting the Refresh Listener
        viewPontos?.findViewById<SuperRecyclerView>(R.id.rewards_itens_list)?.setRefreshListener { ProcessoRewardsItens().execute() }

        //Aciona AsyncTask
        ProcessoRewardsItens().execute()

        return viewPontos
    }

    /**
     * Runs on the UI thread from onProgressUpdate. It clears mList and creates a new adapter each
     * time, so a pull-to-refresh replaces the rows rather than adding to them.
     */
    private fun createListView(arrayCodigo: ArrayList<String>, arrayDescricao: ArrayList<String>, arrayFigura: ArrayList<String>, arrayTipo: ArrayList<String>, arrayPontos: ArrayList<String>) {
        //Limpa array local
        mList.clear()

        //Inc Array local
        for (index in 0 until minOf(minOf(arrayCodigo.size, arrayDescricao.size, arrayFigura.size), minOf(arrayTipo.size, arrayPontos.size))) {
            // The loop count is the shortest list's size, and all five lists are indexed with
            // the same position.
            val rewardsItensLV = RewardsItensLV(arrayCodigo[index], arrayDescricao[index], arrayFigura[index], arrayTipo[index], arrayPontos[index])
            mList.add(rewardsItensLV)
        }

        //Cria Adapter
        adpRewardsItens = RewardsItensAdapter(context, mList)
        // Row clicks are routed back to this fragment's onClickListener.
        adpRewardsItens?.setRecyclerViewOnClickListenerHack(this)

        //Seta Adapter
        viewPontos?.findViewById<SuperRecyclerView>(R.id.rewards_itens_list)?.adapter = adpRewardsItens
    }

    /**
     * Progress values are the five parallel lists. The Int result is not consumed, because no
     * onPostExecute is overridden, so the list reaches the UI only through publishProgress.
     */
    inner class ProcessoRewardsItens : AsyncTask<String, ArrayList<String>, Int>() {
        /**
         * Stays empty when rows load, so no toast is shown. It gets a resource message when the
         * array is empty, parsing fails or no JSON is returned.
         */
        private var msgRetorno: String? = ""
        override fun doInBackground(vararg paramss: String): Int {
            //Monta variaveis de entrada
            val link = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaListaPontosItens&id=" + id_2
            Log.e("Url Rewards Itens", link)
            var resposta_url = 1

            var arrayCodigo: ArrayList<String> = ArrayList<String>()
            var arrayDescricao: ArrayList<String> = ArrayList<String>()
            var arrayFigura: ArrayList<String> = ArrayList<String>()
            var arrayTipo: ArrayList<String> = ArrayList<String>()
            var arrayPontos: ArrayList<String> = ArrayList<String>()

            //getJasonFromUrl (Chama Web scervice)
            val json = JSONParser().getJSONFromUrl(link)

            //Try de acesso de dados
            if (json != null) {
                // A JSONException stops the loop but keeps whatever was already added. For
                // example, if row 2 lacks "Figura", codes and descriptions hold 2 entries and the
                // other lists hold 1, so createListView still builds 1 row and the failure toast
                // is shown as well.
                try {
                    //Json
                    val array = json.getJSONArray("buscaListaPontosItens")

                    //Lê Json
                    if (array.length() > 0) {
                        //Loop valores json
                        var jsonobject: JSONObject
                        for (index in 0 until array.length()) {
                            //Get json
                            jsonobject = array.getJSONObject(index)

                            arrayCodigo.add(jsonobject.getString("PIt_Codigo"))
                            arrayDescricao.add(jsonobject.getString("Descricao"))
                            arrayFigura.add(jsonobject.getString("Figura"))
                            arrayTipo.add(jsonobject.getString("Tipo"))
                            arrayPontos.add(jsonobject.getString("PIt_Ponto"))
                        }
                    } else {
                        // An empty array still publishes empty lists, which clears any rows shown
                        // before.
                        msgRetorno = context?.resources?.getString(R.string.nao_ha_registros_atualmente)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msgRetorno = context?.resources?.getString(R.string.falha_consulta)
                }
            } else {
                msgRetorno = context?.resources?.getString(R.string.falha_consulta)
            }
            //Publisdh into UI thread
            publishProgress(arrayCodigo, arrayDescricao, arrayFigura, arrayTipo, arrayPontos)
            // Always 1. It is not used by anything shown here.
            return resposta_url
        }

        /**
         * The values arrive in the order given to publishProgress: codes, descriptions, figures,
         * types, points.
         */
        override fun onProgressUpdate(vararg values: ArrayList<String>) {
            //createListView Array populado
            createListView(values[0], values[1], values[2], values[3], values[4])
            msgRetorno?.takeIf { it.isNotEmpty() }?.let { msg -> context?.let { Toasty.error(it, msg).show() } }
        }
    }

    // Click RECYCLERVIEW
    override fun onClickListener(view: View, position: Int) {
        // The position comes from the adapter and must be valid in mList.
        if (context != null) {
            Log.e("TIPO", mList[position].tipo)
            // Only the exact type "servico" selects the service wording. Any other type uses the
            // product wording.
            val msg = if (mList[position].tipo == "servico") {
                context?.resources?.getString(R.string.confirmar_resgate_msg, mList[position].descricao)
            } else {
                context?.resources?.getString(R.string.confirmar_resgate_msg_produto, mList[position].descricao)
            }
            showAlertYesNo(context!!,
                context?.resources?.getString(R.string.confirmar_resgate),
                msg,
                context?.resources?.getString(R.string.btn_sim),
                context?.resources?.getString(R.string.btn_nao),
                    false,
                { dialog ->
                    Log.e("Clicou SIm", "clicou " + mList[position].codigo)
                    // mList[position] is read when Yes is tapped, not when the dialog was opened.
                    // The fragment's current context is passed to the task.
                    ProcessoRewardsResgate(context).execute(mList[position].codigo)
                    dialog.dismiss()
                },
                { dialog ->
                    dialog.dismiss()
                }
            ).show()
        }
    }

    /**
     * This constructor's context shadows the fragment's context inside this class. All null checks
     * below refer to the value that was passed in.
     */
    inner class ProcessoRewardsResgate(private val context: Context?) : AsyncTask<String?, String?, Int>() {
        //Atributos
        var progress: MaterialDialog? = null
        override fun onPreExecute() {
            context?.let {
                // getString here is the fragment's own method, which needs the fragment to be
                // attached.
                progress = showAlertLoading(it, getString(R.string.txt_aguarde), getString(R.string.realizando_resgate), null, null, false, null, null
                )
                progress?.show()
            }
        }

        override fun doInBackground(vararg paramss: String?): Int {
            // The item code from onClickListener. It is placed into the URL unchanged.
            val pitcodigo = paramss[0]

            //Monta variaveis de entrada
            val link = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaListaPontosResgate&pitcodigo=$pitcodigo&id=" + id_2
            Log.e("Url Rewards Resgate", link)
            var resposta_url = 1
            var msgRetorno: String? = ""
            // Starts as "1". If no JSON arrives, or parsing fails before the loop ends, it stays
            // "1", which onProgressUpdate treats as failure.
            var resultado: String = resposta_url.toString()

            //getJasonFromUrl (Chama Web scervice)
            val json = JSONParser().getJSONFromUrl(link)

            //Try de acesso de dados
            if (json != null) {
                try {
                    //Json
                    val array = json.getJSONArray("result")

                    //Lê Json
                    //Loop valores json
                    var erro = ""
                    lateinit var jsonobject: JSONObject
                    // When the array has several rows, only the last row's "erro" and "resultado"
                    // survive the loop.
                    for (index in 0 until array.length()) {
                        //Get json
                        jsonobject = array.getJSONObject(index)

                        //0- Sucesso
                        erro = jsonobject.getString("erro")
                        //Descrição Resultado
                        msgRetorno = jsonobject.getString("resultado")
                    }
                    // Assigned only after the whole loop succeeds. An exception inside the loop
                    // therefore leaves resultado at "1".
                    resultado = erro
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msgRetorno = context?.resources?.getString(R.string.falha_resgate)
                }
            } else {
                msgRetorno = context?.resources?.getString(R.string.falha_resgate)
            }

            //Publisdh into UI thread
            publishProgress(resultado, msgRetorno)

            return resposta_url
        }

        /**
         * values[0] is the result code and values[1] the server message. Only "0" counts as
         * success; any other code shows the message as an error.
         */
        override fun onProgressUpdate(vararg values: String?) {
            if (context != null) {
                // Closes the loading dialog opened in onPreExecute before the outcome is shown.
                progress?.dismiss()
            }

            //Se result = Ok, mostra sucesso e atualiza pontos
            if (values[0] == "0") {
                //Mostra
                context?.let {
                    showAlertYesNo(it,
                        it.resources?.getString(R.string.resgate_sucesso),
                        values[1],
                        it.resources?.getString(android.R.string.ok),
                        null,
                        false,
                        { dialog ->
                            dialog.dismiss()
                        },
                        { dialog ->
                            dialog.dismiss()
                        }
                ).show()
                }

                //Atualiza Pontos
                if (activity != null) {
                    // The points view is looked up in the host activity, so that activity's layout
                    // must contain txtRewardsTotalPontos as a MyTextView2. The total is fetched
                    // again for the same id_2.
                    Rewards().ProcessoTotalPontos(
                        activity?.findViewById<View>(com.startapp.appbarber.R.id.txtRewardsTotalPontos) as MyTextView2
                    ).execute(id_2)
                } else {
                    Log.e("txtRewardsTotalPontos", "txtRewardsTotalPontos is null")
                }
            } else {
                // Any code other than "0", including the "1" default, shows the server or failure
                // message as an error toast.
                context?.let { Toasty.error(it, values[1] ?: "").show() }
            }
        }
    }
}
