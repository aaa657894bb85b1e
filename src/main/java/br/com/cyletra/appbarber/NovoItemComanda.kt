/*
 * Hosts the screen for adding an item to a comanda: it sets up the toolbar and a tabbed ViewPager.
 * The comanda code comes from the launching intent's extras and is handed to
 * TabsNovoItemComandaAdapter, which supplies the pages and, through setupWithViewPager, the tab
 * titles.
 */
package br.com.cyletra.appbarber

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import br.com.cyletra.appbarber.adapters.TabsNovoItemComandaAdapter
import com.google.android.material.tabs.TabLayout

class NovoItemComanda : AppCompatActivity() {

    private val context = this@NovoItemComanda
    private var id_2: String? = null
    private var comCodigo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_novo_item_comanda)

        val funcoes = Funcoes(context, this@NovoItemComanda)

        setSupportActionBar(findViewById(R.id.tbNovoItemComanda))
        title = ""
        // The toolbar title TextView is looked up through com.startapp.appbarber.R, not this
        // package's R, and shows menuNovoItem.
        val back = findViewById<View>(com.startapp.appbarber.R.id.toolbar_title) as TextView
        back.text = context.resources.getString(R.string.menuNovoItem)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Pads the toolbar top by the status bar height so it does not sit under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusbarheight = funcoes.getStatusBarHeight()
            val toolBar = findViewById<Toolbar>(R.id.tbNovoItemComanda)
            toolBar.setPadding(0, statusbarheight, 0, 0)
        }

        id_2 = funcoes.RecuperaPreferencias("id")

        val tabLayout = findViewById<TabLayout>(R.id.stl_tabs_novo_item)
        val intent = intent.extras
        // Without extras, comCodigo stays null and is passed to the adapter as null.
        if (intent != null) {
            comCodigo = intent.getString("comCodigo")
        }
        val sectionsPagerAdapter = TabsNovoItemComandaAdapter(supportFragmentManager, context, comCodigo)
        findViewById<ViewPager>(R.id.container_novoitem).adapter = sectionsPagerAdapter

        // Runs after the adapter is set, so the tabs are built from that adapter's pages.
        tabLayout.setupWithViewPager(findViewById(R.id.container_novoitem))
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
