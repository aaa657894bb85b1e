/*
 * Lists reward points entries, fetched from a web service, for the user id stored in preferences.
 * onCreateView reads that id, inflates the layout and gives the list a vertical layout manager. It
 * then starts ProcessoRewardsPontos right away and again on each pull-to-refresh. The task fetches
 * JSON off the main thread, copies each entry's fields into parallel string lists and publishes
 * them in a fixed order. onProgressUpdate passes them to createListView on the main thread, which
 * rebuilds mList and sets a fresh adapter. onCreateView must set id and viewPontos before any task
 * runs, because the task and createListView read them.
 */
package br.com.cyletra.appbarber.fragments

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
import br.com.cyletra.appbarber.Utils
import br.com.cyletra.appbarber.adapters.RewardsPontosAdapter
import br.com.cyletra.appbarber.domain.RewardsPontosLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TabRewardsPontos : Fragment(), RecyclerViewOnClickListenerHack {
    /**
     * Reused across loads: createListView clears and refills it, then hands it to a new adapter.
     */
    private var mList: MutableList<RewardsPontosLV> = mutableListOf()
    private var adpRewardsPontos: RewardsPontosAdapter? = null
    private var viewPontos: View? = null
    /**
     * Read from preferences in onCreateView; the background task appends it to the request URL as
     * the id parameter.
     */
    private var id: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val funcoes = Funcoes(context)
        id = funcoes.RecuperaPreferencias("id")

        viewPontos = inflater.inflate(R.layout.tab_rewards_pontos, container, false)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL

        //Define o gerenciador de layout da lista
        viewPontos!!.findViewById<SuperRecyclerView>(R.id.rewards_pontos_list)?.layoutManager = linearLayoutManager
        //Refresh nos dados
        viewPontos!!.findViewById<SuperRecyclerView>(R.id.rewards_pontos_list)?.setRefreshListener {
            // An AsyncTask instance can be executed only once, so each refresh creates a new one.
            ProcessoRewardsPontos().execute()
        }

        ProcessoRewardsPontos().execute()

        return viewPontos
    }

    /* DOWNLOAD da lista- GET */
    inner class ProcessoRewardsPontos : AsyncTask<String, ArrayList<String>, Int>() {

        override fun doInBackground(vararg params: String): Int? {

            var urlWebService: String
            urlWebService = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaListaPontos&id=" + id
            Log.e("Url Rewards Pontos", urlWebService)

            val arrayCod = ArrayList<String>()
            val arrayDes = ArrayList<String>()
            val arrayDatExp = ArrayList<String>()
            val arrayDatInicio = ArrayList<String>()
            val arrayPonto = ArrayList<String>()

            var jsonPontos: JSONObject? = null
            var jsonObjFull: JSONObject?
            var jsonArray: JSONArray?

            val jsonParser = JSONParser()
            // A null result skips parsing, so empty lists are published and the shown list is
            // emptied.
            jsonObjFull = jsonParser.getJSONFromUrl(urlWebService)



            if (jsonObjFull != null) {

                // A missing key or bad entry stops the loop but keeps what was already added; if
                // the third entry lacks UPo_Ponto, the other lists hold three items and arrayPonto
                // two, so two rows are shown.
                try {
                    //pega o vetor do nó buscaListaPontos dentro da variavel JSON objeto
                    jsonArray = jsonObjFull.getJSONArray("buscaListaPontos")
                    if (jsonArray!!.length() > 0) {
                        for (i in 0 until jsonArray.length()) {

                            jsonPontos = jsonArray.getJSONObject(i)
                            //Obtém o dado de acordo com o nome da tag/nó
                            arrayCod.add(jsonPontos.getString("Age_Codigo"))
                            arrayDes.add(jsonPontos.getString("Ser_Descricao"))
                            arrayDatExp.add(jsonPontos.getString("UPo_Dat_Expiracao"))
                            arrayDatInicio.add(jsonPontos.getString("UPo_Dat_Inicio"))
                            arrayPonto.add(jsonPontos.getString("UPo_Ponto"))
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            // Delivered to onProgressUpdate on the main thread; the argument order must match the
            // indexes read there.
            publishProgress(arrayDes, arrayDatExp, arrayDatInicio, arrayPonto)
            return 1
        }


        /**
         * values[0] to values[3] are the descriptions, expiry dates, start dates and point values,
         * in the order passed to publishProgress.
         */
        override fun onProgressUpdate(vararg values: ArrayList<String>) {
            createListView(values[0], values[1], values[2], values[3])
        }
    }

    // Preencher a lista de Pontos
    private fun createListView(descricao: ArrayList<String>, expiracao: ArrayList<String>, inicio: ArrayList<String>, valor: ArrayList<String>) {
        mList.clear()
        // The shortest of the four lists sets the row count, and all four lists are read at the
        // same index.
        for (i in 0 until minOf(descricao.size, expiracao.size, inicio.size, valor.size)) {
            val arr = RewardsPontosLV(descricao[i], 0, expiracao[i], inicio[i], valor[i])
            mList.add(arr)
        }

        // context is null once the fragment is detached, for example when the download finishes
        // after leaving the screen; mList is then filled but no adapter is set.
        if (context != null) {

            //Instancia o adaptador
            adpRewardsPontos = RewardsPontosAdapter(this.context!!, mList)

            //Seta o adaptador que vai gerenciar a Recycler
            viewPontos?.findViewById<SuperRecyclerView>(R.id.rewards_pontos_list)?.setAdapter(adpRewardsPontos)
        }
    }

    /**
     * Item clicks are ignored.
     */
    override fun onClickListener(view: View, position: Int) {}
}
