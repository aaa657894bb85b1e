/*
 * Loads a list of reward items from a web service into a pull-to-refresh list and, when one is
 * tapped and confirmed, asks the service to redeem it. onCreateView reads the stored id into id_2
 * and starts ProcessoRewardsItens. That task fetches JSON in the background and publishes five
 * parallel string lists. Its onProgressUpdate, on the main thread, hands them to createListView,
 * which rebuilds mList and the adapter. A tap opens a yes/no dialog, and Yes starts
 * ProcessoRewardsResgate with the item's code; both tasks build their URLs from id_2.
 */
package br.com.cyletra.appbarber.fragments

import android.content.Context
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

import android.os.AsyncTask

class TabHistoricAgendamentos : Fragment(), RecyclerViewOnClickListenerHack {

    private var adpRewardsItens: RewardsItensAdapter? = null
    private var viewPontos: View? = null
    private var id_2 = ""
    /**
     * Backing list for the adapter; the position passed to onClickListener indexes into it.
     */
    private var mList: MutableList<RewardsItensLV> = ArrayList()
    private val mContext: Context? = context

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val funcoes = Funcoes(context)
        // Set before either task starts, because both tasks read id_2 when they build their
        // request URL.
        id_2 = funcoes.RecuperaPreferencias("id")

        val view = inflater.inflate(R.layout.tab_rewards_itens, container, false)
        viewPontos = view

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        view?.findViewById<SuperRecyclerView>(R.id.rewards_itens_list)?.layoutManager =
            linearLayoutManager
        // Each pull starts a new task, and the list is rebuilt from scratch when that task
        // publishes.
        view?.findViewById<SuperRecyclerView>(R.id.rewards_itens_list)?.setRefreshListener { ProcessoRewardsItens().execute() }

        ProcessoRewardsItens().execute()
        return view
    }

    /**
     * Builds one item per index across the five lists and sizes the loop by Descricao.
     * doInBackground fills all five lists together, so they have equal length; three fetched items
     * give positions 0 to 2. Empty lists produce an empty adapter, which clears whatever was shown
     * before. A new adapter is created on every call, so the click listener is attached again each
     * time.
     */
    private fun createListView(
        Pit_Codigo: ArrayList<String>,
        Descricao: ArrayList<String>,
        Figura: ArrayList<String>,
        Tipo: ArrayList<String>,
        PIt_Ponto: ArrayList<String>
    ) {
        // Clearing first keeps a refresh from appending duplicates to the previous items.
        mList.clear()

        var id = 0
        val tam = Descricao.count()
        while (id < tam) {

            val itemList = RewardsItensLV(
                Pit_Codigo[id],
                Descricao[id],
                Figura[id],
                Tipo[id],
                PIt_Ponto[id]
            )
            mList.add(itemList)

            id++
        }

        adpRewardsItens = RewardsItensAdapter(
            context,
            mList
        )
        // Routes taps on list rows to onClickListener in this fragment.
        adpRewardsItens!!.setRecyclerViewOnClickListenerHack(this)
        viewPontos?.findViewById<SuperRecyclerView>(R.id.rewards_itens_list)?.adapter =
            adpRewardsItens

    }

    @Suppress("DEPRECATION")
    override fun onClickListener(view: View?, position: Int) {
        // Without a context the fragment is detached and the tap is ignored.
        if (context != null) {
            // Runs only when the user confirms. It sends the tapped item's codigo to the
            // redemption task and then closes the dialog.
            val positivo: (MaterialDialog) -> Unit = { dialog ->
                Log.e("Clicou SIm", "clicou " + mList[position].codigo)
                ProcessoRewardsResgate(context).execute(mList[position].codigo)
                dialog.dismiss()
            }

            // The confirmation message is built from the confirmar_resgate_msg string with the
            // item's descricao filled in.
            showAlertYesNo(
                context!!,
                context?.resources?.getString(R.string.confirmar_resgate),
                context?.resources?.getString(
                    R.string.confirmar_resgate_msg, mList[position].descricao),
                context?.resources?.getString(R.string.btn_sim),
                context?.resources?.getString(R.string.btn_nao),
                false,
                positivo, { dialog ->
                    dialog.dismiss()
                }).show()
        }
    }


    @Suppress("DEPRECATION")
    internal inner class ProcessoRewardsItens : AsyncTask<String, ArrayList<String>, Int>() {

        private var msgRetorno: String? = ""

        /**
         * Each field is read with getString, which throws JSONException on a missing key. All five
         * values of an entry are read before any is added, so the lists stay equal in length even
         * when a later entry fails.
         */
        override fun doInBackground(vararg strings: String): Int? {

            val url =
                Utils.HOST_URL_SSL + "/Service.php?metodo=buscaListaPontosItens&id=" + id_2
            Log.e("Url Rewards Itens", url)

            val PitCodigoList = ArrayList<String>()
            val DescricaoList = ArrayList<String>()
            val FiguraList = ArrayList<String>()
            val TipoList = ArrayList<String>()
            val PItPontoList = ArrayList<String>()

            val jsonParser = JSONParser()
            val objJson = jsonParser.getJSONFromUrl(url)

            if (objJson != null) {

                try {

                    val objJsonArray = objJson.getJSONArray("buscaListaPontosItens")

                    // An empty array leaves all lists empty, so the list on screen is cleared.
                    if (objJsonArray.length() > 0 ) {

                        for (i in 0 until objJsonArray.length()) {

                            val objJsonListagem = objJsonArray.getJSONObject(i)

                                val pitCodigo = objJsonListagem.getString("PIt_Codigo")
                                val descricao = objJsonListagem.getString("Descricao")
                                val figura = objJsonListagem.getString("Figura")
                                val tipo = objJsonListagem.getString("Tipo")
                                val pitPonto = objJsonListagem.getString("PIt_Ponto")
                                PitCodigoList.add(pitCodigo)
                                DescricaoList.add(descricao)
                                FiguraList.add(figura)
                                TipoList.add(tipo)
                                PItPontoList.add(pitPonto)

                        }

                    } else {
                       msgRetorno = context?.resources?.getString(R.string.nao_ha_registros_atualmente)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    msgRetorno = context?.resources?.getString(R.string.falha_consulta)
                }

            } else {
                msgRetorno = context?.resources?.getString(R.string.falha_consulta)
            }
            // Runs in every case, including failure, so the UI always receives five lists.
            // publishProgress hands them to onProgressUpdate on the main thread.
            publishProgress(
                PitCodigoList,
                DescricaoList,
                FiguraList,
                TipoList,
                PItPontoList
            )

            return 1

        }

        override fun onProgressUpdate(vararg values: ArrayList<String>) {
            // The argument order matches the publishProgress call: codes, descriptions, images,
            // types, points.
            createListView(values[0], values[1], values[2], values[3], values[4])

        }

    }


    @Suppress("DEPRECATION")
    inner class ProcessoRewardsResgate(private val mContext: Context?) :
        AsyncTask<String, String, Int>() {

        var progress: MaterialDialog? = null

        /**
         * Shows a non-dismissing loading dialog before the request, but only when a context was
         * passed in.
         */
        override fun onPreExecute() {

            if (mContext != null) {
                progress = showAlertLoading(
                    mContext,
                    getString(R.string.txt_aguarde),
                    getString(R.string.realizando_resgate),
                    null,
                    null,
                    false,
                    null,
                    null
                )
                progress?.show()
            }

        }

        override fun doInBackground(vararg strings: String): Int? {

            val pitCodigo = strings[0]

            // pitCodigo is the code of the tapped item, and id_2 is the id read from preferences.
            val url =
                Utils.HOST_URL_SSL + "/Service.php?metodo=buscaListaPontosResgate&pitcodigo=" + pitCodigo + "&id=" + id_2
            Log.e("Url Rewards Resgate", url)


            var msgRetorno: String? = ""
            // Stays "1" when the response is null or cannot be parsed. onProgressUpdate treats
            // only "0" as success, so these cases show falha_resgate. An empty result array
            // turns it into "".
            var erro = "1"
            val jsonParser = JSONParser()
            val objJson = jsonParser.getJSONFromUrl(url)

            if (objJson != null) {

                try {

                    val objJsonArray = objJson.getJSONArray("result")

                    // erro only takes the server value once the whole array has been read
                    var erroLido = ""
                    // When the array has several entries, the last one wins. Entries with erro "1"
                    // and then "0" leave erroLido "0" and the second entry's resultado as the
                    // message.
                    for (i in 0 until objJsonArray.length()) {

                        val objJsonListagem = objJsonArray.getJSONObject(i)

                        erroLido = objJsonListagem.getString("erro")
                        msgRetorno = objJsonListagem.getString("resultado")

                    }
                    erro = erroLido

                } catch (e: JSONException) {
                    e.printStackTrace()
                    msgRetorno = mContext?.resources?.getString(R.string.falha_resgate)
                }

            } else {
                msgRetorno = mContext?.resources?.getString(R.string.falha_resgate)
            }

            // values[0] carries the error flag and values[1] the message shown to the user.
            publishProgress(erro, msgRetorno)

            return 1

        }

        override fun onProgressUpdate(vararg values: String) {

            if (mContext != null) {
                // The loading dialog is closed before either result is shown.
                progress?.dismiss()

            }
            // Only the success path shows a dialog and reloads the points total; a failure shows
            // its message. The loading dialog is dismissed in every case.
            if (values[0] == "0") {

                if (mContext != null) {
                    showAlertYesNo(
                        mContext,
                        mContext.resources?.getString(R.string.resgate_sucesso),
                        values[1], mContext.resources?.getString(android.R.string.ok), null,
                        false,
                        { dialog ->
                            dialog.dismiss()
                        },
                        { dialog ->
                            dialog.dismiss()
                        }).show()

                }
                if (activity != null) {
                    // Looks up the total-points text view in the hosting activity and reloads it
                    // for the same id_2 after a successful redemption.
                    Rewards().ProcessoTotalPontos(activity?.findViewById<View>(com.startapp.appbarber.R.id.txtRewardsTotalPontos) as MyTextView2)
                        .execute(id_2)

                } else {
                    Log.e("txtRewardsTotalPontos", "txtRewardsTotalPontos is null")
                }
            } else {
                // A non-zero flag from the server shows the server's resultado. A null or
                // unparsable response shows falha_resgate instead.
                mContext?.let { Toasty.error(it, values[1]).show() }
            }
        }
    }

}
