/*
 * Collects a credit card's holder name, CPF, number, expiration, CVV and birth date, checks them
 * on the device, then registers the card with the Contastar fintech API in the background.
 * onCreate attaches mask listeners to the inputs and a click handler that validates every field,
 * marks each invalid one on its TextInputLayout, and starts addCreditCard only when all six pass.
 * The task gets an access token, then posts either the card alone or a new client with the card,
 * depending on whether clientID is empty. On a new client it stores the returned id in preferences
 * and reports it to the app's own server, and on success the activity finishes with RESULT_OK.
 */
package br.com.cyletra.appbarber

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import br.com.cyletra.appbarber.masks.CPFCNPJMaskEditTextChangedListener
import br.com.cyletra.appbarber.masks.CreditCardMaskEditTextChangedListener
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import customfonts.MyButton2
import customfonts.MyEditText3
import es.dmoral.toasty.Toasty
import java.io.IOException
import java.util.Calendar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

class NewCreditCardActivity : AppCompatActivity() {

    var userID: String = ""
    var context: NewCreditCardActivity = this
    var activity: NewCreditCardActivity = this
    /**
     * Properties initialise top to bottom, so context must stay declared above this line or
     * Funcoes would receive null.
     */
    private var funcoes: Funcoes = Funcoes(context)
    /**
     * Empty means no Contastar client exists yet; addCreditCard reads it to choose the endpoint
     * and fills it after creating a client, so a later card goes to the existing client.
     */
    var clientID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_credit_card)
        findViewById<TextInputLayout>(R.id.inputLayoutNewCreditCardNumber).setEndIconActivated(true)
        // Read once here and passed as the first task parameter, where doInBackground exchanges it
        // with the app token for an access token.
        val contastarToken = buscaParametroSecundario(context, "93")
        clientID = funcoes.RecuperaPreferencias("usucontastarid")

        setSupportActionBar(findViewById(R.id.toolbar_newcreditcard))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusbarheight = funcoes.getStatusBarHeight()
            val toolBar = findViewById<Toolbar>(R.id.toolbar_newcreditcard)
            toolBar.setPadding(0, statusbarheight, 0, 0)
        }

        val mask = "#### #### #### ####"
        val maskTelefone = "##/##"
        val maskDate = "####"

        val mCreditCardNumber = CreditCardMaskEditTextChangedListener(mask, findViewById<MyEditText3>(R.id.edtNewCreditCardNumber), findViewById<TextInputLayout>(R.id.inputLayoutNewCreditCardNumber))
        findViewById<MyEditText3>(R.id.edtNewCreditCardNumber).addTextChangedListener(mCreditCardNumber)

        // The pattern held in maskTelefone, ##/##, shapes the expiration as MM/YY, which the click
        // handler and the request body both split on the slash.
        val mCreditCardValidate = MaskEditTextChangedListener(maskTelefone, findViewById<MyEditText3>(R.id.edtNewCreditCardExpiration), findViewById<TextInputLayout>(R.id.layoutNewCreditCardExpiration))
        findViewById<MyEditText3>(R.id.edtNewCreditCardExpiration).addTextChangedListener(mCreditCardValidate)

        // Unlike the other fields, the CVV listener gets no TextInputLayout.
        val mCreditCardCVV = MaskEditTextChangedListener(maskDate, findViewById<MyEditText3>(R.id.edtNewCreditCardCVV))
        findViewById<MyEditText3>(R.id.edtNewCreditCardCVV).addTextChangedListener(mCreditCardCVV)

        val mdocumento = "###.###.###-##"
        val mCreditCardDocument = CPFCNPJMaskEditTextChangedListener(mdocumento, findViewById<MyEditText3>(R.id.edtNewCreditCardCPF), findViewById<TextInputLayout>(R.id.layoutNewCreditCardCPF))
        findViewById<MyEditText3>(R.id.edtNewCreditCardCPF).addTextChangedListener(mCreditCardDocument)

        val mDate = MaskEditTextChangedListener("##/##/####", findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento), findViewById<TextInputLayout>(R.id.layoutNewCreditCardNascimento))
        findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).addTextChangedListener(mDate)

        // Each field is checked on its own, without stopping at the first failure, so every error
        // shows at once; an error set on an earlier click is cleared as soon as that field passes.
        findViewById<MyButton2>(R.id.btnAddNewCreditCard).setOnClickListener {
            val calendar: Calendar = Calendar.getInstance()
            var isname = false
            var name = ""
            if (findViewById<MyEditText3>(R.id.edtNewCreditCardName).text.toString() != "") {
                name = findViewById<MyEditText3>(R.id.edtNewCreditCardName).text.toString()
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardName).error = null
                isname = true
            } else {
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardName).error = "Informe o Nome"
            }

            var isDocument = false
            var document = ""
            if (findViewById<MyEditText3>(R.id.edtNewCreditCardCPF).text.toString() != "") {
                document = findViewById<MyEditText3>(R.id.edtNewCreditCardCPF).text.toString()
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardCPF).error = null
                isDocument = true
            } else {
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardCPF).error = "Informe o Documento"
            }

            var isnumber = false
            var cardnumber = ""
            if (findViewById<MyEditText3>(R.id.edtNewCreditCardNumber).text.toString() != "") {
                cardnumber = findViewById<MyEditText3>(R.id.edtNewCreditCardNumber).text.toString()
                findViewById<TextInputLayout>(R.id.inputLayoutNewCreditCardNumber).error = null
                isnumber = true
            } else {
                findViewById<TextInputLayout>(R.id.inputLayoutNewCreditCardNumber).error = "Informe o Número do Cartão"
            }

            var iscvv = false
            var cvv = ""
            if (findViewById<MyEditText3>(R.id.edtNewCreditCardCVV).text.toString() != "") {
                cvv = findViewById<MyEditText3>(R.id.edtNewCreditCardCVV).text.toString()
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardCVV).error = null
                iscvv = true
            } else {
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardCVV).error = "Informe o CVV"
            }

            // Expiration is MM/YY; the year is taken as 20YY and must not be in the past
            var isvalidade = false
            var validade = ""
            // An empty field leaves isvalidade false, so it reports the same error as a malformed
            // date.
            if (findViewById<MyEditText3>(R.id.edtNewCreditCardExpiration).text.toString() != "") {
                validade = findViewById<MyEditText3>(R.id.edtNewCreditCardExpiration).text.toString()
                // Month must be 1 to 12 and 2000 plus the two-digit year must not be before the
                // current year; a year of 99 becomes 2099 and passes.
                if (validade.split("/").size == 2 && validade.split("/")[1] != "" && Integer.parseInt(validade.split("/")[1]) + 2000 >= calendar.get(Calendar.YEAR) && Integer.parseInt(validade.split("/")[0]) <= 12 && Integer.parseInt(validade.split("/")[0]) > 0) {
                    // Within the current year the month must not be past: if the current month is
                    // 6, an entry of 05 for this year gives 5 < 6 and is rejected, while 06 is
                    // accepted.
                    if (Integer.parseInt(validade.split("/")[1]) + 2000 == calendar.get(Calendar.YEAR) && Integer.parseInt(validade.split("/")[0]) < (calendar.get(Calendar.MONTH) + 1)) {
                        isvalidade = false
                    } else {
                        isvalidade = true
                    }
                } else {
                    isvalidade = false
                }
            }

            if (!isvalidade) {
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardExpiration).error = "Expiração Inválida"
            } else {
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardExpiration).error = null
            }

            var isnascimento = false
            var nascimento = ""
            if (findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString() != "") {
                nascimento = findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString()
                // The field is read as DD/MM/YYYY; the converted value is what gets sent, while
                // the checks below parse the typed text by position (0 day, 1 month, 2 year).
                nascimento = formatDateToUS(nascimento)
                if (nascimento != "" && findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[2] != "" &&
                        findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[1] != "" && findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[0] != "") {
                    // The year may not be later than the current one and the month must be 1 to
                    // 12; there is no lower bound on the year.
                    if (Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[2]) <= calendar.get(Calendar.YEAR)
                            && Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[1]) <= 12 && Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[1]) > 0) {
                        // A February day above 28 is accepted only when it is exactly 29 and
                        // isLeapYear agrees for that year.
                        if (Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[1]) == 2 && Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[0]) >
                                                28) {
                            isnascimento = (isLeapYear(Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[2])) && Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[0]) == 29)
                        } else {
                            // Otherwise the day must be at least 1 and at most 30 for April, June,
                            // September and November, or 31 for the rest; 31/04/1990 fails because
                            // 31 > 30.
                            isnascimento = (Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[0]) > 0 && Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[0]) <= (if (Integer.parseInt(findViewById<MyEditText3>(R.id.edtNewCreditCardNascimento).text.toString().split("/")[1]) in listOf(4, 6, 9, 11)) 30 else 31))
                        }
                    }
                }
            }

            if (!isnascimento) {
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardNascimento).error = "Data Inválida"
            } else {
                findViewById<TextInputLayout>(R.id.layoutNewCreditCardNascimento).error = null
            }


            if (isnascimento && isvalidade && isname && isnumber && isDocument && iscvv)
                // The order of these arguments is fixed: doInBackground reads them by index 0 to
                // 6. The card number goes through Utils.unmask, while expiration, CVV and document
                // are sent as typed.
                addCreditCard(context).execute(contastarToken, Utils.unmask(cardnumber), validade, cvv, name, document, nascimento)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inner, so it reads and writes the activity's clientID and funcoes directly.
     */
    inner class addCreditCard(private val context: Context) : AsyncTask<String, String, Int>() {
        private var progress: MaterialDialog? = null

        override fun onPreExecute() {
            // A dialog is shown on the main thread before the request starts; onPostExecute
            // dismisses it.
            progress = showAlertLoading(context, context.resources.getString(R.string.txt_aguarde), context.resources.getString(R.string.cadastrando_cartao_credito), null, null, false, null, null)
            progress!!.show()
        }

        override fun doInBackground(vararg params: String): Int? {

            val contastarToken = params[0]
            val card_number = params[1]
            val card_expiration = params[2]
            val card_cvv = params[3]
            val card_name = params[4]
            val card_document = params[5]
            val card_nascimento = params[6]

            var msg = ""
            var error = "0"

            // Any IOException while getting either token is reported as a failure and ends the
            // task before any card request is built.
            val access_token = try {
                val app_token = getAppToken()

                getUserToken(app_token, contastarToken)
            } catch (e: IOException) {
                e.printStackTrace()
                publishProgress("1", "Falha ao cadastrar. Erro: " + e.message)
                return 1
            }

            val client = OkHttpClient()
            val url: String
            val body: RequestBody
            // Both branches send the same card fields, with month and year taken from the MM/YY
            // text, so the year stays two digits.
            if (clientID != "") {
                // Existing client: only register the card

                val jsonParams = JSONObject().put("nome_completo", card_name).put("nascimento", card_nascimento).put("tipo_documento", "CPF").put("documento", card_document)
                        .put("mes_expiracao", card_expiration.split("/")[0]).put("ano_expiracao", card_expiration.split("/")[1]).put("numero", card_number)
                        .put("cvc", card_cvv).put("principal", true)

                url = Utils.HOST_FINTECH_CONTASTAR + "/clientes/" + clientID + "/cartoes-credito"
                body = RequestBody.create(Utils.MEDIATYPE_JSON, jsonParams.toString())
            } else {
                // No client yet: create the client together with the card

                val jsonParams = JSONObject().put("nome_completo", card_name).put("tipo_documento", "CPF").put("documento", card_document).put("nascimento", card_nascimento).put("email", funcoes.RecuperaPreferencias("pcaemail"))
                        .put("cartao_credito", JSONObject().put("nome_completo", card_name).put("nascimento", card_nascimento).put("tipo_documento", "CPF").put("documento", card_document)
                                .put("mes_expiracao", card_expiration.split("/")[0]).put("ano_expiracao", card_expiration.split("/")[1]).put("numero", card_number).put("cvc", card_cvv)
                                .put("principal", true))

                url = Utils.HOST_FINTECH_CONTASTAR + "/clientes"
                body = RequestBody.create(Utils.MEDIATYPE_JSON, jsonParams.toString())
            }
            val request = Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer $access_token")
                    .url(url)
                    .post(body)
                    .build()

            // A network failure here is reported the same way as a token failure.
            val response = try {
                client.newCall(request).execute()
            } catch (e: IOException) {
                e.printStackTrace()
                publishProgress("1", "Falha ao cadastrar. Erro: " + e.message)
                return 1
            }

            // Only status 200 counts as success; any other code is logged and shown in the error
            // message.
            if (response.code() == 200) {

                if (clientID == "") {
                    // The body is read only when a client was just created, since only then is its
                    // id needed.
                    val result = response.body()?.string()
                    Log.e("result", result!!)
                    val json = JSONObject(result)
                    // The new id is kept in memory and in preferences, then sent to the app's own
                    // server via alteraPerfil together with the stored user id.
                    if (json.getString("id") != "") {
                        clientID = json.getString("id")
                        funcoes.GravaPreferencias("usucontastarid", clientID)
                        Log.e("clientID", clientID)
                        val url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraPerfil&id=" + funcoes.RecuperaPreferencias("id") + "&usuid_contastar=" + clientID

                        funcoes.restGet(url)
                    }
                }

                error = "0"
                msg = "Cartão cadastrado com sucesso."
            } else {
                Log.e("response", "Falha ao buscar: Result " + response.body()?.string())
                Log.e("response", "Falha ao buscar: Código " + response.code())
                error = "1"
                msg = "Falha ao cadastrar. Erro: " + response.code()
            }
            // Closed on both paths before the outcome is published.
            response.close()
            // publishProgress carries the outcome to the main thread as a code ("0" success, "1"
            // failure) and a message.
            publishProgress(error, msg)
            return 1
        }

        override fun onProgressUpdate(vararg values: String) {

            // Success shows a toast and closes the activity with RESULT_OK; on failure the
            // activity stays open so the user can retry.
            if (values[0] == "0") {
                Toasty.success(context, values[1]).show()
                funcoes.finishWithResult(activity, Activity.RESULT_OK, null)
            } else {
                Toasty.error(context, values[1]).show()
            }
        }

        override fun onPostExecute(result: Int?) {
            // onPostExecute also runs after the early returns, so the dialog closes on every path;
            // anything dismiss throws is only printed.
            try {
                progress!!.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
