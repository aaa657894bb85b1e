/*
 * Shows the loyalty program screen: a toolbar with the navigation drawer, a tab pager fed by
 * TabsRewardsAdapter, and a points total fetched in the background. onCreate starts
 * ProcessoTotalPontos with the stored id, and its result is written into txtTotal on the UI
 * thread. Each onResume passes the stored lastLogin time to Utils.sessionVerify.
 */
package br.com.cyletra.appbarber

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import br.com.cyletra.appbarber.adapters.TabsRewardsAdapter

import com.google.android.material.tabs.TabLayout

import customfonts.MyTextView2

import java.util.Calendar
import java.util.Locale

import org.json.JSONException

class Rewards : AppCompatActivity() {

    var activity = this
    private val context = this
    var funcoes = Funcoes(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rewards)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_rewards)
        setSupportActionBar(toolbar)
        title = ""

        val toolbarTitle = findViewById(R.id.toolbar_title) as MyTextView2
        val textFromMenu = this@Rewards.applicationContext.resources.getText(R.string.menu_programa_fidelidade).toString()

        toolbarTitle.text = textFromMenu.toUpperCase(Locale.getDefault())
        funcoes.CriaNavigationDrawer(this, toolbar)

        val stlTabs = findViewById(R.id.stl_tabs_rewards) as TabLayout
        val txtTotal = findViewById<MyTextView2>(R.id.txtRewardsTotalPontos)

        val container = findViewById<ViewPager>(R.id.container_rewards)
        container.adapter = TabsRewardsAdapter(supportFragmentManager, context)
        // Called after the pager adapter is set, so the tabs are built from that adapter's pages.
        stlTabs.setupWithViewPager(findViewById(R.id.container_rewards))
        val id_2 = funcoes.RecuperaPreferencias("id")
        ProcessoTotalPontos(txtTotal).execute(id_2)

    }

    /**
     * Does not call super, so back does not finish this activity. CLEAR_TOP closes the activities
     * above an existing MenuPrincipal in the task, and SINGLE_TOP reuses that instance.
     */
    override fun onBackPressed() {
        val i = Intent()
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.setClass(context, MenuPrincipal::class.java)
        startActivity(i)
    }

    override fun onResume() {
        super.onResume()

        // Any exception from reading the preference or from the session check is only printed, so
        // resuming never fails on it.
        try {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = Funcoes(context).RecuperaPreferenciasLong("lastLogin")

            Utils.sessionVerify(context, calendar)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class ProcessoTotalPontos(
            private val txtTotal: MyTextView2) : AsyncTask<String, String, Boolean>() {

        override fun doInBackground(vararg strings: String): Boolean? {

            val urlTotal = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaTotalPontos&id=" + strings[0]

            Log.e("URL tot pontos", urlTotal)

            // Shown when the request returns null or the array is empty.
            var pontos = "0"
            val jsonRetorno = JSONParser().getJSONFromUrl(urlTotal)
            if (jsonRetorno != null) {
                try {
                    val dados = jsonRetorno.getJSONArray("buscaTotalPontos")
                    // With several objects, the last Total_Pontos wins. For example, entries 10
                    // then 15 show 15.
                    for (i in 0 until dados.length()) {
                        val `object` = dados.getJSONObject(i)
                        pontos = `object`.getString("Total_Pontos")
                    }
                    publishProgress(pontos)
                } catch (e: JSONException) {
                    e.printStackTrace()

                }

            }
            // On success this call repeats the value already posted above. After a JSONException
            // it posts 0, or the last value read before the error.
            publishProgress(pontos)
            return true
        }

        override fun onProgressUpdate(vararg values: String) {
            txtTotal.text = values[0]
        }

    }
}
