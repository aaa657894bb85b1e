/*
 * Loads the packages available for the id stored in preferences from a web service, lists them in
 * a RecyclerView and opens a detail screen when one is tapped. onCreateView reads the id, shows a
 * loading state and starts ProcessoPacotes. That task fetches the JSON off the main thread, fills
 * eleven parallel string lists and publishes them once. onProgressUpdate passes them to
 * createListView, which builds PacotesLV rows and installs the adapter that onClickListener later
 * reads by position to fill a parcelable for PacoteItens.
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
import br.com.cyletra.appbarber.PacoteItens
import br.com.cyletra.appbarber.R
import br.com.cyletra.appbarber.Utils
import br.com.cyletra.appbarber.adapters.PacotesAdapter
import br.com.cyletra.appbarber.domain.PacotesLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack
import br.com.cyletra.appbarber.parcelables.PacoteDisponivelParcelable

import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.vlonjatg.progressactivity.ProgressLinearLayout

import org.json.JSONException

/**
 * Receives taps from PacotesAdapter through RecyclerViewOnClickListenerHack and routes them to
 * onClickListener.
 */
class TabPacotesDisponiveis : Fragment(), RecyclerViewOnClickListenerHack {
    /**
     * Stays null until createListView has built rows; onClickListener reads items from it by
     * position.
     */
    private var adapter: PacotesAdapter? = null
    private var mList: MutableList<PacotesLV> = ArrayList()
    private var progressActivity: ProgressLinearLayout? = null
    private var emptyDrawable: Drawable? = null
    private var viewPacotes: View? = null
    /**
     * Empty until onCreateView reads it, and appended unchanged to the request URL in
     * doInBackground.
     */
    private var id: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The id must be stored before the task is started below, because doInBackground reads the
        // field when it builds its URL.
        val sharedPreferences = Funcoes(context)
        id = sharedPreferences.RecuperaPreferencias("id")
        viewPacotes = inflater.inflate(R.layout.tab_pacotes_disponiveis, container, false)
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val rvPacotes = viewPacotes?.findViewById<View>(R.id.rv_pacotes) as RecyclerView?
        rvPacotes?.layoutManager = mLayoutManager

        // Used only as the icon of the empty state shown by createListView.
        emptyDrawable = IconicsDrawable(context, GoogleMaterial.Icon.gmd_redeem).colorRes(R.color.primary_color)
        // showLoading has to run before the task starts, since createListView does nothing unless
        // the layout is still in its loading state.
        progressActivity = viewPacotes?.findViewById<View>(R.id.progressActivity_pacotes_disponiveis) as ProgressLinearLayout?
        progressActivity?.showLoading()

        // A new task is started each time the view is created, so each creation triggers a fresh
        // request.
        val task = ProcessoPacotes()
        task.execute()
        return viewPacotes
    }

    /**
     * Rows are taken by index from codigo, so every other list must hold at least as many entries
     * as codigo; the task keeps them the same length.
     */
    private fun createListView(codigo: ArrayList<String>?, descricao: ArrayList<String>?, valor_venda: ArrayList<String>?,
                               valor_total: ArrayList<String>?, data_cadastro: ArrayList<String>?, observacao: ArrayList<String>?,
                               disponivel: ArrayList<String>?, expiracao: ArrayList<String>?, pagonline: ArrayList<String>?,
                               qtd_max_parcelas: ArrayList<String>?, imagem: ArrayList<String>? ) {

        if(progressActivity != null) {
            if (progressActivity!!.isLoading) {
                // Empty lists arrive when the result array is empty, when the JSON could not be
                // fetched, or when the first object failed to parse, and each case shows the empty
                // state.
                if (codigo?.size == 0) {
                    progressActivity?.showEmpty(
                        emptyDrawable,
                        "Nenhum pacote disponível",
                        "Não há nenhum pacote disponível atualmente. Verifique com seu estabelecimento para habilitar pacotes."
                    )
                } else {
                    progressActivity?.showContent()
                    mList.clear()

                    // The locals reuse the parameter names, so inside the loop each name is one
                    // row's string, not the whole list.
                    for (i in codigo!!.indices) {
                        val codigo = codigo[i]
                        val descricao = descricao!![i]
                        val valorVenda = valor_venda!![i]
                        val valorTotal = valor_total!![i]
                        val dataCadastro = data_cadastro!![i]
                        val observacao = observacao!![i]
                        val disponivel = disponivel!![i]
                        val expiracao = expiracao!![i]
                        val pagOnline = pagonline!![i]
                        val imagem = imagem!![i]
                        val qtdMaxParcelas = qtd_max_parcelas!![i]

                        // The last two arguments are imagem and then qtdMaxParcelas, an order that
                        // differs from createListView's parameter list.
                        val lv =
                            PacotesLV(codigo, descricao, valorVenda, valorTotal, dataCadastro, observacao, disponivel, expiracao, pagOnline, imagem, qtdMaxParcelas)
                        mList.add(lv)
                    }

                    // Content is already shown at this point; when the fragment is no longer
                    // attached to an activity the rows are kept but no adapter is installed.
                    if (activity == null) return

                    val adapter = PacotesAdapter(context, mList)
                    // Kept in the field so that onClickListener can look up the tapped row.
                    this.adapter = adapter
                    this.adapter?.setRecyclerViewOnClickListenerHack(this)

                    // view is the root that onCreateView returned; it is available here because
                    // onProgressUpdate runs on the main thread after onCreateView has finished.
                    val rvPacotes = view?.findViewById<View>(R.id.rv_pacotes) as RecyclerView?
                    rvPacotes?.adapter = this.adapter
                    rvPacotes?.isClickable = true
                }
            }
        }
    }

    /**
     * If no adapter has been installed yet, pacoteSelected is null and every field below is set to
     * null. Any exception thrown while building or starting the Intent is printed and ignored.
     */
    override fun onClickListener(view: View?, position: Int) {
        try {
            if(context != null) {
                val pacoteSelected = adapter?.getItem(position)

                val data = Intent()
                // Each field is copied one by one from the list row into the parcelable that
                // PacoteItens receives under the key "parcelable".
                val pacoteDisponivelParcelable = PacoteDisponivelParcelable()
                pacoteDisponivelParcelable.codigo = pacoteSelected?.codigo
                pacoteDisponivelParcelable.descricao = pacoteSelected?.descricao
                pacoteDisponivelParcelable.valor_venda = pacoteSelected?.valorVenda
                pacoteDisponivelParcelable.valor_total = pacoteSelected?.valorTotal
                pacoteDisponivelParcelable.data_cadastro = pacoteSelected?.dataCadastro
                pacoteDisponivelParcelable.observacao = pacoteSelected?.observacao
                pacoteDisponivelParcelable.disponivel = pacoteSelected?.disponivel
                pacoteDisponivelParcelable.expiracao = pacoteSelected?.expiracao
                pacoteDisponivelParcelable.pagonline = pacoteSelected?.pagOnline
                pacoteDisponivelParcelable.imagem = pacoteSelected?.imagem
                pacoteDisponivelParcelable.qtd_max_parcelas = pacoteSelected?.qtdMaxParcelas
                data.putExtra("parcelable", pacoteDisponivelParcelable)

                data.setClass(requireContext(), PacoteItens::class.java)
                startActivity(data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * AsyncTask is deprecated on recent Android versions, so the warning is suppressed for the
     * whole inner class.
     */
    @Suppress("DEPRECATION")
    inner class ProcessoPacotes : AsyncTask<String, ArrayList<String>, Int>() {
        /**
         * Filled with a string resource on an empty result or a failure; it becomes null when the
         * fragment has no context at that moment.
         */
        private var msgRetorno: String? = ""

        override fun doInBackground(vararg p0: String?): Int {
            // Only the id changes from one request to the next; the method and tipo query values
            // are fixed.
            val path = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaPacote&tipo=3&id="+id
            val codigo = ArrayList<String>()
            val descricao = ArrayList<String>()
            val valor_venda = ArrayList<String>()
            val valor_total = ArrayList<String>()
            val data_cadastro = ArrayList<String>()
            val observacao = ArrayList<String>()
            val disponivel = ArrayList<String>()
            val expiracao = ArrayList<String>()
            val pagonline = ArrayList<String>()
            val imagem = ArrayList<String>()
            val qtd_max_parcelas = ArrayList<String>()

            // A null result is handled as a failed query, which leaves all eleven lists empty.
            val json = JSONParser().getJSONFromUrl(path)

            if (json != null) {
                try {
                    val resultados = json.getJSONArray("result")

                    if (resultados.length() > 0) {
                        for (i in 0 until resultados.length()) {
                            val resultado = resultados.getJSONObject(i)
                            // getString throws JSONException when a key is missing. Lists filled
                            // earlier in that pass then keep the extra entry, except codigo.
                            codigo.add(resultado.getString("Pac_Codigo"))
                            descricao.add(resultado.getString("Pac_Descricao"))
                            valor_venda.add(resultado.getString("Pac_Vlr_Venda"))
                            valor_total.add(resultado.getString("Pac_Vlr_Total"))
                            data_cadastro.add(resultado.getString("Pac_Dat_Cadastro"))
                            observacao.add(resultado.getString("Pac_Observacao"))
                            disponivel.add(resultado.getString("Pac_Disponivel"))
                            expiracao.add(resultado.getString("Pac_Expiracao"))
                            pagonline.add(resultado.getString("Pac_Pag_Online"))
                            qtd_max_parcelas.add(resultado.getString("Pac_Qtd_Max_Parcelas"))
                            imagem.add(resultado.getString("Pac_Imagem"))
                        }
                    } else {
                        msgRetorno = context?.resources?.getString(R.string.nao_ha_registros_atualmente)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // codigo is filled first and imagem last, so a row that fails after its codigo
                    // was added leaves codigo one entry longer. For example, if the third of three
                    // rows lacks Pac_Imagem, codigo holds 3 and imagem 2, codigo is cut back to 2
                    // and two rows are shown. If Pac_Codigo itself is missing, both sizes are
                    // equal and nothing is removed.
                    if (codigo.size > imagem.size) codigo.removeAt(codigo.size - 1)
                    msgRetorno = context?.resources?.getString(R.string.falha_consulta)
                }
            } else {
                msgRetorno = context?.resources?.getString(R.string.falha_consulta)
            }

            // Results are handed to the UI thread in the order createListView expects
            publishProgress(
                codigo,
                descricao,
                valor_venda,
                valor_total,
                data_cadastro,
                observacao,
                disponivel,
                expiracao,
                pagonline,
                qtd_max_parcelas,
                imagem
            )

            // The result is always 1 and onPostExecute is not overridden, so all UI work happens
            // in onProgressUpdate.
            return 1
        }

        /**
         * Runs on the main thread; the indexes follow the publish order, so 9 is qtd_max_parcelas
         * and 10 is imagem.
         */
        override fun onProgressUpdate(vararg values: ArrayList<String>) {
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
                values[10]
            )
        }
    }
}
