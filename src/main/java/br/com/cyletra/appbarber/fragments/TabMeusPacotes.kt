/*
 * Fetches the user's packages from the remote service and shows them in a RecyclerView inside a
 * progress layout with loading, empty and content states; tapping a row opens a detail screen.
 * onCreateView reads "id" and "pescodigo" from preferences, shows the loading state and starts
 * ProcessoMeusPacotes. That task parses the result array on a background thread into eight
 * index-aligned string lists and publishes them. On the main thread, a failure shows the error
 * message; otherwise createListView shows an empty state or builds MeusPacotesLV rows and a
 * MeusPacotesAdapter that reports taps back to onClickListener. The layout's loading flag gates
 * every state change, so only the first publish takes effect.
 */
package br.com.cyletra.appbarber.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.cyletra.appbarber.Funcoes
import br.com.cyletra.appbarber.JSONParser
import br.com.cyletra.appbarber.PacoteDetalhes
import br.com.cyletra.appbarber.R
import br.com.cyletra.appbarber.Utils
import br.com.cyletra.appbarber.adapters.MeusPacotesAdapter
import br.com.cyletra.appbarber.domain.MeusPacotesLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack
import br.com.cyletra.appbarber.parcelables.PacoteItemParcelable
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.vlonjatg.progressactivity.ProgressLinearLayout
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TabMeusPacotes : Fragment(), RecyclerViewOnClickListenerHack {
    private var viewPontos: View? = null
    private var mList: MutableList<MeusPacotesLV> = ArrayList<MeusPacotesLV>()
    private var adapter: MeusPacotesAdapter? = null
    /**
     * Both start empty and are filled from preferences in onCreateView before the task starts,
     * since doInBackground builds the URL from them.
     */
    private var id_2 = ""
    private var pescodigo = ""

    /**
     * States are switched only while isLoading is true. Whichever of onProgressUpdate or
     * createListView reaches it first decides the final state.
     */
    private var progressActivityMeusPacotes: ProgressLinearLayout? = null
    /**
     * The same icon is used for both the failure empty state and the no-packages empty state.
     */
    private var emptyDrawable: Drawable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mFuncoes = Funcoes(context)

        id_2 = mFuncoes.RecuperaPreferencias("id")
        pescodigo = mFuncoes.RecuperaPreferencias("pescodigo")

        viewPontos = inflater.inflate(R.layout.tab_meuspacotes, container, false)

        // use a linear layout manager -RecyclerView-
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        (viewPontos!!.findViewById(R.id.rv_meus_pacotes) as RecyclerView?)?.setLayoutManager(
            mLayoutManager
        )

        //Progress View
        emptyDrawable = IconicsDrawable(context, GoogleMaterial.Icon.gmd_redeem)
            .colorRes(R.color.primary_color)

        progressActivityMeusPacotes = viewPontos!!.findViewById(R.id.progressActivityMeusPacotes)
        // Shown before the task starts so that the loading gate in onProgressUpdate and
        // createListView is open when results arrive.
        progressActivityMeusPacotes?.showLoading()

        // Started only here, once per view creation. A later publish would be ignored by the
        // loading gate anyway.
        ProcessoMeusPacotes().execute()

        return viewPontos
    }

    // AsyncTask - MeusPacotes
    inner class ProcessoMeusPacotes() : AsyncTask<String?, ArrayList<String>, Int>() {
        /**
         * Set by doInBackground before publishProgress is called, and read in onProgressUpdate.
         */
        private var msgRetorno: String? = ""
        /**
         * True only when the response is null or cannot be parsed. An empty array leaves it false
         * and goes through createListView's empty branch instead.
         */
        private var falha = false

        override fun onProgressUpdate(vararg values: ArrayList<String>) {
            //Here is the View where the results
            if (falha) {
                if (progressActivityMeusPacotes?.isLoading == true) {
                    progressActivityMeusPacotes?.showEmpty(emptyDrawable, msgRetorno, "")
                }
            } else {
                // The values indices follow the publishProgress argument order, which matches
                // createListView's parameter order.
                createListView(
                    values[0], values[1], values[2], values[3],
                    values[4], values[5], values[6], values[7]
                )
            }
        }

        /**
         * Always publishes, even after a failure. A null response or a parse error shows the
         * failure message, so the screen leaves loading.
         */
        override fun doInBackground(vararg params: String?): Int {
            //Here does the query
            val url: String =
                (Utils.HOST_URL_SSL
                        + "/Service.php?metodo=buscaPacotePessoa&tipo=6&id=" + id_2 + "&pescodigo=" + pescodigo)

            // Eight parallel lists, one per JSON field. On the success path, each loop pass adds
            // once to every list, keeping them the same length.
            val a_PacCodigo: ArrayList<String> = ArrayList<String>()
            val a_PPaCodigo: ArrayList<String> = ArrayList<String>()
            val a_PacDescricao: ArrayList<String> = ArrayList<String>()
            val a_PPaQtdUsada: ArrayList<String> = ArrayList<String>()
            val a_PPaQtdSessao: ArrayList<String> = ArrayList<String>()
            val a_PPaDatCadastro: ArrayList<String> = ArrayList<String>()
            val a_PPaDatExpiracao: ArrayList<String> = ArrayList<String>()
            val a_PPaPagOnline: ArrayList<String> = ArrayList<String>()

            val jsonParser: JSONParser = JSONParser()
            val jsonPacotes: JSONObject? = jsonParser.getJSONFromUrl(url)

            if (jsonPacotes != null) {
                try {
                    val ja_pacotes: JSONArray = jsonPacotes.getJSONArray("result")
                    if (ja_pacotes.length() > 0) {
                        for (i in 0 until ja_pacotes.length()) {
                            val jo_pacotes = ja_pacotes.getJSONObject(i)

                            //Add
                            a_PacCodigo.add(jo_pacotes.getString("Pac_Codigo"))
                            // Reads and adds are interleaved here, so a missing key can leave
                            // earlier lists one entry longer. That path sets falha, so
                            // createListView never receives uneven lists.
                            a_PPaCodigo.add(jo_pacotes.getString("PPa_Codigo"))
                            a_PacDescricao.add(jo_pacotes.getString("Pac_Descricao"))
                            a_PPaQtdUsada.add(jo_pacotes.getString("PPa_Qtd_Usada"))
                            a_PPaQtdSessao.add(jo_pacotes.getString("PPa_Qtd_Sessao"))
                            a_PPaDatCadastro.add(jo_pacotes.getString("PPa_Dat_Cadastro"))
                            a_PPaDatExpiracao.add(jo_pacotes.getString("PPa_Expiracao"))
                            a_PPaPagOnline.add(jo_pacotes.getString("PPa_Pag_Online"))
                        }
                    } else {
                        // With an empty array this message is set, but falha stays false.
                        // onProgressUpdate then calls createListView, which shows its own fixed
                        // no-packages text instead of this message.
                        msgRetorno =
                            context?.getResources()?.getString(R.string.nao_ha_registros_atualmente)

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    falha = true
                    msgRetorno =
                        context?.getResources()?.getString(R.string.falha_consulta)

                }
            } else {
                falha = true
                msgRetorno =
                    context?.getResources()?.getString(R.string.falha_consulta)

            }

            publishProgress(
                a_PacCodigo,
                a_PPaCodigo,
                a_PacDescricao,
                a_PPaQtdUsada,
                a_PPaQtdSessao,
                a_PPaDatCadastro,
                a_PPaDatExpiracao,
                a_PPaPagOnline
            )

            return 1
        }
    }

    //Method where are created and associated list objects with the XML file
    private fun createListView(
        a_PacCodigo: ArrayList<String>,
        a_PPaCodigo: ArrayList<String>,
        a_PacDescricao: ArrayList<String>,
        a_PPaQtdUsada: ArrayList<String>,
        a_PPaQtdSessao: ArrayList<String>,
        a_PPaDatCadastro: ArrayList<String>,
        a_PPaDatExpiracao: ArrayList<String>,
        a_PPaPagOnline: ArrayList<String>
    ) {

        // Does nothing once the layout has left loading. Example: an empty result array yields
        // eight empty lists; size 0 selects the fixed empty state.
        if (progressActivityMeusPacotes?.isLoading == true) {
            if (a_PacCodigo.size == 0) {
                progressActivityMeusPacotes?.showEmpty(
                    emptyDrawable, "Nenhum pacote adquirido",
                    "Você não possui nenhum pacote adquirido atualmente."
                )
            } else {
                progressActivityMeusPacotes?.showContent()

                //Validations / Refresh
                mList.clear()

                //Listview Construction
                for (i in a_PPaPagOnline.indices) {
                    // The loop iterates over the PagOnline list's indices. All eight lists are
                    // equal length on this path, so any of them would give the same count.
                    val str_pac_codigo: String = a_PacCodigo[i]
                    val str_ppa_codigo: String = a_PPaCodigo[i]
                    val str_pac_descricao: String = a_PacDescricao[i]
                    val str_ppa_qtd_usada: String = a_PPaQtdUsada[i]
                    val str_ppa_qtd_sessao: String = a_PPaQtdSessao[i]
                    val str_ppa_dat_cadastro: String = a_PPaDatCadastro[i]
                    val str_ppa_dat_expiracao: String = a_PPaDatExpiracao[i]
                    // The constructor call below takes the PPa code before the Pac code, the
                    // reverse of the list order, with a blank third argument.
                    val str_ppa_pag_online: String = a_PPaPagOnline[i]

                    //Object Definition
                    val mMeusPacotesLV: MeusPacotesLV = MeusPacotesLV(
                        str_ppa_codigo, str_pac_codigo,
                        "", str_pac_descricao, str_ppa_qtd_usada,
                        str_ppa_qtd_sessao, str_ppa_dat_cadastro,
                        str_ppa_dat_expiracao, str_ppa_pag_online
                    )

                    //Add in List
                    this.mList.add(mMeusPacotesLV)
                }
                // A fresh adapter is built per load over the shared mList. Registering this
                // fragment as its click listener routes row taps to onClickListener with the row
                // position.
                adapter = MeusPacotesAdapter(activity, context, mList)

                //Implementation of listener Items HACK
                adapter!!.setRecyclerViewOnClickListenerHack(this)

                (viewPontos!!.findViewById(R.id.rv_meus_pacotes) as RecyclerView?)?.setAdapter(
                    adapter
                )

                (viewPontos!!.findViewById(R.id.rv_meus_pacotes) as RecyclerView?)?.setClickable(
                    true
                )
            }
        }
    }

    /**
     * Copies six fields of the tapped row into a PacoteItemParcelable and starts PacoteDetalhes
     * with it under the "parcelable" extra. Nothing happens while the fragment is detached.
     */
    override fun onClickListener(view: View?, position: Int) {
        if (context != null) {
            // Despite its name, this holds the row item. If the adapter field is unset, it is null
            // and every parcelable field below is set to null.
            val adapter: MeusPacotesLV? = adapter?.getItem(position)

            //Event Click
            val `is`: Intent = Intent()
            val PacoteItemParcelable: PacoteItemParcelable = PacoteItemParcelable()

            PacoteItemParcelable.codigo = adapter?.ppacodigo
            PacoteItemParcelable.datacadastro = adapter?.dataCadastro
            PacoteItemParcelable.dataexp = adapter?.dataExpiracao
            PacoteItemParcelable.descricao = adapter?.descricao
            PacoteItemParcelable.qtdusada = adapter?.qtdusada
            PacoteItemParcelable.qtdsessao = adapter?.qtdsessao

            // context was checked non-null above on the same thread, so the !! holds here.
            `is`.setClass(context!!, PacoteDetalhes::class.java)
            `is`.putExtra("parcelable", PacoteItemParcelable)

            startActivity(`is`)
        }
    }
}
