/*
 * Sets up the reports screen and builds the commission report request URL from fixed values: an
 * id, a professional code, and a start and end date written into the query string. The URL is only
 * written to the log.
 */
package br.com.cyletra.appbarber

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONArray

class Relatorios: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relatorios)

        Funcoes(this)

        val id_2 = "ID_PLACEHOLDER"
        val pescodigoprofissional = "91"

        val url = Utils.HOST_URL_SSL + "/Service.php?metodo=relatorioAdministradorComissao&id=${id_2}" +
                "&tipo=7&dataini=01-01-2020+00:00&datafim=31-01-2020+00:00&pescodigoprofissional=${pescodigoprofissional}"

        Log.e("url", "url: $url")


    }

    fun requestReport(jsonObject: JSONArray){

    }
}
