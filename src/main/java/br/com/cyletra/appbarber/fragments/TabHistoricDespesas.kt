/*
 * Loads a list of entries from the buscaListaPontos service method and shows it in a
 * pull-to-refresh list. onCreateView reads the stored "id", inflates the layout and starts
 * ProcessoRewardsPontos. The task fetches and parses the JSON on a background thread, splits each
 * entry into parallel string lists and hands them through publishProgress to the main thread.
 * There createListView turns them into RewardsPontosLV rows and installs a new
 * RewardsPontosAdapter. The fragment's mList is shared by every run and cleared first, so a
 * refresh replaces the rows instead of appending to them.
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
import br.com.cyletra.appbarber.Funcoes
import br.com.cyletra.appbarber.JSONParser
import br.com.cyletra.appbarber.R
import br.com.cyletra.appbarber.Utils
import br.com.cyletra.appbarber.adapters.RewardsPontosAdapter
import br.com.cyletra.appbarber.domain.RewardsPontosLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.json.JSONException
import org.json.JSONObject

class TabHistoricDespesas : Fragment(), RecyclerViewOnClickListenerHack {
    private var viewPontos: View? = null
    /**
     * Backs the adapter. createListView clears and refills it on each load, so it holds only the
     * latest response.
     */
    private var mList: MutableList<RewardsPontosLV> = ArrayList()
    private var adpRewardsPontos: RewardsPontosAdapter? = null
    /**
     * Read from preferences in onCreateView before any task starts, because doInBackground appends
     * it to the query string.
     */
    private var id_2: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        id_2 = Funcoes(context).RecuperaPreferencias("id")

        viewPontos = inflater.inflate(R.layout.tab_rewards_pontos, container, false)

        // use a linear layout manager -SuperRecyclerView-
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        viewPontos!!.findViewById<SuperRecyclerView>(R.id.rewards_pontos_list)
            ?.setLayoutManager(mLayoutManager)

        // listener refresh list -SuperRecyclerView-
        viewPontos!!.findViewById<SuperRecyclerView>(R.id.rewards_pontos_list)?.setRefreshListener(
            { ProcessoRewardsPontos(context).execute() })

        // The same task runs here on first display and from the refresh listener above. Each run
        // refills mList and sets a fresh adapter.
        ProcessoRewardsPontos(context).execute()

        return viewPontos
    }

    // AsyncTask - RewardsPontos
    inner class ProcessoRewardsPontos : AsyncTask<String, ArrayList<String>, Int> {
        private val context: Context?

        constructor( context: Context?) {
            this.context = context
        }

        /**
         * Runs off the main thread. A null response leaves the lists empty, and a JSONException
         * leaves them holding the rows read so far. Either way they are still published, so the
         * screen shows an empty or partial list rather than an error state.
         */
        override fun doInBackground(vararg paramss: String): Int {
            //Here does the query
            val url =
                Utils.HOST_URL_SSL + "/Service.php?metodo=buscaListaPontos&id=" + id_2

            Log.e("Url Rewards Pontos", url)

            // One list per JSON field, kept index-aligned: entry i of each list belongs to the
            // same JSON object.
            val a_AgeCodigo: ArrayList<String> = ArrayList<String>()
            val a_SerDescricao: ArrayList<String> = ArrayList<String>()
            val a_UpoDatExpiracao: ArrayList<String> = ArrayList<String>()
            val a_UpoDatInicio: ArrayList<String> = ArrayList<String>()
            val a_UpoPonto: ArrayList<String> = ArrayList<String>()

            val jsonParser = JSONParser()
            val jsonRewards: JSONObject? = jsonParser.getJSONFromUrl(url)

            if (jsonRewards != null) {
                try {

                    val ja_rewards = jsonRewards.getJSONArray("buscaListaPontos")
                    if (ja_rewards.length() > 0) {

                        for (i in 0 until ja_rewards.length()) {
                            val jo_rewards: JSONObject = ja_rewards.getJSONObject(i)

                            //Add
                            val s_AgeCodigo = jo_rewards.getString("Age_Codigo")
                            val s_SerDescricao = jo_rewards.getString("Ser_Descricao")
                            val s_UpoDatExpiracao = jo_rewards.getString("UPo_Dat_Expiracao")
                            val s_UpoDatInicio = jo_rewards.getString("UPo_Dat_Inicio")
                            val s_UpoPonto = jo_rewards.getString("UPo_Ponto")
                            // All five fields are read before any list is appended. A missing key
                            // therefore throws before row i is added anywhere, and the lists stay
                            // the same length.
                            a_AgeCodigo.add(s_AgeCodigo)
                            a_SerDescricao.add(s_SerDescricao)
                            a_UpoDatExpiracao.add(s_UpoDatExpiracao)
                            a_UpoDatInicio.add(s_UpoDatInicio)
                            a_UpoPonto.add(s_UpoPonto)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // publishProgress delivers these lists to onProgressUpdate on the main thread. This
            // argument order fixes the values[0] to values[3] indices used there.
            publishProgress(
                a_SerDescricao,
                a_UpoDatExpiracao,
                a_UpoDatInicio,
                a_UpoPonto
            )

            return 1
        }

        /**
         * Runs on the main thread, so views can be touched here. values arrive in the order
         * publishProgress passed them: description, expiry, start date, points.
         */
        override fun onProgressUpdate(vararg values: ArrayList<String>) {

            //Here is the View where the results
            createListView(values[0], values[1], values[2], values[3])
        }
    }

    //Method where are created and associated list objects with the XML file
    private fun createListView(
        a_SerDescricao: ArrayList<String>,
        a_UpoDatExpiracao: ArrayList<String>,
        a_UpoDatInicio: ArrayList<String>,
        a_UpoPonto: ArrayList<String>
    ) {
        //Validations / Refresh
        mList.clear()

        //Listview Construction
        for (i in a_SerDescricao.indices) {
            // Indexes all four lists by the description list's indices. This relies on the lists
            // being equal length, which the read-then-add order in doInBackground keeps.
            val str_ser_descricao: String = a_SerDescricao[i]
            val str_upo_dat_expiracao: String = a_UpoDatExpiracao[i]
            val str_upo_dat_geracao: String = a_UpoDatInicio[i]
            val str_upo_ponto: String = a_UpoPonto[i]

            //Object Definition
            val mRewardsPontosLV: RewardsPontosLV = RewardsPontosLV(
                str_ser_descricao, 0, str_upo_dat_expiracao, str_upo_dat_geracao, str_upo_ponto
            )

            //Add in List
            this.mList.add(mRewardsPontosLV)
        }

        // When the fragment is no longer attached, context is null. mList is still refilled, but
        // no adapter is set.
        if (context != null) {
            this.adpRewardsPontos = RewardsPontosAdapter(context, mList)

            viewPontos?.findViewById<SuperRecyclerView>(R.id.rewards_pontos_list)
                ?.setAdapter(adpRewardsPontos)

        }
    }

    override fun onClickListener(view: View?, position: Int) {

    }
}
