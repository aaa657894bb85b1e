/*
 * Help screen made of cards that open links, other screens or a share sheet. onCreate first reads
 * stored preferences to decide which optional cards are visible. Profile type "3" shows the
 * divulgação card, and also the web admin card when "gestor" is "1". Other profiles show the
 * payment card only when parameter "93" is "1" and the stored status is not "BLOQUEADO". onCreate
 * then sets up the toolbar and every card's click listener. Going back always returns to
 * MenuPrincipal, and each resume passes the stored last-login time to Utils.sessionVerify.
 */
package br.com.cyletra.appbarber

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import br.com.cyletra.appbarber.processos.ProcessoInsereLog
import customfonts.MyTextView2
import java.util.Calendar

class Ajuda : AppCompatActivity() {

    private val context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ajuda)

        val funcoes = Funcoes(context, this)

        val tbAjuda: Toolbar = findViewById(R.id.tbAjuda)
        val include:TextView = findViewById(com.startapp.appbarber.R.id.toolbar_title)

        val tipoperfil = funcoes.RecuperaPreferencias("tipoperfil")
        // For this profile the payment card's visibility is never set, so it stays as the layout
        // declares it.
        if(tipoperfil == "3"){
            val divulgacao = findViewById<CardView>(R.id.card_ajuda_divulgação)
            divulgacao.visibility = View.VISIBLE

            val gestor = funcoes.RecuperaPreferencias("gestor")
            if(gestor == "1") {
                val contaEmpresa = findViewById<CardView>(R.id.card_webadmin)
                contaEmpresa.visibility = View.VISIBLE
                findViewById<CardView>(R.id.card_webadmin).setOnClickListener {
                    val id = funcoes.RecuperaPreferencias("id")
                    val pescodigoempresa = funcoes.RecuperaPreferencias("pescodigoempresa")

                    // The value sent as h is the MD5 of Utils.TOKEN_LOGIN_HASH joined with the MD5
                    // of the stored "ususenha" value, so the password itself does not appear in
                    // the URL.
                    val senha = funcoes.MD5(funcoes.RecuperaPreferencias("ususenha"))
                    val hashUrl = funcoes.MD5(Utils.TOKEN_LOGIN_HASH + senha)

                    val url = "https://admin.salonsystem.example/php/authmobile.php?" +
                            "id=$id&" +
                            "h=$hashUrl&" +
                            "p=$pescodigoempresa"
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(i)
                }
            }
        }else{

            val CONTASTAR_STATUS = "CONTASTAR_STATUS"
            val contastaAdmin = buscaParametro(context, "93")
            val contastaUS = funcoes.RecuperaPreferencias(CONTASTAR_STATUS)

            // Both conditions must hold; for example, admin "1" with status "BLOQUEADO" hides the
            // card.
            if(contastaAdmin == "1" && contastaUS != "BLOQUEADO") {
                val contaEmpresa = findViewById<CardView>(R.id.card_ajuda_formas_pagamento)
                contaEmpresa.visibility = View.VISIBLE
            } else {
                val contaEmpresa = findViewById<CardView>(R.id.card_ajuda_formas_pagamento)
                contaEmpresa.visibility = View.GONE
            }
        }

        include.text = getString(R.string.menuAjuda)
        setSupportActionBar(tbAjuda)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        if (Build.VERSION.SDK_INT >= 19) {
            tbAjuda.setPadding(0, funcoes.statusBarHeight, 0, 0)
        }
        findViewById<CardView>(R.id.card_ajuda_termo).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(Utils.URL_TERMO_USO))
            startActivity(i)

        }
        findViewById<CardView>(R.id.card_ajuda_sobre).setOnClickListener {
            try {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(Utils.URL_SITE))
                startActivity(i)
            }catch (e: ActivityNotFoundException){
                e.printStackTrace()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        findViewById<CardView>(R.id.card_ajuda_avaliar).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName))
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        // Registered for every profile, but the card is made visible only for profile type "3".
        findViewById<CardView>(R.id.card_ajuda_divulgação).setOnClickListener {
            val i = Intent(context, DivulgacaoActivity::class.java)
            startActivity(i)
        }
        findViewById<CardView>(R.id.card_ajuda_formas_pagamento).setOnClickListener {
            val intent = Intent(context, CreditCardsActivity::class.java)
            startActivity(intent)
        }

        findViewById<CardView>(R.id.card_ajuda_compartilhar).setOnClickListener {
            val texto = context.getString(R.string.texto_compartilhar, funcoes.RecuperaPreferencias("empresa"))
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, texto)
            }
            context.startActivity(Intent.createChooser(sendIntent, context.resources.getString(R.string.compartilhar)))
            // Logged right after the chooser is started, whether or not the user actually shares.
            ProcessoInsereLog(context).execute("Compatilhou Link", "5")
        }

        try {
            val textoVersion = context.resources.getString(R.string.version) + ": 2.8.5"
            findViewById<MyTextView2>(R.id.txtVersion).text = textoVersion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home consumes the event and returns true; other items go to the superclass.
        val voltar = if(item.itemId == android.R.id.home){
            onBackPressed()
            true
        }else{
            super.onOptionsItemSelected(item)
        }
        return voltar
    }

    /**
     * Does not call super, so back never simply finishes this screen. CLEAR_TOP with SINGLE_TOP
     * brings an existing MenuPrincipal forward and finishes the activities above it instead of
     * creating a new one.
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
            val cal = Calendar.getInstance()
            // The stored value is in epoch milliseconds; any exception from reading it or from
            // sessionVerify is printed and otherwise ignored.
            cal.timeInMillis = Funcoes(context).RecuperaPreferenciasLong("lastLogin")
            Utils.sessionVerify(context, cal)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
