/*
 * Builds the main dashboard screen: a toolbar with a profile picture loaded from a saved
 * preference, an optional navigation drawer opened by an icon button, and a bottom navigation bar
 * whose items each start another activity. The Funcoes helper is created during field
 * initialization with this activity. onCreate then uses it both to build the drawer and to read
 * the stored image URL, and all wiring happens once there.
 */
package br.com.cyletra.appbarber

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.materialdrawer.Drawer

class Dashboard : AppCompatActivity() {

    private val context: Dashboard = this
    private var funcoes: Funcoes = Funcoes(context)
    private var drawer: Drawer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_dashboard)
        toolbar.elevation = 50f

        // The drawer is built without a toolbar, so the custom icon button is the only way to open
        // it. Its click listener is attached only when a drawer comes back.
        drawer = funcoes.CriaNavigationDrawer(this, null)
        if (drawer != null) {
            val drawerButton = findViewById<ImageView>(R.id.material_icon_button)
            drawerButton.setOnClickListener {
                drawer!!.openDrawer()
            }
        }

        // A missing or empty imagemCliente preference becomes the fixed URL below, so Uri.parse
        // always gets a non-empty string.
        var urlFoto: String? = funcoes.RecuperaPreferencias("imagemCliente")
        if(urlFoto == null) urlFoto = ""
        if (urlFoto == "") urlFoto = "http://about:blank"

        findViewById<SimpleDraweeView>(R.id.img_perfil_toolbar).setImageURI(Uri.parse(urlFoto), context)

        title = ""

        findViewById<SimpleDraweeView>(R.id.img_perfil_toolbar).setOnClickListener {
            val mIntent = Intent()
            mIntent.setClass(context, PerfilGeral::class.java)
            startActivity(mIntent)
        }

        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_minha_agenda -> {
                    startActivity(Intent().setClass(context, Commission::class.java))
                }
                R.id.menu_noticias -> {
                    startActivity(Intent().setClass(context, Comandas::class.java))
                }
                R.id.menu_perfil -> {
                    startActivity(Intent().setClass(context, PerfilGeral::class.java))
                }
                R.id.menu_solicitacoes -> {
                    startActivity(Intent().setClass(context, Solicitacoes::class.java))
                }
            }
            // Returning false tells BottomNavigationView not to mark the tapped item as selected,
            // so each tap only launches its activity.
            false
        }
    }
}
