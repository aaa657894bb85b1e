/*
 * Checks a four-digit confirmation code, typed into four single-character fields, against the
 * server; on success it plays an animation that then opens Login. The activity is the one
 * TextWatcher for all four fields, and once each field holds one character their text is joined
 * and verifyCode starts ProcessoValidaCode. The task shows a loading dialog, queries the
 * validation endpoint off the UI thread, and returns the server's error flag and message through
 * publishProgress, where a "0" flag calls codeConfirmed.
 */
package br.com.cyletra.appbarber

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.lottie.LottieAnimationView
import com.yinglan.keyboard.HideUtil
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_confirm_code.*
import org.json.JSONException
import java.net.URLEncoder

class ConfirmCode : AppCompatActivity(), TextWatcher {

    private val context = this
    var email: String ?= ""
    /**
     * Starts at 1 but is overwritten whenever extras exist, and getInt returns 0 for a missing
     * key, which gives the e-mail wording.
     */
    var type: Int? = 1
    var pescodigo: String? = ""
    var celular: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_code)

        // The same watcher serves all four fields, so afterTextChanged reads the field lengths
        // directly instead of knowing which field changed.
        editTextone.addTextChangedListener(this)
        editTexttwo.addTextChangedListener(this)
        editTextthree.addTextChangedListener(this)
        editTextfour.addTextChangedListener(this)

        val extras = intent.extras
        if (extras != null) {
           email = extras?.getString("email")
           celular = extras?.getString("celular")
           type = extras?.getInt("type")
           pescodigo = extras?.getString("pescodigo")

        }

        // Only 2 picks the SMS wording with the phone number; any other value, including 0 or
        // null, names the e-mail.
        if (type == 2){
            txtMensagemCodigoSMS.setText("Por favor insira o código de confirmação enviado para o número "+celular+".")
        }else{
            txtMensagemCodigoSMS.setText("Por favor insira o código de confirmação enviado para e-mail "+email+".")
        }


        val anim = findViewById(R.id.animation_success) as LottieAnimationView
        // Registered in onCreate, before codeConfirmed can call playAnimation, so the end of the
        // success animation is what navigates to Login.
        anim.addAnimatorListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator?) {
                Log.e("Animation:", "start")
            }

            override fun onAnimationEnd(animation: Animator?) {
                Log.e("Animation:", "end")
                try {
                    val intent = Intent()
                    intent?.setClass(context,Login::class.java)
                    startActivity(intent)
                }catch (ez: Exception){
                    ez.toString()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                Log.e("Animation:", "cancel")
            }

            override fun onAnimationRepeat(animation: Animator?) {
                Log.e("Animation:", "repeat")
            }

        })
    }

    // Moves focus between the four code digits and verifies once all are filled
    override fun afterTextChanged(editable: Editable?) {
        // The forward checks run in order, so focus lands after the last filled field: with one
        // and two filled, focus goes to two and then to three.
        if (editable?.length == 1){
            if (editTextone.length()==1) {
                editTexttwo.requestFocus()
            }
            if (editTexttwo.length()==1) {
                editTextthree.requestFocus()
            }
            if (editTextthree.length()==1) {
                editTextfour.requestFocus()
            }
            // This fires on every one-character change while all four fields are full, so changing
            // a single digit sends the new code again.
            if (editTextfour.length() == 1 &&editTextone.length()==1
                &&editTexttwo.length()==1&&editTextthree.length()==1) {
                verifyCode(""+editTextone.text
                        +editTexttwo.text
                        +editTextthree.text
                        +editTextfour.text, email, pescodigo, celular, type)
            }
        }else if (editable?.length == 0){
            // The backward checks cascade too: clearing four while one to three are filled moves
            // focus only to three, and clearing every field moves it back to one.
            if (editTextfour.length() == 0) {
                editTextthree.requestFocus()
            }
            if (editTextthree.length()==0) {
                editTexttwo.requestFocus()
            }
            if (editTexttwo.length()==0) {
                editTextone.requestFocus()
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
    }

    /**
     * Called from onProgressUpdate on the UI thread; it hides the confirm button and the keyboard,
     * then starts the animation whose end listener opens Login.
     */
    fun codeConfirmed(){
        layout_view_success.visibility = View.VISIBLE
        btnConfirmarCode.visibility = View.GONE
        HideUtil.hideSoftKeyboard(this)
        animation_success.playAnimation()
    }

    private fun verifyCode(codigo: String, email: String?, pescodigo: String?, celular: String?, type: Int?) {

        // A new task is created per attempt because an AsyncTask instance can execute only once;
        // the params go in as code, email, pescodigo, celular.
        val login = ProcessoValidaCode(context)
        login.execute(codigo, email, pescodigo, celular)
    }

    inner class ProcessoValidaCode(private val context: Context) : AsyncTask<String, String, Int>() {
        var progress: MaterialDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            val texto_aguarde = context.resources.getString(R.string.txt_aguarde)
            this.progress = showAlertLoading(
                context, texto_aguarde, "Validando código...", null, null, false,
                null, null
            )
            if (progress != null)
                progress!!.show()

        }

        override fun doInBackground(vararg params: String?): Int? {
            var erro = ""
            var mensagem = ""
            // Code, email and pescodigo are URL-encoded as UTF-8; a null one is sent as the text
            // null because toString is called on it.
            val url = Utils.API_APP + "buscaValidacaoUsuario?&api_key=" + Utils.API_KEY +
                    "&codigo=" + URLEncoder.encode(params[0].toString(), "UTF-8") +
                    "&email=" + URLEncoder.encode(params[1].toString(), "UTF-8") +
                    "&pescodigo=" + URLEncoder.encode(params[2].toString(), "UTF-8")
            val js = JSONParser()
            val json = js.getJSONFromUrl(url)

            if (json != null) {
                try {
                    val jUsuario = json!!.getJSONArray("result")

                    // When the array has several entries, the loop keeps the erro and resultado of
                    // the last one.
                    if (jUsuario.length() > 0) {

                        for (i in 0 until jUsuario.length()) {
                            val jObjectValidacao = jUsuario.getJSONObject(i)
                            erro = jObjectValidacao.getString("erro")
                            mensagem = jObjectValidacao.getString("resultado")
                        }
                    } else {
                        // Here and on both failure paths erro stays empty, so onProgressUpdate
                        // shows an error toast.
                        mensagem = getString(R.string.nao_ha_registros_atualmente)

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    mensagem = getString(R.string.falha_consulta)
                }

            } else {
                mensagem = getString(R.string.falha_consulta)

            }
            // Passes both strings to onProgressUpdate on the UI thread, where the dialog and the
            // toasts can be touched.
            publishProgress(erro, mensagem)

            return 1
        }

        override fun onProgressUpdate(vararg values: String) {
            if (progress != null) {
                progress!!.dismiss()
            }
            // Only the exact flag "0" counts as success; anything else, including an empty flag,
            // shows values[1] as an error.
            if (values[0] == "0") {
                Toasty.success(context, values[1], Toast.LENGTH_LONG).show()
                codeConfirmed()
            } else {
                Toasty.error(context, values[1], Toast.LENGTH_LONG).show()
            }
        }
    }
}
