/*
 * Holds a package passed in under the "parcelable" extra and copies its codigo, descricao and
 * pagonline into fields. Beyond that, it only sets the layout and an empty-titled action bar with
 * an up arrow.
 */
package br.com.cyletra.appbarber

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.cyletra.appbarber.parcelables.PacoteDisponivelParcelable

class BuyPackage : AppCompatActivity() {
    var paccodigo: String? = ""
    var descricao: String? = ""
    var pagonline: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_package)

        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        setTitle("")

        var extra: Bundle? = getIntent().getExtras()
        if (extra != null) {
            // Each field becomes null when the parcelable is missing from the extras.
            val parcelable = extra.getParcelable<PacoteDisponivelParcelable>("parcelable")
            paccodigo = parcelable?.codigo
            descricao = parcelable?.descricao
            pagonline = parcelable?.pagonline
        }
    }
}
