/*
 * Hosts the packages screen: a toolbar showing the upper-cased menu title, the navigation drawer,
 * and a ViewPager of TabsPacotesAdapter pages linked to a TabLayout. Back navigation returns to
 * MenuPrincipal, and each resume checks the session against the stored last-login time.
 */
package br.com.cyletra.appbarber

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import br.com.cyletra.appbarber.adapters.TabsPacotesAdapter

import com.google.android.material.tabs.TabLayout

import customfonts.MyTextView2

import java.util.Calendar
import java.util.Locale

class Pacotes : AppCompatActivity() {
    private val context = this
    /**
     * This is built at field initialization with the activity itself as context, before onCreate
     * runs.
     */
    var funcoes = Funcoes(context)
    var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pacotes)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_pacotes)
        setSupportActionBar(toolbar)

        title = ""

        val title: MyTextView2 = findViewById(R.id.toolbar_title)
        title.text = applicationContext.resources.getText(R.string.menu_pacotes).toString().uppercase(Locale.getDefault())

        funcoes.CriaNavigationDrawer(this, toolbar)

        val tabLayout = findViewById<View>(R.id.stl_tabs_pacotes) as TabLayout

        findViewById<ViewPager>(R.id.container_pacotes).adapter = TabsPacotesAdapter(supportFragmentManager, context)

        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.container_pacotes))

        id = funcoes.RecuperaPreferencias("id")

    }

    /**
     * super is not called. With CLEAR_TOP, an existing MenuPrincipal in the task is brought
     * forward and the activities above it, this one included, are removed. SINGLE_TOP reuses that
     * instance instead of creating a new one.
     */
    override fun onBackPressed() {
        val intent = Intent()

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        intent.setClass(context, MenuPrincipal::class.java)

        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        try {
            val lastDateConnected= Calendar.getInstance()
            // The last login is stored as epoch milliseconds under "lastLogin". Any exception from
            // reading it or from the session check is printed, and the resume goes on.
            lastDateConnected.timeInMillis= funcoes.RecuperaPreferenciasLong("lastLogin")
            Utils.sessionVerify(context, lastDateConnected)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

}
