/*
 * Fetches the person's parameters from BuscaParametroPessoav2 using the stored "id" preference. It
 * saves the "result" array, as JSON text, in the "parametros" preference. It runs in the
 * background and returns nothing useful to the caller.
 */
package br.com.cyletra.appbarber

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import org.json.JSONException

class ProcessoBuscaParametroPessoa(private val context: Context) :
    AsyncTask<String, String, Boolean>() {

    private val funcoes: Funcoes = Funcoes(context)

    override fun doInBackground(vararg params: String?): Boolean? {
        var parametros: String

        val id = funcoes.RecuperaPreferencias("id")
        var url = Utils.API_APP + "BuscaParametroPessoav2"

        url += "?api_key=" + Utils.API_KEY
        url += "&id=" + id
        url += "&tipo=1"

        // Registra só o endereço base, sem a chave da API
        Log.e("Url Parametro", url.substringBefore("?"))

        val jsonObject = JSONParser().getJSONFromUrl(url)
        try {
            // A null response and a missing "result" key both leave an empty string, which still
            // overwrites any previously saved parameters.
            parametros = ""
            if (jsonObject != null) {
                val dataJsonArr = jsonObject.getJSONArray("result")
                parametros = dataJsonArr.toString()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            parametros = ""
        }
        funcoes.GravaPreferencias("parametros", parametros)
        return true
    }
}
