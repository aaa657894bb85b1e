/*
 * Lists the signed-in person's addresses. onCreate puts the progress layout into its loading state
 * and starts a ProcessoBuscaEnderecos task with the stored "id"; the task's background step fills
 * the shared mList from the server's JSON. The task then publishes progress so that the UI thread
 * either shows an error with a retry or calls createListView. createListView picks the empty state
 * or binds an AddressAdapter over mList. The "+" menu item opens AddressMapActivity for a result,
 * and taps on rows come back here through RecyclerViewOnClickListenerHack.
 */
package br.com.cyletra.appbarber

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.cyletra.appbarber.adapters.AddressAdapter
import br.com.cyletra.appbarber.domain.AddressLV
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.vlonjatg.progressactivity.ProgressLinearLayout
import customfonts.MyTextView2
import org.json.JSONException

class AddressActivity : AppCompatActivity(), RecyclerViewOnClickListenerHack {

    private var adapter: AddressAdapter? = null
    /**
     * Filled on the background thread by ProcessoBuscaEnderecos and handed by reference to
     * AddressAdapter, so the adapter shows whatever this list holds.
     */
    private var mList= mutableListOf<br.com.cyletra.appbarber.domain.AddressLV>()
    private val context = this
    private val activity = this
    private var funcoes = Funcoes(this)
    /**
     * Request code passed with the AddressMapActivity launch so that a result for it can be told
     * apart.
     */
    private val INTENT_NOVO_ADDRESS: Int = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_address)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        findViewById<MyTextView2>(R.id.toolbar_title).text =
            context.resources.getString(R.string.endereco).uppercase()

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_address)?.layoutManager = linearLayoutManager

        // Loading must be shown before the task starts, because createListView only changes the
        // view while the layout is still in its loading state.
        findViewById<ProgressLinearLayout>(R.id.progressActivity_address).showLoading()

        // On API 19 and above, moves the toolbar content down by the height of the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            toolbar.setPadding(0, funcoes.statusBarHeight, 0, 0)
        }

        val processoBuscaEnderecos = ProcessoBuscaEnderecos()
        val id = funcoes.RecuperaPreferencias("id")
        processoBuscaEnderecos.execute(id)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_address, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> onBackPressed()
            R.id.item_novo_address -> {
                val intent = Intent()
                intent.setClass(context, AddressMapActivity::class.java)
                startActivityForResult(intent, INTENT_NOVO_ADDRESS)
            }
        }
        // Both branches fall through to the superclass, so the value returned is whatever it
        // reports rather than a fixed true.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Acts only while the layout is loading, so a second call does not rebind the list once
     * content or the empty state is already shown.
     */
    private fun createListView() {
        if (findViewById<ProgressLinearLayout>(R.id.progressActivity_address) != null && findViewById<ProgressLinearLayout>(R.id.progressActivity_address).isLoading) {
            // The list is also empty when the request returned null JSON, because that path leaves
            // falhaLeitura false and the list cleared.
            if (mList.isEmpty()) {
                val icon: Drawable = IconicsDrawable(context, GoogleMaterial.Icon.gmd_home).colorRes(R.color.primary_color)
                findViewById<ProgressLinearLayout>(R.id.progressActivity_address)?.showEmpty(
                    icon,
                    "Não há nenhum endereço cadastrado.",
                    "Clique no botão + na barra superior para adicionar um endereço."
                )
            } else {
                findViewById<ProgressLinearLayout>(R.id.progressActivity_address)?.showContent()
                adapter = AddressAdapter(activity, context, mList)
                adapter!!.setRecyclerViewOnClickListenerHack(this)
                findViewById<RecyclerView>(R.id.rv_address)?.adapter = adapter
                findViewById<RecyclerView>(R.id.rv_address)?.isClickable = true
            }
        }
    }

    override fun onClickListener(view: View, position: Int) {
        // position indexes mList directly, matching the order the adapter was given.
        Log.e("Item Selecionado", "ITEM: ${mList[position].descricao}")
    }

    /**
     * No values are published; publishProgress() only moves work onto the UI thread once parsing
     * is over, and the Int result is never read.
     */
    inner class ProcessoBuscaEnderecos : AsyncTask<String,ArrayList<AddressLV>?, Int>(){
        /**
         * A per-instance flag, so each retry starts with a new task whose flag is false.
         */
        private var falhaLeitura = false

        override fun doInBackground(vararg params: String?): Int {
            val url = "${Utils.API_APP}buscaPessoaEndereco?&api_key=${Utils.API_KEY}&tipo=1&id=${params[0]}"
            Log.e("urlBuscaEndereco", "" + url)
            // Cleared first so that a retry does not append a second copy of the earlier results.
            mList.clear()
            val getsetup = JSONParser()
            val json = getsetup.getJSONFromUrl(url)
            if (json != null){
                try {
                    val resultado = json.getJSONArray("result")
                    // Each element of "result" becomes one AddressLV in array order; for example,
                    // a three-element array yields mList entries 0, 1 and 2. Every field is read
                    // with getString, so a missing key throws JSONException.
                    if (resultado.length() > 0){
                        for (loop in 0 until resultado.length()) {
                            val objResult = resultado.getJSONObject(loop)
                            val pEnCodigo = objResult.getString("PEnCodigo")
                            val descricao = objResult.getString("Descricao")
                            val endereco = objResult.getString("Endereco")
                            val numero = objResult.getString("Numero")
                            val complemento = objResult.getString("Complemento")
                            val bairro = objResult.getString("Bairro")
                            val cep = objResult.getString("CEP")
                            val cidCodigo = objResult.getString("CidCodigo")
                            val cidade = objResult.getString("Cidade")
                            val cidadeEstado = objResult.getString("CidadeEstado")
                            val latitude = objResult.getString("Latitude")
                            val longitude = objResult.getString("Longitude")
                            val principal = objResult.getString("Principal")
                            val pEnPrincipal = objResult.getString("PEn_Principal")
                            val estCodigo = objResult.getString("Est_Codigo")
                            val tPECodigo = objResult.getString("TPE_Codigo")
                            //CARREGA A LISTA
                            mList.add(
                                AddressLV(pEnCodigo, descricao, endereco, numero, complemento, bairro, cep,
                                    cidCodigo, cidade, cidadeEstado, latitude, longitude, principal,
                                    pEnPrincipal, estCodigo, tPECodigo
                                )
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A parse failure part way through drops the rows already added, so the UI
                    // never shows a partial list.
                    mList.clear()
                    falhaLeitura = true
                }
            }
            // Called with no arguments, so onProgressUpdate receives an empty values array and
            // relies only on falhaLeitura and mList.
            publishProgress()
            return 1
        }

        override fun onProgressUpdate(vararg values: ArrayList<AddressLV>?) {
            if (falhaLeitura) {
                val icon: Drawable = IconicsDrawable(context, GoogleMaterial.Icon.gmd_error).colorRes(R.color.primary_color)
                findViewById<ProgressLinearLayout>(R.id.progressActivity_address)?.showError(
                    icon,
                    "Erro ao carregar endereços.",
                    "Não foi possível ler os endereços recebidos.",
                    getString(R.string.tentar_novamente),
                    View.OnClickListener {
                        findViewById<ProgressLinearLayout>(R.id.progressActivity_address)?.showLoading()
                        // An AsyncTask instance can be executed only once, so the retry creates a
                        // new task and reads the id again.
                        ProcessoBuscaEnderecos().execute(funcoes.RecuperaPreferencias("id"))
                    }
                )
                return
            }
            createListView()
        }


    }
}
