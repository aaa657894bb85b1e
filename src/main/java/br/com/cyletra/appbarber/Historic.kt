/*
 * Shows the history screen: a toolbar titled with the upper-cased history string, the navigation
 * drawer, a ViewPager of tabs supplied by TabsHistoricAdapter, and a total-points label. onCreate
 * starts ProcessoTotalPontos with the stored user id. The task fetches the total on a background
 * thread and hands it back through publishProgress, so the label is only touched on the UI thread.
 * Back navigation returns to MenuPrincipal instead of the previous screen.
 */
package br.com.cyletra.appbarber

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import br.com.cyletra.appbarber.adapters.TabsHistoricAdapter

import com.google.android.material.tabs.TabLayout

import customfonts.MyTextView2

import org.json.JSONException
import org.json.JSONObject

class Historic : AppCompatActivity() {
    private val context: Historic = this

    var funcoes = Funcoes(context)
    var activity: Historic = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_historic)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_historic)
        setSupportActionBar(toolbar)
        setTitle("")

        var txtTitulo = findViewById<MyTextView2>(R.id.toolbar_title)
        txtTitulo.text = applicationContext.resources.getText(R.string.menu_historico).toString().toUpperCase()

        funcoes.CriaNavigationDrawer(activity, toolbar)

        val tabs = findViewById<TabLayout>(R.id.stl_tabs_rewards)
        val total = findViewById<MyTextView2>(R.id.txtRewardsTotalPontos)
        val viewPager: ViewPager = findViewById(R.id.container_rewards)
        viewPager.adapter = TabsHistoricAdapter(supportFragmentManager, context)
        tabs.setupWithViewPager(viewPager)

        ProcessoTotalPontos(total).execute(funcoes.RecuperaPreferencias("id"))
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing MenuPrincipal in the task is brought forward and
     * the activities above it are finished, rather than a new copy being stacked.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.setClass(context, MenuPrincipal::class.java)
        startActivity(intent)
    }

    inner class ProcessoTotalPontos(val txtTotal: MyTextView2) : AsyncTask<String, String, Boolean>() {

        /**
         * Reads the points total for the user id in paramss[0]. valor starts at "0" and keeps that
         * value when the response is null, the array is empty or parsing fails.
         */
        override fun doInBackground(vararg paramss: String): Boolean {
            var url: String? = null
            var valor = "0"
            val parser = JSONParser()
            var totalPontos: String

            url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaTotalPontos&id=" + paramss[0]
            Log.e("URL tot pontos", url)
            val json = parser.getJSONFromUrl(url)

            try {
                if (json != null) {
                    val jarray = json.getJSONArray("buscaTotalPontos")
                    var resultSize = jarray.length()
                    var jsonObjedata: JSONObject
                    // Each pass overwrites valor, so the last element wins: for entries with
                    // Total_Pontos "10" and then "25", the label shows "25".
                    for (i in 0 until resultSize) {
                        jsonObjedata = jarray.getJSONObject(i)
                        totalPontos = jsonObjedata.getString("Total_Pontos")
                        valor = totalPontos
                    }
                    publishProgress(valor)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            publishProgress(valor)
            return true
        }

        /**
         * Runs on the UI thread, and values[0] is the total just published.
         */
        override fun onProgressUpdate(vararg values: String?) {
            this.txtTotal.text = values[0]
        }
    }
}
