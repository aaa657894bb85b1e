/*
 * Collects sign-up data for a new user, either typed by hand (name, email, phone, password) or
 * prefilled from a Facebook or Google account, validates it, and sends it to a remote service. The
 * server's answer decides where the user goes next. registerWith holds the chosen path: 1 for
 * manual, withFacebook (2) or withGoogle (3). The login callbacks set it, and registerNewUser
 * dispatches on it when the confirm button is pressed. Social-login results arrive in
 * onActivityResult: the Google request code goes to handleSignInGoogleResult and every other code
 * to the Facebook callbackManager, and both fill the form and keep the account id and image URL in
 * fields. Each AsyncTask inner class sends a GET request, reads the first element of the "result"
 * array, writes profile preferences when "erro" is "0", and publishes the outcome so the UI thread
 * can navigate or show an error.
 */
package br.com.cyletra.appbarber

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import es.dmoral.toasty.Toasty

import java.io.IOException
import java.net.URLEncoder
import java.util.Locale

import kotlinx.android.synthetic.main.activity_sign_up.*

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

class SignUp : AppCompatActivity() {

    /**
     * Built while the activity is being constructed, with the activity itself as argument, before
     * onCreate runs. The shown code uses it for the status bar height, for reading and writing
     * preferences and for the password digest.
     */
    val funcoes = Funcoes(this)
    /**
     * Aliases of this for use inside the anonymous callbacks and inner tasks, where this would
     * mean the callback object instead of the activity.
     */
    private val context: Context = this
    private val activity: Activity = this

    // Common Variables Here
    private val intentResultSignInGoogle = 2
    /**
     * Starts at 1, the manual email path, which has no named constant. signInFacebook and the
     * login handlers switch it to withFacebook or withGoogle, and Facebook cancel or error puts it
     * back to 1.
     */
    private var registerWith = 1
    /**
     * These two values are compared against registerWith in registerNewUser to pick the submit
     * method.
     */
    private val withFacebook = 2
    private val withGoogle = 3
    /**
     * These stay empty until a social login succeeds. They are then sent as idterceiro and imagem
     * by the matching task.
     */
    private var googleIdClient = ""
    private var facebookIdClient = ""
    private var urlImage = ""

    /**
     * One manager per activity instance. LoginManager results reach the callback registered below
     * only because onActivityResult forwards non-Google request codes to it.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Stays "" when the launching intent has no extras. It becomes null when extras exist but lack
     * the "newregister" key, because getString returns null for a missing key.
     */
    private var newRegister : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        setSupportActionBar(tbSignUp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // Read before configSignInGoogle runs below, because that method checks newRegister to
        // decide whether to sign out a cached Google account.
        intent.extras?.let {
            newRegister = it.getString("newregister")
        }
        // Pushes the toolbar contents down by the status bar height that funcoes reports, so they
        // do not sit under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            tbSignUp.setPadding(0, funcoes.getStatusBarHeight(), 0, 0)
        txtTermoUso.setOnClickListener {
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(Utils.URL_TERMO_USO))
            startActivity(browserIntent)
        }
        // Order matters: configSignInGoogle must set mGoogleSignInClient before the automatic
        // signInGoogle call near the end of onCreate, which dereferences it with !!.
        addTextWatchClearError()
        configButtonDDI()
        configSignInGoogle()
        configSignInFacebook()
        btnConfirmRegister.setOnClickListener {
            registerNewUser()
        }

        // The callback fires later, from callbackManager.onActivityResult, after the Facebook
        // login screen returns.
        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Set as soon as Facebook reports success, before the profile request
                    // finishes. If the Graph call fails, the Facebook path is still chosen with
                    // whatever the form holds.
                    registerWith = withFacebook
                    try {
                        // The Graph /me request uses the token the login just stored; with no
                        // current token nothing is fetched and the form is left as it is.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            val graphRequest: GraphRequest =
                            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken())
                            { `object`, response ->
                                val objJson: JSONObject? = response?.jsonObject
                                // A null body means the Graph request failed, so the form is not
                                // touched.
                                if (objJson != null) {
                                    try {
                                        Log.e("json facebook", objJson.toString())
                                        // getString throws JSONException when a field is absent.
                                        // Example: if "email" was not granted, first and last name
                                        // are already filled and locked when the throw reaches the
                                        // catch, but the password fields stay visible and
                                        // facebookIdClient stays "".
                                        newRegisterFirstName.setText(objJson.getString("first_name"))
                                        newRegisterFirstName_inputLayout.isEnabled = false
                                        newRegisterLastName.setText(objJson.getString("last_name"))
                                        newRegisterLastName_inputLayout.isEnabled = false
                                        newRegisterEmail.setText(objJson.getString("email"))
                                        newRegisterEmail_inputLayout.isEnabled = false
                                        // The social paths send no password, so the password
                                        // inputs and the other login buttons are hidden. Only
                                        // sendRegisterWithEmail reads the password fields.
                                        newRegisterPassword_inputLayout.visibility = View.GONE
                                        newRegisterPasswordConfirm_inputLayout.visibility = View.GONE
                                        layoutViewOr.visibility = View.GONE
                                        registerWithFacebook.visibility = View.GONE
                                        registerWithGoogle.visibility = View.GONE
                                        // Nested picture.data.url matches the
                                        // picture.width(500).height(500) field asked for in the
                                        // parameters below.
                                        urlImage =
                                            objJson.getJSONObject("picture").getJSONObject("data")
                                                .getString("url")
                                        facebookIdClient = objJson.getString("id")
                                        // Loads the profile picture cropped to a circle with a
                                        // placeholder and error image. imgTerceiros is made
                                        // visible only in onSuccess; the empty onError leaves its
                                        // visibility as it was.
                                        Picasso.get().load(urlImage)
                                            .transform(CircleTransformPicasso()).error(
                                                R.drawable.sem_usuario
                                            ).placeholder(R.drawable.sem_usuario)
                                            .into(imgTerceiros,
                                                object : Callback {
                                                    override fun onSuccess() {
                                                        imgTerceiros.visibility = View.VISIBLE
                                                    }

                                                    override fun onError(e: Exception) {
                                                    }
                                                })
                                        textRegisterWith.text =
                                            "Registre-se com a sua conta Facebook"
                                        btnConfirmRegister.text = "Confirmar Cadastro com Facebook"
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // Graph /me returns only id and name unless fields are listed, so this
                            // list is what makes first_name, last_name, email and picture
                            // available to the callback above.
                            val parameters: Bundle = Bundle()
                            parameters.putString(
                                "fields",
                                "id,name,first_name, last_name, link,email,picture.width(500).height(500)"
                            )
                            graphRequest.parameters = parameters
                            graphRequest.executeAsync()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Log.e("erro", "erro: " + ex.message)
                    }
                }

                // Cancel and error both fall back to the manual email path, so the confirm button
                // validates the full form again.
                override fun onCancel() {
                    registerWith = 1
                    Log.e("LoginManager", "onCancel")
                }

                override fun onError(exception: FacebookException) {
                    registerWith = 1
                    // The toast appears only when the exception carries a message.
                    exception.message?.let {
                        Toasty.error(context, exception.message!!, Toast.LENGTH_LONG).show()
                    }
                }
            })

        // An extra of "1" starts Facebook login at once and "3" starts Google login. Any other
        // value, including "" or null, waits for the user to tap a button. The safe call yields
        // null for a null newRegister, which is not equal to true.
        if(newRegister?.equals("1") == true){
            signInFacebook()
        }
        else if(newRegister?.equals("3") == true){
            signInGoogle()
        }
    }

    /**
     * Dispatches on the current registerWith. A value other than 1, 2 or 3 does nothing, though
     * the shown code assigns no other value.
     */
    private fun registerNewUser() {
        if (registerWith == 1) {
            sendRegisterWithEmail()
        } else if (registerWith == withFacebook) {
            Log.e("Login", "withFacebook")
            sendRegisterWithFacebook()
        } else if (registerWith == withGoogle) {
            // The log tag text says withFacebook, but this branch runs the Google submit.
            Log.e("Login", "withFacebook")
            sendRegisterWithGoogle()
        }
    }

    /**
     * On the Google path only the phone is checked. Name and email come from the Google account
     * and are sent even if empty, and no password is sent.
     */
    private fun sendRegisterWithGoogle() {
        val newRegister_firstName = newRegisterFirstName.text.toString()
        val newRegister_lastName = newRegisterLastName.text.toString()
        val newRegister_email = newRegisterEmail.text.toString()
        val newRegister_phone = newRegisterPhone.text.toString()
        val newRegister_ddi: String = ccp.getSelectedCountryCode()
        var error = false
        // isValidFullNumber checks the text of newRegisterPhone, linked in configButtonDDI,
        // against the country selected in the picker.
        if (!ccp.isValidFullNumber()) {
            newRegisterPhone_inputLayout.error = "Informe um número de celular válido."
            error = true
        }
        if (!error) {
            Log.e(
                "dados",
                "FirstName: $newRegister_firstName \n  LastName: $newRegister_lastName \n Email: $newRegister_email \n Phone: $newRegister_phone \n DDI: $newRegister_ddi \n Image: $urlImage GoogleID: $googleIdClient"
            )
            // Argument order must match the indexes read in doInBackground: 0 full name, 1 email,
            // 2 phone, 3 country code, 4 account id, 5 image URL. Example: first "Ana" and last ""
            // are joined as "Ana " with a trailing space.
            ProcessRegisterNewUserWithGoogle(context).execute(
                "$newRegister_firstName $newRegister_lastName",
                newRegister_email,
                newRegister_phone,
                newRegister_ddi,
                googleIdClient,
                urlImage
            )
        }
    }

    /**
     * Same flow as the Google submit, but it passes facebookIdClient and goes to the Facebook
     * task.
     */
    private fun sendRegisterWithFacebook() {
        val newRegister_firstName = newRegisterFirstName.text.toString()
        val newRegister_lastName = newRegisterLastName.text.toString()
        val newRegister_email = newRegisterEmail.text.toString()
        val newRegister_phone = newRegisterPhone.text.toString()
        val newRegister_ddi: String = ccp.getSelectedCountryCode()
        var error = false
        if (!ccp.isValidFullNumber()) {
            newRegisterPhone_inputLayout.error = "Informe um número de celular válido."
            error = true
        }
        if (!error) {
            Log.e(
                "dados",
                "FirstName: $newRegister_firstName \n  LastName: $newRegister_lastName \n Email: $newRegister_email \n Phone: $newRegister_phone \n DDI: $newRegister_ddi \n Image: $urlImage FacebookID: $facebookIdClient"
            )
            // Six strings in the order the Facebook task reads them, with the Facebook id at index
            // 4 and the picture URL at index 5.
            ProcessRegisterNewUserWithFacebook(context).execute(
                "$newRegister_firstName $newRegister_lastName",
                newRegister_email,
                newRegister_phone,
                newRegister_ddi,
                facebookIdClient,
                urlImage
            )
        }
    }

    /**
     * Manual path. The blank checks run one after another without stopping, so every empty field
     * shows its own error in a single press. Phone validity and password rules are checked only
     * after no field is blank.
     */
    private fun sendRegisterWithEmail() {
        val newRegister_firstName = newRegisterFirstName.text.toString()
        val newRegister_lastName = newRegisterLastName.text.toString()
        val newRegister_email = newRegisterEmail.text.toString()
        val newRegister_phone = newRegisterPhone.text.toString()
        val newRegister_ddi: String = ccp.getSelectedCountryCode()
        val newRegister_password = newRegisterPassword.text.toString()
        val newRegister_password_confirm = newRegisterPasswordConfirm.text.toString()
        Log.e(
            "dados",
            "FirstName: $newRegister_firstName \n" +
                    "  LastName: $newRegister_lastName \n Email: $newRegister_email \n Phone: $newRegister_phone \n DDI: $newRegister_ddi"
        )
        var error = false
        if (newRegister_firstName.isBlank()) {
            newRegisterFirstName_inputLayout.error = "Informe o Nome."
            error = true
        }
        if (newRegister_lastName.isBlank()) {
            newRegisterLastName_inputLayout.error = "Informe o Sobrenome."
            error = true
        }
        if (newRegister_email.isBlank()) {
            newRegisterEmail_inputLayout.error = "Informe o e-mail."
            error = true
        }
        if (newRegister_phone.isBlank()) {
            newRegisterPhone_inputLayout.error = "Informe o número de Celular."
            error = true
        }
        // Shares the phone layout with the check above, so a blank DDI message replaces a
        // blank-phone message.
        if (newRegister_ddi.isBlank()) {
            newRegisterPhone_inputLayout.error = "Informe o DDI."
            error = true
        }
        if (newRegister_password.isBlank()) {
            newRegisterPassword_inputLayout.error = "Informe a senha."
            error = true
        }
        if (newRegister_password_confirm.isBlank()) {
            newRegisterPasswordConfirm_inputLayout.error = "Informe a confirmação da senha."
            error = true
        }
        if (!error) {
            // Runs only when no field is blank, so a blank phone never shows the invalid-number
            // message.
            if (!ccp.isValidFullNumber()) {
                newRegisterPhone_inputLayout.error = "Informe um número de celular válido."
                error = true
            }
        }

        if (!error) {
            // Both password errors are shown on the confirm field. Example: "abc12" (5 characters)
            // fails the length check; "abc123" with confirm "abc124" passes length but fails the
            // match.
            if (newRegister_password.length < 6) {
                newRegisterPasswordConfirm_inputLayout.error =
                    "A senha deve ter pelo menos 6 caracteres."
                error = true
            } else if (newRegister_password != newRegister_password_confirm) {
                newRegisterPasswordConfirm_inputLayout.error = "As senhas não conferem."
                error = true
            }
        }
        if (!error) {
            Log.e(
                "dados",
                "FirstName: $newRegister_firstName \n  LastName: $newRegister_lastName \n Email: $newRegister_email \n Phone: $newRegister_phone \n DDI: $newRegister_ddi"
            )
            // Five arguments, the password at index 4. Unlike the social tasks, no image or id is
            // sent.
            ProcessRegisterNewUserWithEmail(context).execute(
                "$newRegister_firstName $newRegister_lastName",
                newRegister_email,
                newRegister_phone,
                newRegister_ddi,
                newRegister_password
            )
        }
    }

    /**
     * Links the phone field to the country picker so the picker can read and check the number,
     * selects Brazil by default, and sets the phone length limit to match the default.
     */
    fun configButtonDDI() {
        ccp.registerCarrierNumberEditText(newRegisterPhone)
        ccp.setFlagSize(36)
        ccp.setCountryForNameCode("BR")
        newRegisterPhone.filters = arrayOf(InputFilter.LengthFilter(13))
        // Both the picker and its search dialog load the app's regular font from assets.
        ccp.setTypeFace(Typeface.createFromAsset(context.assets, Utils.FONT_APP_PATH_REGULAR))
        ccp.setDialogTypeFace(Typeface.createFromAsset(context.assets, Utils.FONT_APP_PATH_REGULAR))
        ccp.isSearchAllowed = true
        // Only codes "55" and "1" change the limit. Any other country keeps the last filter; for
        // example, going from "1" to "44" keeps the 12-character limit.
        ccp.setOnCountryChangeListener {
            val ddi2 = ccp.selectedCountryCode
            if (ddi2 == "55") {
                newRegisterPhone.filters = arrayOf(InputFilter.LengthFilter(13))
            } else if (ddi2 == "1") {
                newRegisterPhone.filters = arrayOf(InputFilter.LengthFilter(12))
            }
        }
    }

    /**************************  Google  ***************************/
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Builds a Google client that asks for an ID token and the email, and wires the Google button.
     * It must run before any signInGoogle call.
     */
    fun configSignInGoogle() {
        // Configure Google SignIn
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID")
            .requestEmail()
            .build()

        // Kept in a field because signInGoogle dereferences it with !!.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        //Verifica se já possui uma conta Google
        val googleAccount = GoogleSignIn.getLastSignedInAccount(this)
        // A cached account is signed out only when newRegister is exactly "". With null, "1" or
        // "3", the cached session is kept.
        if (googleAccount != null) {
            if(newRegister?.equals("") == true){
                mGoogleSignInClient!!.signOut()
                Log.e("HasAccount", "hasGoogleAccount ID: " + googleAccount.id)
            }
        }
        registerWithGoogle.setOnClickListener {
            signInGoogle()
        }
    }

    /**************************  Facebook  ***************************/
    fun configSignInFacebook() {
        // Each tap starts a fresh Facebook login; its result comes back through callbackManager.
        registerWithFacebook.setOnClickListener {
            signInFacebook()
        }
    }

    /**
     * The result comes back in onActivityResult with request code intentResultSignInGoogle (2).
     */
    private fun signInGoogle() {
        val signInIntent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, intentResultSignInGoogle)
    }

    /**
     * registerWith is set before the login screen opens. Logging out first drops any existing
     * Facebook session so a new login runs and onSuccess fetches the profile again.
     */
    private fun signInFacebook() {
        registerWith = withFacebook
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(activity,listOf("public_profile", "email"))
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. The catch only logs, so
     * the form and registerWith stay as they were.
     */
    private fun handleSignInGoogleResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            // Signed in successfully, show authenticated UI.
            newRegisterFirstName.setText(account.givenName)
            // The fields are filled and then their layouts disabled, locking the account's name
            // and email against edits.
            newRegisterFirstName_inputLayout.isEnabled = false
            newRegisterLastName.setText(account.familyName)
            newRegisterLastName_inputLayout.isEnabled = false
            newRegisterEmail.setText(account.email)
            newRegisterEmail_inputLayout.isEnabled = false
            newRegisterPassword_inputLayout.visibility = View.GONE
            newRegisterPasswordConfirm_inputLayout.visibility = View.GONE
            layoutViewOr.visibility = View.GONE
            registerWithFacebook.visibility = View.GONE
            registerWithGoogle.visibility = View.GONE
            // photoUrl can be null; urlImage then becomes "" and the task sends an empty imagem
            // value.
            urlImage = account.photoUrl?.toString() ?: ""
            // Same circular load as the Facebook path; the view is shown only when the image
            // loads.
            Picasso.get().load(account.photoUrl)
                .transform(CircleTransformPicasso()).error(
                    R.drawable.sem_usuario
                ).placeholder(R.drawable.sem_usuario)
                .into(imgTerceiros,
                    object : Callback {
                        override fun onSuccess() {
                            imgTerceiros.visibility =View.VISIBLE
                        }

                        override fun onError(e: Exception) {
                        }
                    })
            // This id is sent as idterceiro and is read directly from this field again when the
            // Google task saves preferences.
            googleIdClient = account.id
            textRegisterWith.text = "Registre-se com a sua conta Google"
            btnConfirmRegister.text = "Confirmar Cadastro com Google"
            // Set only after every form update above has run, so a failed sign-in never switches
            // the submit path to Google.
            registerWith = withGoogle
            Log.e("Account", "Email: " + account)
            Log.e("Account Name", "Nome: " + account.displayName)

        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("ERRRO GOOGLE", "signInResult:failed code=" + e.message)
            // Turns the numeric status code into the Google Sign-In status name for the log.
            Log.e("ERRRO GOOGLE", "signInResult:message=" + GoogleSignInStatusCodes.getStatusCodeString(e.statusCode))

        }
    }

    /***************************** SignUp Common Here *********************************/
    fun addTextWatchClearError(){

        // Each watcher clears its layout's error in beforeTextChanged, so a validation message
        // disappears on the first edit. setText calls from the social-login handlers trigger it
        // too.
        newRegisterFirstName.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                newRegisterFirstName_inputLayout.error = ""
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        newRegisterLastName.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                newRegisterLastName_inputLayout.error = ""
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        newRegisterEmail.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                newRegisterEmail_inputLayout.error = ""
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        newRegisterPhone.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                newRegisterPhone_inputLayout.error = ""
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        newRegisterPassword.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                newRegisterPassword_inputLayout.error = ""
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        newRegisterPasswordConfirm.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                newRegisterPasswordConfirm_inputLayout.error = ""
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * Routes results by request code: 2 is Google sign-in, and every other code is forwarded to
     * the Facebook callback manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("requestCode", "requestCode: " + requestCode)
        if (requestCode == intentResultSignInGoogle) {
            // gets access to Google Sign In response
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInGoogleResult(task)
        } else {
            // Facebook login returns under the SDK's own request code, which reaches this else
            // branch and ends in the LoginManager callback registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The email registration request. onPreExecute shows a blocking dialog on the UI thread,
     * doInBackground does the network call, onProgressUpdate navigates or reports, and
     * onPostExecute closes the dialog. As an inner class it uses the activity's funcoes and
     * startActivity.
     */
    inner class ProcessRegisterNewUserWithEmail(private val context: Context) :
        AsyncTask<String, String, Int>() {
        private var progress: MaterialDialog? = null
        override fun onPreExecute() {
            progress = showAlertLoading(
                context,
                context.resources.getString(R.string.txt_aguarde),
                context.resources.getString(R.string.realizando_solicitacao),
                null,
                null,
                false,
                null,
                null
            )
            // The dialog is created with cancelable set to false, so it stays until onPostExecute
            // dismisses it.
            progress!!.show()
        }

        /**
         * status starts at "1" with a failure message. It keeps these values when the call throws,
         * returns a code other than 200, or the body cannot be parsed, and that ends in the error
         * toast.
         */
        override fun doInBackground(vararg params: String): Int {
            var status = "1"
            var message = "Falha ao realizar cadastro."
            var pcacodigo = ""

            val nome = params[0]
            val email = params[1]
            val celular = params[2]
            val ddi = params[3]
            val password = params[4]

            // The stored token is put into the URL as it is and written back to preferences on
            // success.
            val token = funcoes.RecuperaPreferencias("tokenGCM")

            val client = OkHttpClient()
            // Name, email and phone are URL-encoded. ddi and token are appended as they are, and
            // senha carries the value returned by funcoes.MD5 for the password.
            val url =
                "${Utils.HOST_URL_SSL}/Service.php?metodo=inserePessoaCadastro_v2&nome=${URLEncoder.encode(
                    nome,
                    "UTF-8"
                )}&email=${URLEncoder.encode(email, "UTF-8")}&celular=${URLEncoder.encode(
                    celular,
                    "UTF-8"
                )}&ddi=$ddi&senha=${funcoes.MD5(password)}&token=$token&so=Android&sistema=2"

            val request = Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(url)
                .get()
                .build()
            // An IOException from the call becomes null, which skips both checks below and keeps
            // the default failure status.
            val response = try { client.newCall(request).execute() } catch (e: IOException) { null }
            // Responses other than 200 are closed here. On 200, body().string() reads the body and
            // closes it.
            if (response != null && response.code() != 200) response.close()
            if (response != null && response.code() == 200) {
                try {
                    val resultado = response.body()?.string()
                    Log.e("resultado", "Result: $resultado")
                    if (resultado != null) {
                        val serviceUtils =
                            JSONObject(resultado)
                        // Expects {"result":[{...}]} and reads only the first element. A missing
                        // key or empty array throws into the outer catch, leaving status "1".
                        val schedArray = serviceUtils.getJSONArray("result")
                        val scheduleObjec = schedArray.getJSONObject(0)
                        if (scheduleObjec != null) {
                            // status is taken before the inner try. Example:
                            // {"result":[{"erro":"2"}]} sets status "2", keeps the default message
                            // and leaves pcacodigo "", so the login dialog still appears.
                            status = scheduleObjec.getString("erro")
                            try {
                                message = scheduleObjec.getString("resultado")
                                pcacodigo = scheduleObjec.getString("pcacodigo")
                                if (status == "0") {
                                    // Preferences are written only when erro is "0". imagem,
                                    // facebookid, idTerceiro and tipoTerceiro are cleared because
                                    // this account has no social login.
                                    funcoes.GravaPreferencias("pcacodigo", pcacodigo)
                                    funcoes.GravaPreferencias("pcacelular", celular)
                                    funcoes.GravaPreferencias("pcaddi", ddi)
                                    funcoes.GravaPreferencias("pcanome", nome)
                                    funcoes.GravaPreferencias("pcaimagem", "")
                                    funcoes.GravaPreferencias("pcaemail", email)
                                    funcoes.GravaPreferencias("usuario", email)
                                    funcoes.GravaPreferencias("tokenGCM", token)
                                    funcoes.GravaPreferencias("ususenha", password)
                                    funcoes.GravaPreferencias("facebookid", "")
                                    funcoes.GravaPreferencias("idTerceiro", "")
                                    funcoes.GravaPreferencias("tipoTerceiro", "")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Always publishes exactly four strings: status, message, server code and email.
            // onProgressUpdate reads indexes 0, 1 and 3 on the UI thread.
            publishProgress(status, message, pcacodigo, email)
            // The constant is only passed to onPostExecute, which ignores it.
            return 1
        }

        override fun onProgressUpdate(vararg values: String?) {
            // "0" opens Saloes with the server message and flags that reuse an existing instance
            // at the top of the stack. "2" offers to go to Login and saves the email as "usuario"
            // first. Any other status shows the message as an error toast.
            if (values[0].equals("0")) {
                val intent = Intent()
                intent.setClass(context, Saloes::class.java)
                intent.putExtra("origem", "1")
                intent.putExtra("titulo", "")
                intent.putExtra("mensagem", values[1])
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            } else if (values[0].equals("2")) {
                showAlertYesNo(
                    context,
                    values[1]!!,
                    "",
                    context.resources.getString(R.string.btnIntroEntrar).toUpperCase(Locale.getDefault()),
                    context.resources.getString(R.string.fechar).toUpperCase(Locale.getDefault()),
                    false,
                    onPositiveListener = { dialog ->
                        funcoes.GravaPreferencias("usuario", values[3]!!)
                        val intent = Intent()
                        intent.setClass(context, Login::class.java)
                        dialog.dismiss()
                        startActivity(intent)
                    },
                    onNegativeListener = { dialog ->
                        dialog.dismiss()
                    }
                ).show()
            } else {
                Toasty.error(context, values[1].toString()).show()
            }
        }

        /**
         * Runs after the progress update has been delivered; the try keeps a failed dismiss from
         * crashing.
         */
        override fun onPostExecute(result: Int?) {
            try {
                progress!!.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same request flow as the email task, with tipo=3 and no password. imagem and idterceiro are
     * appended without URL encoding.
     */
    inner class ProcessRegisterNewUserWithGoogle(private val context: Context) :
        AsyncTask<String, String, Int>() {
        private var progress: MaterialDialog? = null
        override fun onPreExecute() {
            progress = showAlertLoading(
                context,
                context.resources.getString(R.string.txt_aguarde),
                context.resources.getString(R.string.realizando_solicitacao),
                null,
                null,
                false,
                null,
                null
            )
            progress!!.show()
        }

        override fun doInBackground(vararg params: String): Int {
            var status = "1"
            var message = "Falha ao realizar cadastro."
            var pcacodigo = ""

            val nome = params[0]
            val email = params[1]
            val celular = params[2]
            val ddi = params[3]
            val idTerceiro = params[4]
            // Index 5 is urlImage, "" when the Google account has no photo.
            val imagem = params[5]

            val token = funcoes.RecuperaPreferencias("tokenGCM")

            val client = OkHttpClient()
            val url =
                "${Utils.HOST_URL_SSL}/Service.php?metodo=inserePessoaCadastro_v2&nome=${URLEncoder.encode(nome, "UTF-8")}&email=${URLEncoder.encode(email, "UTF-8")}&celular=${URLEncoder.encode(celular, "UTF-8")}&ddi=$ddi&imagem=$imagem&idterceiro=$idTerceiro&tipo=3&token=$token&so=Android&sistema=2"

            val request = Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(url)
                .get()
                .build()
            val response = try { client.newCall(request).execute() } catch (e: IOException) { null }
            if (response != null && response.code() != 200) response.close()
            if (response != null && response.code() == 200) {
                try {
                    val resultado = response.body()?.string()
                    Log.e("resultado", "Result: $resultado")
                    if (resultado != null) {
                        val serviceUtils =
                            JSONObject(resultado)
                        val schedArray = serviceUtils.getJSONArray("result")
                        val scheduleObjec = schedArray.getJSONObject(0)
                        if (scheduleObjec != null) {
                            status = scheduleObjec.getString("erro")
                            try {
                                message = scheduleObjec.getString("resultado")
                                pcacodigo = scheduleObjec.getString("pcacodigo")
                                if (status == "0") {
                                    funcoes.GravaPreferencias("pcacodigo", pcacodigo)
                                    funcoes.GravaPreferencias("pcacelular", celular)
                                    funcoes.GravaPreferencias("pcaddi", ddi)
                                    funcoes.GravaPreferencias("pcanome", nome)
                                    funcoes.GravaPreferencias("pcaimagem", "")
                                    funcoes.GravaPreferencias("pcaemail", email)
                                    funcoes.GravaPreferencias("usuario", email)
                                    funcoes.GravaPreferencias("tokenGCM", token)
                                    funcoes.GravaPreferencias("facebookid", "")
                                    // The saved id comes from the activity's googleIdClient field,
                                    // not from params[4], though both hold the same value when
                                    // started from sendRegisterWithGoogle.
                                    funcoes.GravaPreferencias("idTerceiro", googleIdClient)
                                    funcoes.GravaPreferencias("tipoTerceiro", "3")

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Same four-value contract as the email task, so the three onProgressUpdate methods
            // read the same indexes.
            publishProgress(status, message, pcacodigo, email)
            return 1
        }

        override fun onProgressUpdate(vararg values: String?) {
            if (values[0].equals("0")) {
                val intent = Intent()
                intent.setClass(context, Saloes::class.java)
                intent.putExtra("origem", "1")
                intent.putExtra("titulo", "")
                intent.putExtra("mensagem", values[1])
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            } else if (values[0].equals("2")) {
                showAlertYesNo(
                    context,
                    values[1]!!,
                    "",
                    context.resources.getString(R.string.btnIntroEntrar).toUpperCase(Locale.getDefault()),
                    context.resources.getString(R.string.fechar).toUpperCase(Locale.getDefault()),
                    false,
                    onPositiveListener = { dialog ->
                        funcoes.GravaPreferencias("usuario", values[3]!!)
                        val intent = Intent()
                        intent.setClass(context, Login::class.java)
                        dialog.dismiss()
                        startActivity(intent)
                    },
                    onNegativeListener = { dialog ->
                        dialog.dismiss()
                    }
                ).show()
            } else {
                Toasty.error(context, values[1].toString()).show()
            }
        }

        override fun onPostExecute(result: Int?) {
            try {
                progress!!.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same request flow with tipo=1 and the Facebook id and picture URL.
     */
    inner class ProcessRegisterNewUserWithFacebook(private val context: Context) :
        AsyncTask<String, String, Int>() {
        private var progress: MaterialDialog? = null
        override fun onPreExecute() {
            progress = showAlertLoading(
                context,
                context.resources.getString(R.string.txt_aguarde),
                context.resources.getString(R.string.realizando_solicitacao),
                null,
                null,
                false,
                null,
                null
            )
            progress!!.show()
        }

        override fun doInBackground(vararg params: String): Int {
            var status = "1"
            var message = "Falha ao realizar cadastro."
            var pcacodigo = ""

            val nome = params[0]
            val email = params[1]
            val celular = params[2]
            val ddi = params[3]
            val idTerceiro = params[4]
            val imagem = params[5]

            val token = funcoes.RecuperaPreferencias("tokenGCM")

            val client = OkHttpClient()
            // Every "&" in the picture URL becomes "%26" so it is not read as a separator of this
            // query. No other character of imagem is escaped.
            val url =
                "${Utils.HOST_URL_SSL}/Service.php?metodo=inserePessoaCadastro_v2&nome=${URLEncoder.encode(nome, "UTF-8")}&email=${URLEncoder.encode(email, "UTF-8")}&celular=${URLEncoder.encode(celular, "UTF-8")}&ddi=$ddi&imagem=${imagem.replace(
                    "&",
                    "%26"
                )}&idterceiro=$idTerceiro&tipo=1&token=$token&so=Android&sistema=2"

            val request = Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(url)
                .get()
                .build()
            val response = try { client.newCall(request).execute() } catch (e: IOException) { null }
            if (response != null && response.code() != 200) response.close()
            if (response != null && response.code() == 200) {
                try {
                    val resultado = response.body()?.string()
                    Log.e("resultado", "Result: $resultado")
                    if (resultado != null) {
                        val serviceUtils =
                            JSONObject(resultado)
                        val schedArray = serviceUtils.getJSONArray("result")
                        val scheduleObjec = schedArray.getJSONObject(0)
                        if (scheduleObjec != null) {
                            status = scheduleObjec.getString("erro")
                            try {
                                message = scheduleObjec.getString("resultado")
                                pcacodigo = scheduleObjec.getString("pcacodigo")
                                if (status == "0") {
                                    funcoes.GravaPreferencias("pcacodigo", pcacodigo)
                                    funcoes.GravaPreferencias("pcacelular", celular)
                                    funcoes.GravaPreferencias("pcaddi", ddi)
                                    funcoes.GravaPreferencias("pcanome", nome)
                                    funcoes.GravaPreferencias("pcaimagem", "")
                                    funcoes.GravaPreferencias("pcaemail", email)
                                    funcoes.GravaPreferencias("usuario", email)
                                    funcoes.GravaPreferencias("tokenGCM", token)
                                    // The Facebook id is stored under both facebookid and
                                    // idTerceiro, with tipoTerceiro "1" matching tipo=1 in the
                                    // request.
                                    funcoes.GravaPreferencias("facebookid", facebookIdClient)
                                    funcoes.GravaPreferencias("idTerceiro", facebookIdClient)
                                    funcoes.GravaPreferencias("tipoTerceiro", "1")

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Published with the email at index 3, which the "2" dialog saves as "usuario" before
            // opening Login.
            publishProgress(status, message, pcacodigo, email)
            return 1
        }

        override fun onProgressUpdate(vararg values: String?) {
            if (values[0].equals("0")) {
                val intent = Intent()
                intent.setClass(context, Saloes::class.java)
                intent.putExtra("origem", "1")
                intent.putExtra("titulo", "")
                intent.putExtra("mensagem", values[1])
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            } else if (values[0].equals("2")) {
                showAlertYesNo(
                    context,
                    values[1]!!,
                    "",
                context.resources.getString(R.string.btnIntroEntrar).toUpperCase(Locale.getDefault()),
                context.resources.getString(R.string.fechar).toUpperCase(Locale.getDefault()),
                false,
                    onPositiveListener = { dialog ->
                        funcoes.GravaPreferencias("usuario", values[3]!!)
                        val intent = Intent()
                        intent.setClass(context, Login::class.java)
                        dialog.dismiss()
                        startActivity(intent)
                    },
                    onNegativeListener = { dialog ->
                        dialog.dismiss()
                    }
                ).show()
            } else {
                Toasty.error(context, values[1].toString()).show()
            }
        }

        override fun onPostExecute(result: Int?) {
            try {
                progress!!.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The toolbar up arrow, enabled in onCreate, acts like the back button. Other items go to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

}
