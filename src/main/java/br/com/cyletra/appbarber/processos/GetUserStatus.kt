/*
 * Looks up a user's status on the fintech host and stores the JSON "status" field in preferences
 * under CONTASTAR_STATUS. The request is authorized with the app token alone and uses the older
 * com.squareup.okhttp client. There is no callback, so the outcome is visible only through that
 * preference. A non-200 reply, an IOException or a JSONException leaves the stored value
 * unchanged.
 */
package br.com.cyletra.appbarber.processos

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import br.com.cyletra.appbarber.Funcoes
import br.com.cyletra.appbarber.getAppToken
import br.com.cyletra.appbarber.Utils

import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class GetUserStatus( private val context: Context) : AsyncTask<String, String, Int>() {

    override fun doInBackground(vararg params: String): Int {
        var client: OkHttpClient
        var request: Request
        var response: Response
        // params[0] is the client token, used directly as the last path segment of the status URL.
        val clientToken = params[0]
        val funcoes = Funcoes(context)

        try {
        val appToken = getAppToken()
        // busca o status do usuário na fintech e grava nas preferências
        val urlStatus = Utils.HOST_FINTECH_CONTASTAR + "/usuario/" + clientToken
        Log.e("url get status", urlStatus)
        client = OkHttpClient()
        request = Request.Builder()
            .addHeader("Authorization", "Bearer $appToken")
            .url(urlStatus)
            .get()
            .build()

            response = client.newCall(request).execute()
            if (response.code() == 200) {
                val resultStatus = response.body()?.string()!!
                Log.e("resultStatus", resultStatus)
                val jObjectStatus = JSONObject(resultStatus)
                // getString throws JSONException when "status" is absent; the catch below handles
                // it, so nothing is written.
                val status = jObjectStatus.getString("status")
                Log.e("Status", status)
                funcoes.GravaPreferencias("CONTASTAR_STATUS", status)
            } else {
                // Closing the body on failure releases the connection, since the body is not read
                // in this branch.
                response.body()?.close()
            }
        } catch (e: IOException) {
            Log.e("GetUserStatus", "status request failed", e)
        } catch (e: JSONException) {
            Log.e("GetUserStatus", "invalid status response", e)
        }
        return 1
    }

}
