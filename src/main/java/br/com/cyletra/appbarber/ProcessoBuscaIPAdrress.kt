/*
 * Fetches the public IP address as text in the background and passes it to the callback through
 * onProgressUpdate, which runs on the UI thread.
 */
package br.com.cyletra.appbarber

import android.os.AsyncTask

import br.com.cyletra.appbarber.interfaces.CallbackInterface

class ProcessoBuscaIPAdrress(callback: CallbackInterface) : AsyncTask<String, String, Boolean>() {

    val mCallback: CallbackInterface

    init {
        mCallback = callback
    }

    override fun doInBackground(vararg params: String?): Boolean? {
        val jFunc = JSONParser()
        val ip = jFunc.getTextFromUrl("https://checkip.amazonaws.com/")

        // When the fetch returns null, the callback is never called.
        if (ip != null) {
            publishProgress(ip.toString())
        }
        return true
    }

    override fun onProgressUpdate(vararg values: String?) {
        mCallback.callback(values[0])
    }
}
