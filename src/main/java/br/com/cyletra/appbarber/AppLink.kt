/*
 * Shows the "nome" query parameter of the URI that opened this activity in a text view; when the
 * activity starts without a data URI, nothing is set.
 */
package br.com.cyletra.appbarber

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AppLink : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_link)

        val data = intent.data
        if (data != null) {
            val nome = data.getQueryParameter("nome")

            Log.e("nome extra", "nome: $nome")

            findViewById<TextView>(R.id.textView2).text = nome

        }

    }



}
