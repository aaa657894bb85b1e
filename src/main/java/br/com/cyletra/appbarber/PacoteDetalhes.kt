/*
 * Shows the details of one package passed in through the intent, then loads its usage history from
 * the web service and lists it. onCreate copies the parcelable's fields into the activity, fills
 * the header texts and the usage progress bar, shows the loading state and starts
 * ProcessoPacoteDetalhes. That task downloads and parses the JSON off the main thread into
 * thirteen parallel string lists, and publishes them in one batch. The lists then arrive on the UI
 * thread in createListView, which turns the rows into PacoteDetalhesLV items for the RecyclerView,
 * or shows the empty state when there are none.
 */
package br.com.cyletra.appbarber

import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.cyletra.appbarber.adapters.PacotesDetalhesAdapter
import br.com.cyletra.appbarber.domain.PacoteDetalhesLV
import br.com.cyletra.appbarber.parcelables.PacoteItemParcelable

import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.vlonjatg.progressactivity.ProgressLinearLayout

import customfonts.MyProgressBar
import customfonts.MyTextView2

import org.json.JSONException

class PacoteDetalhes : AppCompatActivity() {
    val context = this
    private var ppacodigo: String? = ""
    private var datacadastro: String? = ""
    private var dataexp: String? = ""
    private var descricao: String? = ""
    private var qtdusada: String? = ""
    private var qtdsessao: String? = ""
    private var id = ""
    /**
     * Holds the rows the adapter shows; it is cleared and refilled in place each time
     * createListView builds the list.
     */
    private val mList: MutableList<PacoteDetalhesLV> = ArrayList()
    private var adapter: PacotesDetalhesAdapter? = null
    private var emptyDrawable: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pacote_detalhes)

        val funcoes = Funcoes(context)

        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        if (findViewById<RecyclerView>(R.id.rv_pacote_detalhes) != null) {
            findViewById<RecyclerView>(R.id.rv_pacote_detalhes).layoutManager = mLayoutManager
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar_pacote_detalhes)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //Ajustes para API superior ao KitKAT (19)
        if (Build.VERSION.SDK_INT >= 19) {
            // The toolbar is padded down by the status bar height so its content is not drawn
            // under the status bar.
            val statusBarHeight = funcoes.statusBarHeight
            toolbar.setPadding(0, statusBarHeight, 0, 0)
        }

        // This must come before the task starts, because createListView only fills the list while
        // the layout is still in the loading state.
        findViewById<ProgressLinearLayout>(R.id.progressActivity_pacote_detalhes).showLoading()

        emptyDrawable = IconicsDrawable(this, GoogleMaterial.Icon.gmd_redeem).colorRes(R.color.primary_color)

        title = ""

        // Both id and ppacodigo go into the request URL that the background task builds, so they
        // must be set before execute() at the end of onCreate.
        id = funcoes.RecuperaPreferencias("id")

        val bundleExtras = intent.extras
        if (bundleExtras != null) {
            val parcelable = bundleExtras.getParcelable<PacoteItemParcelable>("parcelable")
            ppacodigo = parcelable?.codigo
            descricao = parcelable?.descricao
            datacadastro = parcelable?.datacadastro
            dataexp = parcelable?.dataexp
            qtdsessao = parcelable?.qtdsessao
            qtdusada = parcelable?.qtdusada
        }

        findViewById<MyTextView2>(R.id.txtPacoteDetalhesDescricao).text = descricao
        findViewById<MyTextView2>(R.id.txtPacoteDetalhesDataContratacao).text = "${context.resources.getString(R.string.data_contratacao)}: $datacadastro"

        // Only an empty string hides the expiry line; any other value is shown after the label.
        if (dataexp == "") {
            findViewById<MyTextView2>(R.id.txtPacoteDetalhesDataExpiracao).visibility = View.GONE
        } else {
            findViewById<MyTextView2>(R.id.txtPacoteDetalhesDataExpiracao).visibility = View.VISIBLE
            findViewById<MyTextView2>(R.id.txtPacoteDetalhesDataExpiracao).text = "${context.resources.getString(R.string.data_expiracao)}: $dataexp"
        }

        // Gives the share of sessions used as a whole percent, with integer division truncating: 3
        // used of 10 gives 300 / 10 = 30, and 1 of 3 gives 33. Both fields must hold numeric
        // strings supplied by the parcelable, and qtdsessao must be nonzero.
        val progress = (qtdusada!!.toInt() * 100) / qtdsessao!!.toInt()
        findViewById<MyProgressBar>(R.id.txtPacoteDetalhesProgressBar).progress = progress

        findViewById<MyTextView2>(R.id.txtPacoteDetalhesQtdUsada).text = context.resources.getString(
                R.string.txtQuantidadeUso,
                qtdusada,
                qtdsessao
        )

        ProcessoPacoteDetalhes().execute()
    }

    private fun createListView(
            ppdCodigo: ArrayList<String>,
            comCodigo: ArrayList<String>,
            ppaCodigo: ArrayList<String>,
            citquantidade: ArrayList<String>,
            citvalor: ArrayList<String>,
            citvalorunitario: ArrayList<String>,
            ptequantidade: ArrayList<String>,
            ptevalor: ArrayList<String>,
            dataCadastro: ArrayList<String>,
            servico: ArrayList<String>,
            produto: ArrayList<String>,
            tipo: ArrayList<String>,
            profissional: ArrayList<String>
    ) {
        // The isLoading check means the list is built only once per loading state; a later call
        // while content or the empty view is showing does nothing.
        if (findViewById<ProgressLinearLayout>(R.id.progressActivity_pacote_detalhes) != null) {
            if (findViewById<ProgressLinearLayout>(R.id.progressActivity_pacote_detalhes).isLoading) {
                // This test uses ppdCodigo while the loop uses ppaCodigo, so it relies on every
                // list having the same length. The background task keeps that true even after a
                // parse error.
                if (ppdCodigo.size == 0) {
                    findViewById<ProgressLinearLayout>(R.id.progressActivity_pacote_detalhes)?.showEmpty(
                            emptyDrawable,
                            "Nenhuma utilização",
                            "Não há nenhuma utilização deste pacote atualmente."
                    )
                } else {
                    findViewById<ProgressLinearLayout>(R.id.progressActivity_pacote_detalhes)?.showContent()

                    mList.clear()

                    for (i in ppaCodigo.indices) {
                        // The constructor takes its arguments in a different order from this
                        // method's parameters, with ppaCodigo before comCodigo and ptequantidade
                        // and ptevalor last. Any change to either signature has to keep them
                        // matched by position.
                        val item = PacoteDetalhesLV(
                                ppdCodigo[i],
                                ppaCodigo[i],
                                comCodigo[i],
                                dataCadastro[i],
                                citquantidade[i],
                                citvalor[i],
                                citvalorunitario[i],
                                servico[i],
                                produto[i],
                                tipo[i],
                                profissional[i],
                                ptequantidade[i],
                                ptevalor[i]
                        )

                        mList.add(item)
                    }

                    // A new adapter is built over the same mList on each fill, rather than
                    // notifying an existing one.
                    adapter = PacotesDetalhesAdapter(context, mList)

                    if (findViewById<RecyclerView>(R.id.rv_pacote_detalhes) != null) {
                        findViewById<RecyclerView>(R.id.rv_pacote_detalhes).adapter = adapter
                    }

                    if (findViewById<RecyclerView>(R.id.rv_pacote_detalhes) != null) {
                        findViewById<RecyclerView>(R.id.rv_pacote_detalhes).isClickable = true
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * This is an inner class so it can read the activity's id and ppacodigo and call
     * createListView. Its progress type is ArrayList<String>, so all thirteen lists can be sent
     * through a single publishProgress call.
     */
    inner class ProcessoPacoteDetalhes : AsyncTask<String, ArrayList<String>, Int>() {
        private var msgRetorno = ""

        override fun doInBackground(vararg param: String): Int? {
            val UrlServicoWebService =
                    "${Utils.HOST_URL_SSL}/Service.php?metodo=buscaPacotePessoaDetalhes&id=$id&ppacodigo=$ppacodigo"
            Log.e("Url PacoteDetalhes", UrlServicoWebService)
            val ppdCodigo = ArrayList<String?>()
            val comCodigo = ArrayList<String?>()
            val ppaCodigo = ArrayList<String?>()
            val citquantidade = ArrayList<String?>()
            val citvalor = ArrayList<String?>()
            val citvalorunitario = ArrayList<String?>()
            val ptequantidade = ArrayList<String?>()
            val ptevalor = ArrayList<String?>()
            val dataCadastro = ArrayList<String?>()
            val servico = ArrayList<String?>()
            val produto = ArrayList<String?>()
            val tipo = ArrayList<String?>()
            val profissional = ArrayList<String?>()

            val jp = JSONParser()

            val jsonObject = jp.getJSONFromUrl(UrlServicoWebService)

            if (jsonObject != null) {
                try {
                    val jsonArray = jsonObject.getJSONArray("result")
                    // An empty result array leaves every list empty, so createListView shows the
                    // empty state.
                    if (jsonArray.length() <= 0) {
                        msgRetorno = getString(R.string.nao_ha_registros_atualmente)
                    } else {
                        // Each row adds one string to each list, in the same order every time.
                        // Index i in every list therefore refers to the same row, and profissional
                        // is always the last list to grow.
                        for (i in 0 until jsonArray.length()) {
                            val jsonResult = jsonArray.getJSONObject(i)

                            ppdCodigo.add(jsonResult.getString("PPD_Codigo"))
                            comCodigo.add(jsonResult.getString("Com_Codigo"))
                            ppaCodigo.add(jsonResult.getString("PPa_Codigo"))
                            citquantidade.add(jsonResult.getString("CIt_Quantidade"))
                            citvalor.add(jsonResult.getString("CIt_Valor"))
                            citvalorunitario.add((jsonResult.getString("CIt_Vlr_Unitario")))
                            ptequantidade.add(jsonResult.getString("PTe_Quantidade"))
                            ptevalor.add(jsonResult.getString("PTe_Valor"))
                            dataCadastro.add(jsonResult.getString("PPD_Dat_Cadastro"))
                            servico.add(jsonResult.getString("Ser_Descricao"))
                            produto.add(jsonResult.getString("Pro_Descricao"))
                            tipo.add(jsonResult.getString("Tipo"))
                            profissional.add(jsonResult.getString("Pes_Nome"))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Drops the entries of a row that was read only partway, so all lists keep the same length.
                    listOf(ppdCodigo, comCodigo, ppaCodigo, citquantidade, citvalor, citvalorunitario,
                            ptequantidade, ptevalor, dataCadastro, servico, produto, tipo).forEach {
                        // profissional is left out of the list and used as the reference because
                        // it is added last, so its size equals the number of complete rows. For
                        // example, if row 3 fails at CIt_Valor, the first four lists hold 3
                        // entries and profissional holds 2, so those four each drop one.
                        if (it.size > profissional.size) it.removeAt(it.size - 1)
                    }
                    msgRetorno = getString(R.string.falha_consulta)
                }
            } else {
                msgRetorno = getString(R.string.falha_consulta)
            }

            // The cast is unchecked and only silences the compiler warning. It holds because every
            // element was added from getString, which returns a non-null String.
            @Suppress("UNCHECKED_CAST")
            publishProgress(
                    ppdCodigo as ArrayList<String>?,
                    comCodigo as ArrayList<String>?,
                    ppaCodigo as ArrayList<String>?,
                    citquantidade as ArrayList<String>?,
                    citvalor as ArrayList<String>?,
                    citvalorunitario as ArrayList<String>?,
                    ptequantidade as ArrayList<String>?,
                    ptevalor as ArrayList<String>?,
                    dataCadastro as ArrayList<String>?,
                    servico as ArrayList<String>?,
                    produto as ArrayList<String>?,
                    tipo as ArrayList<String>?,
                    profissional as ArrayList<String>?
            )

            return 1
        }

        /**
         * AsyncTask runs this on the UI thread, so createListView can touch views. The values must
         * arrive in the same positions as the publishProgress arguments above.
         */
        override fun onProgressUpdate(vararg values: ArrayList<String>) {
            createListView(
                    values[0], //ppdCodigo
                    values[1], //comCodigo
                    values[2], //ppaCodigo
                    values[3], //citquantidade
                    values[4], //citvalor
                    values[5], //citvalorunitario
                    values[6], //ptequantidade
                    values[7], //ptevalor
                    values[8], //dataCadastro
                    values[9], //servico
                    values[10],  //produto
                    values[11], //tipo
                    values[12] //profissional

            )
        }
    }
}
