/*
 * Asks the backend about the association between a service and a professional, and shows an alert
 * when the reply's "erro" code is "2". The JSON "result" array is read in the background, and its
 * "erro" and "resultado" values reach the UI thread through publishProgress. The method always
 * returns true.
 */
package br.com.cyletra.appbarber.processos

import android.app.Activity
import android.os.AsyncTask
import android.util.Log

import br.com.cyletra.appbarber.JSONParser
import br.com.cyletra.appbarber.R
import br.com.cyletra.appbarber.showAlertYesNo
import br.com.cyletra.appbarber.Utils

import org.json.JSONException

class ProcessoBuscaAssociacaoServicoProfissional(private val activity: Activity?) : AsyncTask<String, String, Boolean>() {
 override fun doInBackground(vararg params: String): Boolean {
  // Only spaces in the first two params are escaped, so "corte masculino" becomes
  // "corte%20masculino"; params[2] is appended unescaped.
  var url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionalServico&sercodigo="+
          params[0].replace(" ","%20") + "&profcodigo="+params[1].replace(" ","%20") +
   "&id=" + params[2]
  Log.e("Url ServicoProf", url)
  val mParse = JSONParser()
  var json = mParse.getJSONFromUrl(url)
  var tipo:String?=null
  var  msg:String?=null
  if (json != null) {
   try {

    val jArray = json.getJSONArray("result")
    // Each pass overwrites tipo and msg, so only the last entry counts; an empty array leaves both
    // null.
    for (i in 0 until jArray.length()) {
     val jObject = jArray.getJSONObject(i)
     tipo = jObject.getString("erro")
     msg = jObject.getString("resultado")
    }
   } catch (e: JSONException) {
    e.printStackTrace()
   }
  }
  publishProgress(tipo, msg)
  return true
 }

 override fun onProgressUpdate(vararg progress: String?) {
  // A null code, caused by no JSON or a parse failure, and any code other than "2" show nothing.
  if (progress[0] != null) {
   if (progress[0] == "2") {
    try {
     if (activity != null) {
      showAlertYesNo(
       activity,
       activity.resources.getString(R.string.title_associacao_servico_profissional),
       activity.resources.getString(R.string.message_associacao_servico_profissional),
       "OK",
       null,
       false,
       null,
       null
      ).show()
     }
    } catch (e: Exception) {
     e.printStackTrace()
    }
   }
  }
 }
}
