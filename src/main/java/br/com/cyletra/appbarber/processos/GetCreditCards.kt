/*
 * Fetches a client's credit cards from the fintech host on a background thread and hands the raw
 * response body to the callback. doInBackground first gets an app token, exchanges it with the
 * client token for a user token, and sends a GET authorized with that user token. The body is kept
 * only on HTTP 200; any other status, an IOException or an empty client id leaves the result as an
 * empty string. The result goes out through publishProgress, so the callback runs on the UI
 * thread.
 */
package br.com.cyletra.appbarber.processos

import android.os.AsyncTask
import android.util.Log

import br.com.cyletra.appbarber.getAppToken
import br.com.cyletra.appbarber.getUserToken
import br.com.cyletra.appbarber.Utils
import br.com.cyletra.appbarber.interfaces.CallbackInterface

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class GetCreditCards(callback: CallbackInterface) : AsyncTask<String, String, Int>() {
    val mCallback: CallbackInterface = callback

    override fun doInBackground(vararg params: String): Int {
        var client: OkHttpClient
        var request: Request
        var response: Response
        // The first two params are required, because indexing past the array throws; the third is
        // optional.
        val clientToken = params[0]
        val clientId = params[1]
        // Only exactly "1" selects principal=true. For example "0", "true" or an absent third
        // param all query principal=false.
        var principal = "0"
        if (params.size > 2) {
            principal = params[2]
        }

        var result = ""
        // With an empty client id no request is made, and the callback still receives "".
        if (clientId != "") {
            try {
            val appToken = getAppToken()
            val userToken = getUserToken(appToken, clientToken)
            // busca os cartões de crédito do cliente
            val urlCard: String
            if (principal == "1") {
                urlCard = Utils.HOST_FINTECH_CONTASTAR + "/clientes/" + clientId + "/cartoes-credito?principal=true"
            } else {
                urlCard = Utils.HOST_FINTECH_CONTASTAR + "/clientes/" + clientId +
                        "/cartoes-credito?principal=false"
            }
            Log.e("url credit cards",urlCard)
            client = OkHttpClient()
            request = Request.Builder()
                    .addHeader("Authorization", "Bearer $userToken")
                    .url(urlCard)
                    .get()
                    .build()

                response = client.newCall(request).execute()
                if (response.code() == 200) {
                    result = response.body()?.string()!!
                    Log.e("result", "resposta recebida")
                } else {
                    Log.e("response","Falha ao buscar: Código ${response.code()}")
                    response.close()
                }
            } catch (e: IOException) {
                Log.e("response", "Falha ao buscar: ${e.message}")
            }
        }
        // The callback gets "" both when nothing was requested and when the request failed, so
        // callers cannot tell these apart.
        publishProgress(result)
        return 1
    }

    override fun onProgressUpdate(vararg progress: String?) {
        mCallback.callback(progress[0])
    }
}
