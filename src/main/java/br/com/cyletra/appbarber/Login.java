/*
 * Runs the sign-in screen. On start it tries a silent login from stored preferences, and it also
 * shows a username/password form with Facebook and Google buttons. Each login path runs one of
 * four AsyncTask inner classes: each builds a Service.php query URL, parses the JSON reply, saves
 * the session through GravaPreferencias and Funcoes, and reports a result code through
 * publishProgress. The UI thread branches on that code: 0 leads to MenuPrincipal through MudaTela,
 * 2 to Estabelecimentos, and 3 to MudaTelaSaloes. Location updates fill the latitude and longitude
 * sent with every login request, and the four salon lists are shared between a task's background
 * work and its UI callbacks.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.com.cyletra.appbarber.processos.ProcessoAlteraFotoCliente;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import customfonts.MyButton2;

import es.dmoral.toasty.Toasty;

import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener itself, so the network provider delivers positions straight into
 * onLocationChanged. The activity registers itself in onCreate and unregisters in onDestroy.
 */
public class Login extends AppCompatActivity implements LocationListener {

    /**
     * Minimum movement, in meters, before the network provider delivers another position. onCreate
     * pairs it with a minimum time of zero, so only distance throttles the updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10L;
    /**
     * Request code that MudaTelaSaloes and MudaTelaCadastreSe pass to requestPermissions.
     * onRequestPermissionsResult ignores results carrying any other code.
     */
    private static final int REQUEST_PERMITION_CODE = 11;
    /**
     * Aliases of this activity for use inside the inner AsyncTask classes and lambdas, where a
     * bare this would mean the inner object instead of the screen.
     */
    public Context contexto = this;
    public Activity activity = this;
    /**
     * Name of the preferences file that this class's RecuperaPreferencias reads and its
     * GravaPreferencias writes.
     */
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    /**
     * Push data copied from the launching intent in onCreate and forwarded by MudaTela. Message
     * and type start as a single space, which is not empty. So when the intent has no extras at
     * all, MudaTela still forwards the spaces with notificacao false. When extras exist but lack
     * mensagem, getString yields null and MudaTela forwards nothing.
     */
    private Boolean pushNotificacao = false;
    private String pushMsg = " ", pushTipo = " ";
    /**
     * Receives Facebook SDK activity results. onActivityResult hands it every result except the
     * Google sign-in one, and only that hand-off lets the callback registered in onCreate fire.
     */
    private CallbackManager callbackManager;
    private EditText edtUsuario, edtSenha;
    private RelativeLayout layoutLogin;
    private SharedPreferences sharedPreferences;
    /**
     * State of the password visibility toggle: false means the field is masked, true means it
     * shows plain text.
     */
    private Boolean showPassword = false;
    private ImageView imgMostraSenha;
    /**
     * Parallel lists filled when the server answers code 2, one entry per salon: the same index in
     * each list describes the same salon. doInBackground writes them on a worker thread, and
     * onProgressUpdate reads them on the UI thread and passes them to Estabelecimentos as
     * array-list extras.
     */
    private final ArrayList<String> nomeSalao = new ArrayList<>();
    private final ArrayList<String> codigoSalao = new ArrayList<>();
    private final ArrayList<String> imagemSalao = new ArrayList<>();
    private final ArrayList<String> perfilSalao = new ArrayList<>();
    /**
     * Coordinates as text, empty until the first location update arrives. Every login URL embeds
     * them, so a login started before any update sends empty latitude and longitude.
     * mensagemNovoCadastro holds the server message of a code 3 answer until MudaTelaSaloes shows
     * or forwards it.
     */
    private String latitude = "", longitude = "", mensagemNovoCadastro = "";
    /**
     * Facebook user id set by the Facebook login callback. ProcessoLoginTerceiros writes it into
     * both Facebook slots of the session, so those slots are empty when that task runs for Google
     * or for a stored pair.
     */
    private String mFacebookId = "";
    private Funcoes funcoes;
    /**
     * Request code for the Google sign-in activity. onActivityResult uses it to tell the Google
     * result apart from Facebook's.
     */
    private static final int RC_SIGN_IN = 2;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Records which screen asked for location permission: true for MudaTelaSaloes, false for
     * MudaTelaCadastreSe. onRequestPermissionsResult reads it to resume the matching flow once the
     * user grants the permission.
     */
    private boolean permissaoSaloes = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback manager has to exist before the Facebook callback is registered further
        // down and before any activity result can arrive.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);

        // Funcoes supplies the preference, connectivity, REST, hashing and dialog helpers used
        // across this class. It must be built before any login task or listener runs.
        funcoes = new Funcoes(contexto, this);
        // Google client that asks for an ID token and the email address. The signIn method later
        // launches its sign-in intent.
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build());
        // A cached Google account is only logged here. Returning Google users are logged in
        // through the stored idTerceiro and tipoTerceiro pair checked further down.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Log.e("HasAccount", "hasGoogleAccount ID: "+account.getId());
        }

        // region Verifica Latitude e Longiture
        String locationProvider = LocationManager.NETWORK_PROVIDER;
        // Updates are requested only when fine-location permission is already granted and the
        // network provider is enabled; this method never asks for the permission. Otherwise the
        // coordinates stay empty unless a later onCreate finds both conditions true. Any
        // exception, such as a SecurityException, is printed and startup continues.
        LocationManager locationManager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager != null) {
                boolean isProviderEnabled = locationManager.isProviderEnabled(locationProvider);
                if (ActivityCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (isProviderEnabled) {
                        // Register the listener with the Location Manager to receive location updates
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //endregion

        //region Facebook integração
        MyButton2 button_fb = (MyButton2) findViewById(R.id.login_button_fb);
        MyButton2 button_google = (MyButton2) findViewById(R.id.login_button_google);


        // Opens the terms-of-use address from Utils in whatever app handles ACTION_VIEW for it.
        TextView txtTermoUso = findViewById(R.id.txtTermoUso);
        txtTermoUso.setOnClickListener(v -> {
            Intent browserIntent_ = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.URL_TERMO_USO));
            startActivity(browserIntent_);
        });

        try {
            // On success, the Facebook user id goes into mFacebookId and the facebookid
            // preference. ProcessoLoginFacebook then runs with an empty company code, which
            // selects the loginFacebook_v2 request. Cancel and error are only logged, so the form
            // stays as it was.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        mFacebookId = AccessToken.getCurrentAccessToken().getUserId();
                        funcoes.GravaPreferencias("facebookid", AccessToken.getCurrentAccessToken().getUserId());
                        @SuppressWarnings("unchecked")
                        ProcessoLoginFacebook fb = new ProcessoLoginFacebook(contexto);
                        fb.execute(AccessToken.getCurrentAccessToken().getUserId(), "", funcoes.RecuperaPreferencias("ip"));
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("onCancel", "onCancel: ");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.e("onError", "Erro: " + exception.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Read permissions requested from Facebook each time the Facebook button is pressed.
        List<String> listanome = Arrays.asList("public_profile", "email");

        button_fb.setOnClickListener(v ->
                LoginManager.getInstance().logInWithReadPermissions(activity, listanome));

        button_google.setOnClickListener(v -> signIn());
        //endregion


        layoutLogin = (RelativeLayout) findViewById(R.id.layout_login);
        LinearLayout btnLogin = findViewById(R.id.btnLogin);
        TextView txt_esqueceusenha = findViewById(R.id.txtEsqueceuSenha);
        TextView txt_cadastre = findViewById(R.id.txtCadastreSe);
        imgMostraSenha = findViewById(R.id.imgMostraSenha);
        edtUsuario = findViewById(R.id.edtUsuario);
        edtSenha = findViewById(R.id.edtSenha);

        // Push payload supplied by whatever started this screen; MudaTela forwards it after a
        // successful login.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pushMsg = extras.getString("mensagem");
            pushTipo = extras.getString("dirfragment");
            pushNotificacao = extras.getBoolean("notificacao");
        }


        // Silent login, checked in priority order, and only the first match runs. First, a stored
        // username with password: text that funcoes.isValidEmail accepts goes to
        // ProcessoLoginEmail with an empty company code, anything else to ProcessoLogin. Next
        // comes a stored third-party id and type, then a bare Facebook id. Only this first branch
        // hides the form.
        if (!funcoes.RecuperaPreferencias("usuario").isEmpty() && !funcoes.RecuperaPreferencias("ususenha").isEmpty()) {
            layoutLogin.setVisibility(View.GONE);
            if (funcoes.isValidEmail(funcoes.RecuperaPreferencias("usuario"))) {
                @SuppressWarnings("unchecked")
                ProcessoLoginEmail processoLoginEmail = new ProcessoLoginEmail(contexto);
                processoLoginEmail.execute(funcoes.RecuperaPreferencias("usuario"), funcoes.RecuperaPreferencias("ususenha"), "", funcoes.RecuperaPreferencias("ip"));
            } else {
                @SuppressWarnings("unchecked")
                ProcessoLogin processoLogin = new ProcessoLogin(contexto);
                processoLogin.execute(funcoes.RecuperaPreferencias("usuario"), funcoes.RecuperaPreferencias("ususenha"), funcoes.RecuperaPreferencias("ip"));
            }

        } else if (!funcoes.RecuperaPreferencias("idTerceiro").isEmpty() && !funcoes.RecuperaPreferencias("tipoTerceiro").isEmpty()) {
            @SuppressWarnings("unchecked")
            ProcessoLoginTerceiros processoLoginTerceiro = new ProcessoLoginTerceiros(contexto);
            processoLoginTerceiro.execute(funcoes.RecuperaPreferencias("idTerceiro"), funcoes.RecuperaPreferencias("tipoTerceiro"), funcoes.RecuperaPreferencias("ip"));

        } else if (!funcoes.RecuperaPreferencias("facebookid").isEmpty()) {
            @SuppressWarnings("unchecked")
            ProcessoLoginFacebook fb = new ProcessoLoginFacebook(contexto);
            fb.execute(funcoes.RecuperaPreferencias("facebookid"), "", funcoes.RecuperaPreferencias("ip"));
        } else {
            layoutLogin.setVisibility(View.VISIBLE);
        }
        // Whichever branch ran above, the form is made visible and filled with the stored username
        // and password. A background login started above therefore runs while the form already
        // holds the saved values.
        layoutLogin.setVisibility(View.VISIBLE);
        String u = funcoes.RecuperaPreferencias("usuario");
        String s = funcoes.RecuperaPreferencias("ususenha");
        edtUsuario.setText(u);
        edtSenha.setText(s);
        // When a username is already filled in, focus moves to the password field so the user can
        // type straight away.
        if (!edtUsuario.getText().toString().equals("")) {
            edtSenha.requestFocus();
        }

        // Changing the transformation method moves the cursor, so the selection end is read first
        // and restored afterwards. The icon switches between the visibility and visibility-off
        // drawables to match the new state, and the flag flips last.
        imgMostraSenha.setOnClickListener(v -> {
            int startSelection = edtSenha.getSelectionEnd();
            if (showPassword) {
                edtSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
                imgMostraSenha.setImageResource(R.drawable.ic_visibility_grey600_48dp);
            } else {
                edtSenha.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                int endSelection = edtSenha.getSelectionEnd();
                imgMostraSenha.setImageResource(R.drawable.ic_visibility_off_grey600_48dp);
            }
            edtSenha.setSelection(startSelection);
            showPassword = !showPassword;
        });


        // Manual login. Without a connection only an error toast is shown. Text that
        // funcoes.isValidEmail accepts goes to ProcessoLoginEmail with an empty company code as
        // its third argument; anything else goes to ProcessoLogin as a plain username. Both tasks
        // get the ip preference as their last argument.
        btnLogin.setOnClickListener(v -> {
            if (funcoes.verificaConexao()) {
                if (funcoes.isValidEmail(edtUsuario.getText().toString())) {
                    @SuppressWarnings("unchecked")
                    ProcessoLoginEmail processoLoginEmail = new ProcessoLoginEmail(contexto);
                    processoLoginEmail.execute(edtUsuario.getText().toString(), edtSenha.getText().toString(), "", funcoes.RecuperaPreferencias("ip"));
                } else {
                    @SuppressWarnings("unchecked")
                    ProcessoLogin processoLogin = new ProcessoLogin(contexto);
                    processoLogin.execute(edtUsuario.getText().toString(), edtSenha.getText().toString(), funcoes.RecuperaPreferencias("ip"));
                }
            } else {
                Toasty.error(contexto, getString(R.string.txt_verifique_internet)).show();
            }
        });

        // Both links open their screens straight from the form; the sign-up link may first ask for
        // location permission.
        txt_esqueceusenha.setOnClickListener(v -> MudaTelaEsqueceuSenha());

        txt_cadastre.setOnClickListener(v -> MudaTelaCadastreSe());

    }

    /**
     * Signs out of the Google client first, clearing the account chosen last time, so the sign-in
     * intent lets the user pick an account again. The result comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Routes activity results. The Google sign-in request code is handled here, and every other
     * code goes to the Facebook callback manager, which ignores codes it does not own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // Pass the activity result to the Facebook SDK
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * getResult throws ApiException when sign-in fails or is cancelled; then only the status code
     * and its text are logged and the form stays as it was. On success, the Google id is saved as
     * idTerceiro with type 3 before the request is sent. The next launch therefore takes the
     * third-party branch of onCreate even if this request fails.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String googleUserID = account.getId();
            String ip = funcoes.RecuperaPreferencias("ip");
            funcoes.GravaPreferencias("tipoTerceiro", "3");
            funcoes.GravaPreferencias("idTerceiro", account.getId());
            @SuppressWarnings("unchecked")
            ProcessoLoginTerceiros processoLoginTerceiro = new ProcessoLoginTerceiros(contexto);
            processoLoginTerceiro.execute(googleUserID, "3", ip);


        } catch (ApiException e) {
            Log.e("ERRRO GOOGLE", "signInResult:failed code=" + e.getMessage());
            Log.e("ERRRO GOOGLE", "signInResult:message=" + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
        }
    }


    /**
     * Unregisters the location listener added in onCreate. The call runs even if onCreate never
     * registered it, and it happens before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Returns the stored text for a key, or an empty string when the key is absent. Callers
     * therefore test isEmpty or equals("") rather than null. Mode 0 is MODE_PRIVATE.
     */
    public String RecuperaPreferencias(final String parametro) {
        sharedPreferences = getSharedPreferences(PREFS_PRIVATE, 0);
        String preferencia = sharedPreferences.getString(parametro, "");
        sharedPreferences = null;
        return preferencia;
    }

    /**
     * Writes a whole session in one editor batch. The 25 positional parameters map to fixed keys,
     * and the login tasks pass them in this exact order. Adding, removing or moving a parameter
     * means updating every call in the four tasks.
     */
    public void GravaPreferencias(String usuario, String id, String imagem, String pescodigo,
                                   String pescodigoempresa, String usunome, String imagemCliente,
                                   String empresa, String usucodigo, String senha, String tipoperfil,
                                   String gestor, String wizard, String isFacebook, String facebookid, String usufacebookid, String cardid,
                                   String recebedor, String txrecebedor, String paiMoeda, String paiDDI, String usucontastarid, String tipoTerceiro, String idTerceiro, String abreviatura) {
        sharedPreferences = getSharedPreferences(PREFS_PRIVATE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null or empty image falls back to the host URL from Utils, so neither image key is
        // ever stored empty. Each '&' is then saved as %26; for example a.jpg?x=1&y=2 is stored as
        // a.jpg?x=1%26y=2.
        imagem = (imagem == null || imagem.equals("")) ? Utils.HOST_URL_SSL : imagem;
        imagemCliente = (imagemCliente == null || imagemCliente.equals("")) ? Utils.HOST_URL_SSL : imagemCliente;
        editor.putString("usuario", usuario);
        // The password parameter is stored under ususenha, and onCreate reads usuario and ususenha
        // back for silent login. Third-party and Facebook sessions pass empty strings for both,
        // which keeps onCreate off its first branch on later launches.
        editor.putString("ususenha", senha);
        editor.putString("id", id);
        editor.putString("imagem", imagem.replace("&", "%26"));
        editor.putString("pescodigo", pescodigo);
        editor.putString("pescodigoempresa", pescodigoempresa);
        editor.putString("usunome", usunome);
        editor.putString("imagemCliente", imagemCliente.replace("&", "%26"));
        editor.putString("empresa", empresa);
        editor.putString("usucodigo", usucodigo);
        editor.putString("tipoperfil", tipoperfil);
        editor.putString("gestor", gestor);
        editor.putString("wizard", wizard);
        editor.putString("isFacebook", isFacebook);
        editor.putString("facebookid", facebookid);
        editor.putString("usufacebookid", usufacebookid);
        editor.putString("cardid", cardid);
        editor.putString("recebedor", recebedor);
        editor.putString("txrecebedor", txrecebedor);
        editor.putString("paiMoeda", paiMoeda);
        editor.putString("paiDDI", paiDDI);
        editor.putString("usucontastarid", usucontastarid);
        editor.putString("idTerceiro", idTerceiro);
        editor.putString("tipoTerceiro", tipoTerceiro);
        editor.putString("abreviatura", abreviatura);
        // pastaFotos is the company name reduced to ASCII with no spaces. NFD splits each accented
        // letter into a base letter plus a combining mark, the first replaceAll drops every
        // non-ASCII character, and the second drops spaces. For example, Salão Bela Vista becomes
        // SalaoBelaVista. Normalizer throws on null, so empresa must be non-null.
        editor.putString("pastaFotos", Normalizer.normalize(empresa, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replaceAll(" ", ""));
        // apply commits in the background. Reads through the same SharedPreferences in this
        // process see the new values at once.
        editor.apply();
    }

    /**
     * Back opens Intro instead of finishing this screen the default way. With CLEAR_TOP and
     * SINGLE_TOP, an Intro already in the task is reused and the activities above it are finished;
     * otherwise a new Intro is started.
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        it.setClass(Login.this, Intro.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(it);
    }

    /**
     * Each position overwrites both text fields and is mirrored into preferences through Funcoes.
     * Login URLs built afterwards carry the latest coordinates, and a conversion error is only
     * printed.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            funcoes.GravaPreferencias("latitude", latitude);
            funcoes.GravaPreferencias("longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Provider status and enable or disable events are ignored; only new positions matter to this
     * screen.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Sets permissaoSaloes before asking, so a grant resumes here through
     * onRequestPermissionsResult. Both rationale branches make the same permission request. With
     * permission already granted, the stored pcacodigo picks the next screen.
     */
    public void MudaTelaSaloes() {
        permissaoSaloes = true;
        if (ActivityCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
            }
        } else {
            // No stored pcacodigo: the server message is toasted and SignUp opens. Its newregister
            // extra carries the stored third-party type, or 1 when there is none.
            if (funcoes.RecuperaPreferencias("pcacodigo").equals("")) {
                Toast.makeText(contexto, mensagemNovoCadastro, Toast.LENGTH_LONG).show();
                Intent it = new Intent();
                it.setClass(Login.this, SignUp.class);
                if (!funcoes.RecuperaPreferencias("tipoTerceiro").equals("")) {
                    it.putExtra("newregister", funcoes.RecuperaPreferencias("tipoTerceiro"));
                } else {
                    it.putExtra("newregister", "1");
                }
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            } else {
                // Client profile already known: Saloes opens with origem 1, an empty title and the
                // server message from the code 3 answer.
                Intent it = new Intent();
                it.setClass(Login.this, Saloes.class);
                it.putExtra("origem", "1");
                it.putExtra("titulo", "");
                it.putExtra("mensagem", mensagemNovoCadastro);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            }
        }
    }

    /**
     * Called on code 0 by each of the four tasks. It records lastLogin as epoch milliseconds,
     * opens MenuPrincipal and finishes this activity, so Back does not return to the form.
     */
    public void MudaTela() {
        funcoes.GravaPreferenciasLong("lastLogin", Calendar.getInstance().getTimeInMillis());
        Intent it = new Intent();
        it.setClass(Login.this, MenuPrincipal.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Push extras are forwarded only for a non-null, non-empty message. The single-space
        // default passes this test.
        if (pushMsg != null && !pushMsg.equals("")) {
            it.putExtra("dirfragment", pushTipo);
            it.putExtra("mensagem", pushMsg);
            it.putExtra("notificacao", pushNotificacao);
        }
        startActivity(it);
        finish();
    }

    public void MudaTelaEsqueceuSenha() {
        Intent it = new Intent();
        it.setClass(Login.this, EsqueceuSenha.class);


        startActivity(it);
    }

    /**
     * Clears permissaoSaloes, so a grant obtained here resumes sign-up in
     * onRequestPermissionsResult. With permission, SignUp opens only when the network location
     * provider is enabled; otherwise Funcoes shows its settings alert.
     */
    public void MudaTelaCadastreSe() {
        permissaoSaloes = false;
        if (ActivityCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
            }
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                boolean isProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isProviderEnabled) {
                    Intent it = new Intent();
                    it.setClass(Login.this, SignUp.class);
                    startActivity(it);
                } else {
                    funcoes.showSettingsAlert();
                }
            } else {
                funcoes.showSettingsAlert();
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissions and grantResults are parallel arrays read index by index. Each granted
        // fine-location entry resumes the flow chosen by permissaoSaloes: MudaTelaSaloes again, or
        // SignUp directly. A denial triggers nothing and the user stays on the form.
        if (requestCode == REQUEST_PERMITION_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) && grantResult == PackageManager.PERMISSION_GRANTED) {
                    if (permissaoSaloes) {
                        MudaTelaSaloes();
                    } else {
                        Intent it = new Intent();
                        it.setClass(Login.this, SignUp.class);
                        startActivity(it);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Username login. Empty input is rejected without a request; otherwise the Service.php login
     * method is called, the session saved and, on success, the person's parameters fetched. The
     * outcome is reported twice: publishProgress shows a dialog for any non-zero code, and the
     * returned boolean drives navigation in onPostExecute.
     */
    public class ProcessoLogin extends AsyncTask<String, String, Boolean> {

        private MaterialDialog progress;
        private Context context;

        ProcessoLogin(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Blocking progress dialog shown before the request. onPostExecute cancels it whatever
            // the outcome.
            progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde), getString(R.string.txt_realizando_login), null, null, false, null, null);
            progress.show();

        }

        @Override
        protected Boolean doInBackground(String... args) {

            // Arguments are positional: username, plain password, then the ip preference.
            String usuario = args[0];
            String senha = args[1];
            String ip = args[2];
            // Starts as the error code, so an empty login array or a parse failure before the
            // first erro is read is reported as failure.
            String result = "1"; // 0 = sucesso | 1 = erro | 2 = usuario possui perfil de funcionario ou cliente  |   3 = existe perfil de cliente para essa conta
            String resultado = "";
            String url = "";
            String usucodigo = "";
            String pescodigo = "";
            String pescodigoempresa = "";
            String usunome = "";
            String imagem = "";
            String usuImagem = "";
            String empresa = "";
            String id = "";
            String tprcodigo = "";
            String gestor = "";
            String usuWizard = "";
            String facebookId = "";
            String codigoRecebedor = "";
            String percentualRecebedor = "";
            String paiMoeda = "";
            String paiDDI = "";
            String usucontastarid = "";
            String cardid = "";
            String apelido = "";
            // An empty username or password skips the network and reports the matching prompt with
            // code 1.
            if (usuario.length() > 0) {
                if (senha.length() > 0) {

                    String versaoappbeleza = "";
                    try {
                        // Installed version name sent as versaoappbeleza. If the package lookup
                        // fails it stays empty and the request still goes out.
                        PackageInfo pInfo = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0);
                        versaoappbeleza = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Only the username goes through URLEncoder. The password is sent through
                    // funcoes.MD5, spaces in manufacturer and model become %20, and the IP loses
                    // surrounding and inner spaces. For example, a model named Phone X is sent as
                    // Phone%20X. The device token comes from the tokenGCM preference.
                    url = Utils.HOST_URL_SSL + "/Service.php?" +
                            "metodo=" + "login" + "&" +
                            "usuario=" + URLEncoder.encode(usuario) + "&" +
                            "senha=" + funcoes.MD5(senha) + "&" +
                            "so=Android" + "&" +
                            "soversao=" + Build.VERSION.SDK_INT + "&" +
                            "marca=" + (Build.MANUFACTURER).replace(" ", "%20") + "&" +
                            "modelo=" + (Build.MODEL).replace(" ", "%20") + "&" +
                            "devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") + "&" +
                            "versaoappbeleza=" + versaoappbeleza + "&" +
                            "conectado=1" + "&" +
                            "latitude=" + latitude + "&" +
                            "longitude=" + longitude + "&" +
                            "ip=" + (ip.trim()).replace(" ", "") + "&" +
                            "sistema=1" + "&" +
                            "subsistema=1" + "&" +
                            "sistemaacesso=2";

                    // A null reply from the parser is reported as a connection failure with the
                    // error code left at 1.
                    JSONParser jParser = new JSONParser();
                    JSONObject json = jParser.getJSONFromUrl(url);
                    if (json != null) {
                        try {
                            // Each element of the login array overwrites the fields and writes a
                            // full session, so with several elements the last one wins. An empty
                            // array leaves result at 1 and resultado empty.
                            JSONArray arrJsonSalao = json.getJSONArray("login");
                            for (int i = 0; i < arrJsonSalao.length(); i++) {
                                // getString throws JSONException when a key is absent. The catch
                                // below then ends parsing, and fields read before it keep their
                                // values.
                                JSONObject elemento = arrJsonSalao.getJSONObject(i);
                                result = elemento.getString("erro");
                                resultado = elemento.getString("resultado");
                                id = elemento.getString("id");
                                usucodigo = elemento.getString("usuCodigo");
                                pescodigo = elemento.getString("pesCodigo");
                                pescodigoempresa = elemento.getString("pesCodigoEmpresa");
                                usunome = elemento.getString("usuNome");
                                imagem = elemento.getString("imagem");
                                usuImagem = elemento.getString("usuImagem");
                                empresa = elemento.getString("empresa");
                                tprcodigo = elemento.getString("tprCodigo");
                                gestor = elemento.getString("gestor");
                                usuWizard = elemento.getString("usuWizard");
                                facebookId = elemento.getString("usuFacebookID");
                                paiMoeda = elemento.getString("paiMoeda");
                                paiDDI = elemento.getString("paiDDI");
                                usucontastarid = elemento.getString("usucontastarid");
                                apelido = elemento.getString("apelido");
                                cardid = (!elemento.getString("cardId").isEmpty()) ? elemento.getString("cardId") : "";
                                codigoRecebedor = (!elemento.getString("codigoRecebedor").isEmpty()) ? elemento.getString("codigoRecebedor") : "";
                                percentualRecebedor = (!elemento.getString("taxaRecebedor").isEmpty()) ? elemento.getString("taxaRecebedor") : "";
                                // isFacebook is 0 on this path and the third-party pair is empty.
                                // The typed username and password are stored, so the next launch
                                // retries through onCreate's first branch.
                                GravaPreferencias(usuario, id, imagem, pescodigo, pescodigoempresa, usunome, usuImagem, empresa, usucodigo, senha, tprcodigo, gestor, usuWizard, "0", "", facebookId, cardid, codigoRecebedor, percentualRecebedor, paiMoeda, paiDDI, usucontastarid, "", "", apelido);
                            }
                            // When the code contains 0, the person's parameters are fetched from
                            // API_APP and saved as the text of the result array. A reply without
                            // that array is saved whole instead. A reply that is not JSON throws
                            // into the outer catch, and no parameters are saved.
                            if (result.contains("0")) {
                                url = Utils.API_APP + "BuscaParametroPessoav2";
                                url = url + "?api_key=" + Utils.API_KEY;
                                url = url + "&id=" + id;
                                url = url + "&tipo=1";
                                String strParametro = funcoes.restGet(url);
                                JSONObject jsonParam = new JSONObject(strParametro);
                                try {
                                    JSONArray jsonParametros = jsonParam.getJSONArray("result");
                                    strParametro = jsonParametros.toString();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                funcoes.GravaPreferencias("parametros", strParametro);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultado = getString(R.string.falha_conexao);
                    }
                } else resultado = getString(R.string.insira_senha);
            } else resultado = getString(R.string.insira_usuario);

            // Sends code and message to onProgressUpdate on the UI thread. The boolean returned
            // below tells onPostExecute separately whether to navigate.
            publishProgress(result, resultado);

            return result.equals("0");
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Navigation runs before the dialog is cancelled. MudaTela also finishes the activity.
            if (ok) {
                MudaTela();
            }
            try {
                progress.cancel();
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            // Any non-zero code shows the server or validation message in an OK dialog, unless the
            // activity is finishing. The form is made visible again so the user can retry.
            if (!values[0].equals("0")) {
                if (!isFinishing()) {
                    UtilKt.showAlertYesNo(
                            context,
                            null,
                            values[1],
                            context.getString(android.R.string.ok),
                            null,
                            false,
                            dialog -> {
                                dialog.dismiss();
                                return null;
                            },
                            dialog -> {
                                dialog.dismiss();
                                return null;
                            }
                    ).show();
                    // The password visibility icon is hidden after a failed username login, while
                    // the form stays visible.
                    imgMostraSenha.setVisibility(View.GONE);
                    layoutLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Email login with an optional company code as the third argument. Empty selects loginEmail_v2
     * with fresh salon lists; non-empty selects loginEmailEmpresa_v2 for that company. The task
     * returns true in every case, and all navigation happens in onProgressUpdate from the
     * published code.
     */
    public class ProcessoLoginEmail extends AsyncTask<String, String, Boolean> {

        private MaterialDialog progress;
        private Context context;

        ProcessoLoginEmail(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde), getString(R.string.txt_realizando_login), null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Arguments are positional: email, plain password, company code (empty for a general
            // login), then the ip preference.
            String email = args[0];
            String senha = args[1];
            String codigoEmpresa = args[2];
            String ip = args[3];
            String result = "1"; // 0 = sucesso | 1 = erro | 2 = usuario possui perfil de funcionario ou cliente  |   3 = existe perfil de cliente para essa conta
            String resultado = "";
            String url = "";
            String usucodigo = "";
            String pescodigo = "";
            String pescodigoempresa = "";
            String usunome = "";
            String imagem = "";
            String usuImagem = "";
            String empresa = "";
            String id = "";
            String tprcodigo = "";
            String gestor = "";
            String usuWizard = "";
            String codigoRecebedor = "";
            String percentualRecebedor = "";
            String cardid = "";
            String usucontastarid = "";
            String apelido = "";

            String versaoappbeleza = "";
            try {
                PackageInfo pInfo = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0);
                versaoappbeleza = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A general email login empties the shared salon lists and their saved copies, so
            // salons from an earlier run are not shown again. The company branch leaves both as
            // they are.
            if (codigoEmpresa.equals("")) {
                nomeSalao.clear();
                codigoSalao.clear();
                imagemSalao.clear();
                perfilSalao.clear();
                funcoes.GravaPreferencias("codigoSalaoSet", "");
                funcoes.GravaPreferencias("nomeSalaoSet", "");
                funcoes.GravaPreferencias("imagemSalaoSet", "");

                // Built like the username request, but with the email URL-encoded under the email
                // key and the loginEmail_v2 method.
                url = Utils.HOST_URL_SSL + "/Service.php?" +
                        "metodo=" + "loginEmail_v2" + "&" +
                        "email=" + URLEncoder.encode(email) + "&" +
                        "senha=" + funcoes.MD5(senha) + "&" +
                        "so=Android" + "&" +
                        "soversao=" + Build.VERSION.SDK_INT + "&" +
                        "marca=" + (Build.MANUFACTURER).replace(" ", "%20") + "&" +
                        "modelo=" + (Build.MODEL).replace(" ", "%20") + "&" +
                        "devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") + "&" +
                        "versaoappbeleza=" + versaoappbeleza + "&" +
                        "conectado=1" + "&" +
                        "latitude=" + latitude + "&" +
                        "longitude=" + longitude + "&" +
                        "ip=" + (ip.trim()).replace(" ", "") + "&" +
                        "sistema=1" + "&" +
                        "subsistema=1" + "&" +
                        "sistemaacesso=2";

                // the password hash is masked before logging
                Log.e("url login", url.replaceAll("senha=[^&]*", "senha=***"));
                // The general method answers under the login key, the company method further down
                // under result.
                String CHAVE = "login";


                JSONParser jParser = new JSONParser();

                // An exception outside the inner JSON catch resets the outcome to code 1 with the
                // connection-failure message, whatever the loop had read.
                try {
                    JSONObject json = jParser.getJSONFromUrl(url);
                    if (json != null) {
                        try {
                            JSONArray arrJsonSalao = json.getJSONArray(CHAVE);

                            for (int i = 0; i < arrJsonSalao.length(); i++) {
                                JSONObject elemento = arrJsonSalao.getJSONObject(i);
                                result = elemento.getString("erro");
                                resultado = elemento.getString("resultado");
                                // Code 3: the client profile fields are saved. usuario and
                                // ususenha are overwritten with that profile's email and the typed
                                // password, so the next launch retries silently with them.
                                if (result.equals("3")) {
                                    funcoes.GravaPreferencias("pcacodigo", elemento.getString("pcacodigo"));
                                    funcoes.GravaPreferencias("pcanome", elemento.getString("pcanome"));
                                    funcoes.GravaPreferencias("pcacelular", elemento.getString("pcacelular"));
                                    funcoes.GravaPreferencias("pcaemail", elemento.getString("pcaemail"));
                                    funcoes.GravaPreferencias("pcaimagem", elemento.getString("pcaimagem"));
                                    funcoes.GravaPreferencias("usuario", elemento.getString("pcaemail"));
                                    funcoes.GravaPreferencias("ususenha", senha);

                                } else if (result.equals("2")) { //Existe perfil para esse email mas não é de Empresa
                                    // Code 2 appends one salon per element to the parallel lists;
                                    // onProgressUpdate passes them to Estabelecimentos.
                                    nomeSalao.add(elemento.getString("resultado"));
                                    codigoSalao.add(elemento.getString("pesCodigo"));
                                    imagemSalao.add(elemento.getString("imagem"));
                                    perfilSalao.add(elemento.getString("tprCodigo"));

                                } else {
                                    // Any other code is read as a full session. A missing key
                                    // throws JSONException, and the catch below ends the loop.
                                    id = elemento.getString("id");
                                    usucodigo = elemento.getString("usuCodigo");
                                    pescodigo = elemento.getString("pesCodigo");
                                    pescodigoempresa = elemento.getString("pesCodigoEmpresa");
                                    usunome = elemento.getString("usuNome");
                                    imagem = elemento.getString("imagem");
                                    usuImagem = elemento.getString("usuImagem");
                                    empresa = elemento.getString("empresa");
                                    tprcodigo = elemento.getString("tprCodigo");
                                    gestor = elemento.getString("gestor");
                                    usuWizard = elemento.getString("usuWizard");
                                    usucontastarid = elemento.getString("usucontastarid");
                                    apelido = elemento.getString("apelido");
                                    cardid = (!elemento.getString("cardId").isEmpty()) ? elemento.getString("cardId") : "";
                                    codigoRecebedor = (!elemento.getString("codigoRecebedor").isEmpty()) ? elemento.getString("codigoRecebedor") : "";
                                    percentualRecebedor = (!elemento.getString("taxaRecebedor").isEmpty()) ? elemento.getString("taxaRecebedor") : "";
                                    if (result.contains("0")) {
                                        url = Utils.API_APP + "BuscaParametroPessoav2";
                                        url = url + "?api_key=" + Utils.API_KEY;
                                        url = url + "&id=" + id;
                                        url = url + "&tipo=1";
                                        String strParametro = funcoes.restGet(url);
                                        JSONObject jsonParam = new JSONObject(strParametro);
                                        try {
                                            JSONArray jsonParametros = jsonParam.getJSONArray("result");
                                            strParametro = jsonParametros.toString();
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        funcoes.GravaPreferencias("parametros", strParametro);
                                    }
                                    // Client-profile fields are saved alongside the session, so
                                    // MudaTelaSaloes later finds pcacodigo filled in.
                                    funcoes.GravaPreferencias("pcacodigo", elemento.getString("pcacodigo"));
                                    funcoes.GravaPreferencias("pcanome", elemento.getString("pcanome"));
                                    funcoes.GravaPreferencias("pcacelular", elemento.getString("pcacelular"));
                                    funcoes.GravaPreferencias("pcaemail", elemento.getString("pcaemail"));
                                    funcoes.GravaPreferencias("pcaimagem", elemento.getString("pcaimagem"));
                                    // The email becomes usuario with the typed password, and the
                                    // third-party pair is left empty. onCreate's first branch
                                    // picks this account up on the next launch.
                                    GravaPreferencias(email, id, imagem, pescodigo, pescodigoempresa, usunome, usuImagem, empresa, usucodigo, senha, tprcodigo, gestor, usuWizard, "1", "", "", cardid, codigoRecebedor, percentualRecebedor, "", "", usucontastarid, "", "", apelido);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultado = getString(R.string.falha_conexao);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "1";
                    resultado = getString(R.string.falha_conexao);
                }
            } else {
                // Company login: the parsing is the same, but the lists were not cleared, so new
                // salons are appended to whatever an earlier run left.
                String CHAVE = "result";

                // Same query as the general email request plus pescodigoempresa, which is inserted
                // without encoding.
                url = Utils.HOST_URL_SSL + "/Service.php?" +
                        "metodo=" + "loginEmailEmpresa_v2" + "&" +
                        "email=" + URLEncoder.encode(email) + "&" +
                        "senha=" + funcoes.MD5(senha) + "&" +
                        "so=Android" + "&" +
                        "pescodigoempresa=" + codigoEmpresa + "&" +
                        "soversao=" + Build.VERSION.SDK_INT + "&" +
                        "marca=" + (Build.MANUFACTURER).replace(" ", "%20") + "&" +
                        "modelo=" + (Build.MODEL).replace(" ", "%20") + "&" +
                        "devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") + "&" +
                        "versaoappbeleza=" + versaoappbeleza + "&" +
                        "conectado=1" + "&" +
                        "latitude=" + latitude + "&" +
                        "longitude=" + longitude + "&" +
                        "ip=" + (ip.trim()).replace(" ", "") + "&" +
                        "sistema=1" + "&" +
                        "subsistema=1" + "&" +
                        "sistemaacesso=2";

                // the password hash is masked before logging
                Log.e("url login", url.replaceAll("senha=[^&]*", "senha=***"));

                try {
                    JSONParser jParser = new JSONParser();
                    JSONObject json = jParser.getJSONFromUrl(url);
                    if (json != null) {
                        try {

                            JSONArray arrJsonSalao = json.getJSONArray(CHAVE);
                            for (int i = 0; i < arrJsonSalao.length(); i++) {
                                JSONObject elemento = arrJsonSalao.getJSONObject(i);
                                result = elemento.getString("erro");
                                resultado = elemento.getString("resultado");
                                if (result.equals("3")) {
                                    funcoes.GravaPreferencias("pcacodigo", elemento.getString("pcacodigo"));
                                    funcoes.GravaPreferencias("pcanome", elemento.getString("pcanome"));
                                    funcoes.GravaPreferencias("pcacelular", elemento.getString("pcacelular"));
                                    funcoes.GravaPreferencias("pcaemail", elemento.getString("pcaemail"));
                                    funcoes.GravaPreferencias("pcaimagem", elemento.getString("pcaimagem"));
                                    funcoes.GravaPreferencias("usuario", elemento.getString("pcaemail"));
                                    funcoes.GravaPreferencias("ususenha", senha);
                                } else if (result.equals("2")) { //Existe perfil para esse email mas não é de Empresa
                                    nomeSalao.add(elemento.getString("resultado"));
                                    codigoSalao.add(elemento.getString("pesCodigo"));
                                    imagemSalao.add(elemento.getString("imagem"));
                                    perfilSalao.add(elemento.getString("tprCodigo"));
                                } else {
                                    id = elemento.getString("id");
                                    usucodigo = elemento.getString("usuCodigo");
                                    pescodigo = elemento.getString("pesCodigo");
                                    pescodigoempresa = elemento.getString("pesCodigoEmpresa");
                                    usunome = elemento.getString("usuNome");
                                    imagem = elemento.getString("imagem");
                                    usuImagem = elemento.getString("usuImagem");
                                    empresa = elemento.getString("empresa");
                                    tprcodigo = elemento.getString("tprCodigo");
                                    gestor = elemento.getString("gestor");
                                    usuWizard = elemento.getString("usuWizard");
                                    usucontastarid = elemento.getString("usucontastarid");
                                    apelido = elemento.getString("apelido");
                                    cardid = (!elemento.getString("cardId").isEmpty()) ? elemento.getString("cardId") : "";
                                    codigoRecebedor = (!elemento.getString("codigoRecebedor").isEmpty()) ? elemento.getString("codigoRecebedor") : "";
                                    percentualRecebedor = (!elemento.getString("taxaRecebedor").isEmpty()) ? elemento.getString("taxaRecebedor") : "";
                                    if (result.contains("0")) {

                                        url = Utils.API_APP + "BuscaParametroPessoav2";
                                        url = url + "?api_key=" + Utils.API_KEY;
                                        url = url + "&id=" + id;
                                        url = url + "&tipo=1";
                                        String strParametro = funcoes.restGet(url);
                                        JSONObject jsonParam = new JSONObject(strParametro);
                                        try {
                                            JSONArray jsonParametros = jsonParam.getJSONArray("result");
                                            strParametro = jsonParametros.toString();
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        funcoes.GravaPreferencias("parametros", strParametro);
                                    }
                                    funcoes.GravaPreferencias("pcacodigo", elemento.getString("pcacodigo"));
                                    funcoes.GravaPreferencias("pcanome", elemento.getString("pcanome"));
                                    funcoes.GravaPreferencias("pcacelular", elemento.getString("pcacelular"));
                                    funcoes.GravaPreferencias("pcaemail", elemento.getString("pcaemail"));
                                    funcoes.GravaPreferencias("pcaimagem", elemento.getString("pcaimagem"));
                                    GravaPreferencias(email, id, imagem, pescodigo, pescodigoempresa, usunome, usuImagem, empresa, usucodigo, senha, tprcodigo, gestor, usuWizard, "1", "", "", cardid, codigoRecebedor, percentualRecebedor, "", "", usucontastarid, "", "", apelido);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultado = getString(R.string.falha_conexao);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "1";
                    resultado = getString(R.string.falha_conexao);
                }
            }
            // The salon lists are saved as their toString form, such as [12, 34] for two codes.
            // This happens only when the final code is 0 and the code list is non-empty; with a
            // company login, entries left from earlier runs count.
            if (result.equals("0")) {
                if (codigoSalao.size() > 0) {
                    funcoes.GravaPreferencias("codigoSalaoSet", codigoSalao.toString());
                    funcoes.GravaPreferencias("nomeSalaoSet", nomeSalao.toString());
                    funcoes.GravaPreferencias("imagemSalaoSet", imagemSalao.toString());
                }
            }

            // Code and message go to onProgressUpdate. This task has no onPostExecute, so that
            // method also closes the progress dialog.
            publishProgress(result, resultado);
            return true;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(final String... values) {
            // The dialog is dismissed only while the activity is not finishing and the dialog is
            // still showing.
            if (!isFinishing() && progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // Dispatch on the published code: 0 opens the main menu, 2 the salon picker, 3 the
            // client-profile flow; anything else shows the message.
            switch (values[0]) {
                case "0":
                    MudaTela();
                    break;
                // The credentials are read from the form fields, not from the task arguments. On a
                // silent login they hold the stored values that onCreate copied into them.
                case "2": {
                    Intent it = new Intent();
                    it.setClass(Login.this, Estabelecimentos.class);
                    it.putStringArrayListExtra("nomeList", nomeSalao);
                    it.putStringArrayListExtra("logoList", imagemSalao);
                    it.putStringArrayListExtra("codigoList", codigoSalao);
                    it.putStringArrayListExtra("tipoPerfilList", perfilSalao);
                    it.putExtra("latitude", latitude);
                    it.putExtra("longitude", longitude);
                    it.putExtra("usuario", edtUsuario.getText().toString());
                    it.putExtra("senha", edtSenha.getText().toString());
                    it.putExtra("tipologin", "0");// Email
                    startActivity(it);
                }
                break;
                // Keeps the server message for MudaTelaSaloes, which either toasts it before
                // SignUp or passes it to Saloes.
                case "3":
                    mensagemNovoCadastro = values[1];
                    MudaTelaSaloes();
                    break;
                // Any other code, such as 1, shows the message in an OK dialog and re-shows the
                // form, unless the activity is finishing.
                default:
                    if (!isFinishing()) {
                        UtilKt.showAlertYesNo(
                                context,
                                null,
                                values[1],
                                context.getString(android.R.string.ok),
                                null,
                                false,
                                dialog -> {
                                    if (values[0].equals("0"))
                                        onBackPressed();
                                    return null;
                                },
                                dialog -> {
                                    dialog.dismiss();
                                    return null;
                                }
                        ).show();
                        layoutLogin.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Login by third-party id and type, used by Google sign-in (type 3) and by stored pairs at
     * startup. It clears the salon lists on every run. onProgressUpdate dispatches codes 0 to 3,
     * and onPostExecute only cancels the dialog.
     */
    public class ProcessoLoginTerceiros extends AsyncTask<String, String, Boolean> {

        private MaterialDialog progress;
        private final Context context;

        ProcessoLoginTerceiros(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde), getString(R.string.txt_realizando_login), null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Arguments are positional: third-party id, type, then the ip preference.
            String idTerceiro = args[0];
            String tipo = args[1];
            String ip = args[2];
            String result = "1"; // 0 = sucesso | 1 = erro | 2 = usuario possui perfil de funcionario ou cliente  |   3 = existe perfil de cliente para essa conta
            String resultado = "";
            String url = "";
            String usucodigo = "";
            String pescodigo = "";
            String pescodigoempresa = "";
            String usunome = "";
            String imagem = "";
            String usuImagem = "";
            String empresa = "";
            String id = "";
            String tprcodigo = "";
            String gestor = "";
            String usuWizard = "";
            String codigoRecebedor = "";
            String percentualRecebedor = "";
            String cardid = "";
            String usucontastarid = "";
            String apelido = "";

            String versaoappbeleza = "";
            try {
                PackageInfo pInfo = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0);
                versaoappbeleza = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The lists are cleared here, but their saved copies are not; those are replaced only
            // on a code 0 reply with salons.
            nomeSalao.clear();
            codigoSalao.clear();
            imagemSalao.clear();
            perfilSalao.clear();

            // The third-party id and type go into the URL as given, without encoding; the device
            // fields are built as in the other requests.
            url = Utils.HOST_URL_SSL + "/Service.php?" +
                    "metodo=" + "loginTerceiros" + "&" +
                    "idterceiro=" + idTerceiro + "&" +
                    "tipo=" + tipo + "&" +
                    "so=Android" + "&" +
                    "soversao=" + Build.VERSION.SDK_INT + "&" +
                    "marca=" + (Build.MANUFACTURER).replace(" ", "%20") + "&" +
                    "modelo=" + (Build.MODEL).replace(" ", "%20") + "&" +
                    "devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") + "&" +
                    "versaoappbeleza=" + versaoappbeleza + "&" +
                    "conectado=1" + "&" +
                    "latitude=" + latitude + "&" +
                    "longitude=" + longitude + "&" +
                    "ip=" + (ip.trim()).replace(" ", "") + "&" +
                    "sistema=1" + "&" +
                    "subsistema=1" + "&" +
                    "sistemaacesso=2";

            Log.e("URL TERCEIRO", url);
            String CHAVE = "result";

            JSONParser jParser = new JSONParser();

            JSONObject json = jParser.getJSONFromUrl(url);
            if (json != null) {
                try {

                    JSONArray arrJsonSalao = json.getJSONArray(CHAVE);
                    for (int i = 0; i < arrJsonSalao.length(); i++) {
                        JSONObject elemento = arrJsonSalao.getJSONObject(i);
                        result = elemento.getString("erro");
                        resultado = elemento.getString("resultado");

                        // Code 3 saves the client profile and the type. Code 2 saves id and type
                        // with each salon, so a later launch of onCreate can retry the same pair.
                        if (result.equals("3")) {
                            funcoes.GravaPreferencias("pcacodigo", elemento.getString("pcacodigo"));
                            funcoes.GravaPreferencias("pcanome", elemento.getString("pcanome"));
                            funcoes.GravaPreferencias("pcacelular", elemento.getString("pcacelular"));
                            funcoes.GravaPreferencias("pcaemail", elemento.getString("pcaemail"));
                            funcoes.GravaPreferencias("pcaimagem", elemento.getString("pcaimagem"));
                            funcoes.GravaPreferencias("tipoTerceiro", tipo);
                        } else if (result.equals("2")) {
                            nomeSalao.add(elemento.getString("resultado"));
                            codigoSalao.add(elemento.getString("pesCodigo"));
                            imagemSalao.add(elemento.getString("imagem"));
                            perfilSalao.add(elemento.getString("tprCodigo"));
                            funcoes.GravaPreferencias("idTerceiro", idTerceiro);
                            funcoes.GravaPreferencias("tipoTerceiro", tipo);
                        } else {
                            // Session branch. A missing key throws JSONException, and the catch
                            // below skips the rest of the reply.
                            id = elemento.getString("id");
                            usucodigo = elemento.getString("usuCodigo");
                            pescodigo = elemento.getString("pesCodigo");
                            pescodigoempresa = elemento.getString("pesCodigoEmpresa");
                            usunome = elemento.getString("usuNome");
                            imagem = elemento.getString("imagem");
                            usuImagem = elemento.getString("usuImagem");
                            empresa = elemento.getString("empresa");
                            tprcodigo = elemento.getString("tprCodigo");
                            gestor = elemento.getString("gestor");
                            usuWizard = elemento.getString("usuWizard");
                            usucontastarid = elemento.getString("usucontastarid");
                            apelido = elemento.getString("apelido");
                            cardid = (!elemento.getString("cardId").isEmpty()) ? elemento.getString("cardId") : "";
                            codigoRecebedor = (!elemento.getString("codigoRecebedor").isEmpty()) ? elemento.getString("codigoRecebedor") : "";
                            percentualRecebedor = (!elemento.getString("taxaRecebedor").isEmpty()) ? elemento.getString("taxaRecebedor") : "";

                            Bundle parameters = new Bundle();
                            parameters.putString("type", "large");
                            parameters.putString("redirect", "false");
                            // Only an exact code 0 fetches and saves the person's parameters from
                            // API_APP.
                            if (result.equals("0")) {

                                url = Utils.API_APP + "BuscaParametroPessoav2";
                                url = url + "?api_key=" + Utils.API_KEY;
                                url = url + "&id=" + id;
                                url = url + "&tipo=1";
                                String strParametro = funcoes.restGet(url);
                                JSONObject jsonParam = new JSONObject(strParametro);
                                try {
                                    JSONArray jsonParametros = jsonParam.getJSONArray("result");
                                    strParametro = jsonParametros.toString();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                funcoes.GravaPreferencias("parametros", strParametro);
                            }
                            funcoes.GravaPreferencias("pcacodigo", elemento.getString("pcacodigo"));
                            funcoes.GravaPreferencias("pcanome", elemento.getString("pcanome"));
                            funcoes.GravaPreferencias("pcacelular", elemento.getString("pcacelular"));
                            funcoes.GravaPreferencias("pcaemail", elemento.getString("pcaemail"));
                            funcoes.GravaPreferencias("pcaimagem", elemento.getString("pcaimagem"));
                            // usuario and ususenha are written empty, so onCreate skips the
                            // username branch next time and uses this tipo and idTerceiro pair.
                            // The Facebook slots take mFacebookId, which is empty unless the
                            // Facebook callback ran in this activity.
                            GravaPreferencias("", id, imagem, pescodigo, pescodigoempresa, usunome, usuImagem, empresa, usucodigo, "", tprcodigo, gestor, usuWizard, "1", mFacebookId, mFacebookId, cardid, codigoRecebedor, percentualRecebedor, "", "", usucontastarid, tipo, idTerceiro, apelido);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                resultado = getString(R.string.falha_conexao);
            }

            // The code is published before the salon lists are saved below. Saving continues on
            // this worker thread while onProgressUpdate waits in the UI thread's queue.
            publishProgress(result, resultado);

            if (result.equals("0")) {
                if (codigoSalao.size() > 0) {
                    funcoes.GravaPreferencias("codigoSalaoSet", codigoSalao.toString());
                    funcoes.GravaPreferencias("nomeSalaoSet", nomeSalao.toString());
                    funcoes.GravaPreferencias("imagemSalaoSet", imagemSalao.toString());
                }
            }

            return true;
        }


        /**
         * Only closes the loading dialog; navigation already happened in onProgressUpdate.
         */
        @Override
        protected void onPostExecute(Boolean versaoCompativel) {
            try {
                progress.cancel();
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            // Code 0 opens the main menu, 1 shows the message in a snackbar over the form, 2 opens
            // Estabelecimentos with tipologin 2, and 3 goes through MudaTelaSaloes. Any other code
            // changes nothing apart from the dialog closed in onPostExecute.
            if (values[0].equals("0")) {
                MudaTela();
            } else if (values[0].equals("1")) {
                funcoes.mostraSnackBarColor(values[1], R.color.alert, R.color.white, layoutLogin);
                layoutLogin.setVisibility(View.VISIBLE);
            } else if (values[0].equals("2")) {
                Intent it = new Intent();
                it.setClass(Login.this, Estabelecimentos.class);
                it.putStringArrayListExtra("nomeList", nomeSalao);
                it.putStringArrayListExtra("logoList", imagemSalao);
                it.putStringArrayListExtra("codigoList", codigoSalao);
                it.putStringArrayListExtra("tipoPerfilList", perfilSalao);
                it.putExtra("latitude", latitude);
                it.putExtra("longitude", longitude);
                it.putExtra("tipologin", "2");
                startActivity(it);
            } else if (values[0].equals("3")) {
                mensagemNovoCadastro = values[1];
                MudaTelaSaloes();
            }
        }
    }

    /**
     * Login by Facebook user id. An optional company code selects loginFacebook_v2 or
     * loginFacebookEmpresa_v2. A session answer saves the Facebook id as third-party type 1 and
     * can replace the client photo with the Facebook profile picture through a Graph API request.
     */
    public class ProcessoLoginFacebook extends AsyncTask<String, String, Boolean> {

        private MaterialDialog progress;
        private Context context;


        ProcessoLoginFacebook(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde), getString(R.string.txt_realizando_login), null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Arguments are positional: Facebook user id, company code (empty for a general
            // login), then the ip preference.
            String facebookId = args[0];
            String codigoEmpresa = args[1];
            String ip = args[2];
            String result = "1"; // 0 = sucesso | 1 = erro | 2 = usuario possui perfil de funcionario
            String resultado = "";
            String url = "";
            String usucodigo = "";
            String pescodigo = "";
            String pescodigoempresa = "";
            String usunome = "";
            String imagem = "";
            String usuImagem = "";
            String empresa = "";
            String id = "";
            String tprcodigo = "";
            String gestor = "";
            String usuWizard = "";
            String codigoRecebedor = "";
            String percentualRecebedor = "";
            String cardid = "";
            String usucontastarid = "";
            String apelido = "";

            String versaoappbeleza = "";
            try {
                PackageInfo pInfo = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0);
                versaoappbeleza = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }



            // Only the general request resets the salon lists and their saved copies; a company
            // request appends to them.
            if (codigoEmpresa.equals("")) {
                nomeSalao.clear();
                codigoSalao.clear();
                imagemSalao.clear();
                perfilSalao.clear();
                funcoes.GravaPreferencias("codigoSalaoSet", "");
                funcoes.GravaPreferencias("nomeSalaoSet", "");
                funcoes.GravaPreferencias("imagemSalaoSet", "");

                url = Utils.HOST_URL_SSL + "/Service.php?" +
                        "metodo=" + "loginFacebook_v2" + "&" +
                        "facebookid=" + facebookId + "&" +
                        "so=Android" + "&" +
                        "soversao=" + Build.VERSION.SDK_INT + "&" +
                        "marca=" + (Build.MANUFACTURER).replace(" ", "%20") + "&" +
                        "modelo=" + (Build.MODEL).replace(" ", "%20") + "&" +
                        "devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") + "&" +
                        "versaoappbeleza=" + versaoappbeleza + "&" +
                        "conectado=1" + "&" +
                        "latitude=" + latitude + "&" +
                        "longitude=" + longitude + "&" +
                        "ip=" + (ip.trim()).replace(" ", "") + "&" +
                        "sistema=1" + "&" +
                        "subsistema=1" + "&" +
                        "sistemaacesso=2";
            } else {
                // Company variant: the same query plus pescodigoempresa, which is inserted without
                // encoding.
                url = Utils.HOST_URL_SSL + "/Service.php?" +
                        "metodo=" + "loginFacebookEmpresa_v2" + "&" +
                        "facebookid=" + facebookId + "&" +
                        "so=Android" + "&" +
                        "pescodigoempresa=" + codigoEmpresa + "&" +
                        "soversao=" + Build.VERSION.SDK_INT + "&" +
                        "marca=" + (Build.MANUFACTURER).replace(" ", "%20") + "&" +
                        "modelo=" + (Build.MODEL).replace(" ", "%20") + "&" +
                        "devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") + "&" +
                        "versaoappbeleza=" + versaoappbeleza + "&" +
                        "conectado=1" + "&" +
                        "latitude=" + latitude + "&" +
                        "longitude=" + longitude + "&" +
                        "ip=" + (ip.trim()).replace(" ", "") + "&" +
                        "sistema=1" + "&" +
                        "subsistema=1" + "&" +
                        "sistemaacesso=2";

            }
            Log.e("URL FACEBOOK", url);
            String CHAVE = "result";

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray arrJsonSalao = json.getJSONArray(CHAVE);
                    for (int i = 0; i < arrJsonSalao.length(); i++) {
                        JSONObject elemento = arrJsonSalao.getJSONObject(i);
                        result = elemento.getString("erro");
                        resultado = elemento.getString("resultado");
                        // Code 3 saves only the client profile fields here and leaves the type and
                        // id untouched. Code 2 appends one salon per element.
                        if (result.equals("3")) {
                            funcoes.GravaPreferencias("pcacodigo", elemento.getString("pcacodigo"));
                            funcoes.GravaPreferencias("pcanome", elemento.getString("pcanome"));
                            funcoes.GravaPreferencias("pcacelular", elemento.getString("pcacelular"));
                            funcoes.GravaPreferencias("pcaemail", elemento.getString("pcaemail"));
                            funcoes.GravaPreferencias("pcaimagem", elemento.getString("pcaimagem"));
                        } else if (result.equals("2")) {
                            nomeSalao.add(elemento.getString("resultado"));
                            codigoSalao.add(elemento.getString("pesCodigo"));
                            imagemSalao.add(elemento.getString("imagem"));
                            perfilSalao.add(elemento.getString("tprCodigo"));

                        } else {
                            // Session branch. A missing key throws JSONException, and the catch
                            // below skips the rest of the reply, including the photo request.
                            id = elemento.getString("id");
                            usucodigo = elemento.getString("usuCodigo");
                            pescodigo = elemento.getString("pesCodigo");
                            pescodigoempresa = elemento.getString("pesCodigoEmpresa");
                            usunome = elemento.getString("usuNome");
                            imagem = elemento.getString("imagem");
                            usuImagem = elemento.getString("usuImagem");
                            empresa = elemento.getString("empresa");
                            tprcodigo = elemento.getString("tprCodigo");
                            gestor = elemento.getString("gestor");
                            usuWizard = elemento.getString("usuWizard");
                            usucontastarid = elemento.getString("usucontastarid");
                            apelido = elemento.getString("apelido");
                            cardid = (!elemento.getString("cardId").isEmpty()) ? elemento.getString("cardId") : "";
                            codigoRecebedor = (!elemento.getString("codigoRecebedor").isEmpty()) ? elemento.getString("codigoRecebedor") : "";
                            percentualRecebedor = (!elemento.getString("taxaRecebedor").isEmpty()) ? elemento.getString("taxaRecebedor") : "";

                            Bundle parameters = new Bundle();
                            parameters.putString("type", "large");
                            parameters.putString("redirect", "false");
                            // Effectively final copies of id and pescodigo. The Graph callback
                            // lambda cannot capture the locals, because they are reassigned above.
                            String idCliente = id;
                            String pescodigoCliente = pescodigo;
                            try {
                                // The picture is requested only while a current Facebook access
                                // token exists and the stored user image lacks media.example. With
                                // type large and redirect false, Graph answers with JSON
                                // describing the picture instead of the image bytes.
                                if (AccessToken.getCurrentAccessToken() != null)
                                    if (!usuImagem.contains("media.example")) {

                                        // executeAsync returns at once, so the callback can arrive
                                        // after this task has finished. It then starts
                                        // ProcessoAlteraFotoCliente with the picture URL ('&'
                                        // written as %26), the client id and the person code. Any
                                        // error while reading the reply is only printed.
                                        GraphRequest request = new GraphRequest(
                                                AccessToken.getCurrentAccessToken(),
                                                "/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture",
                                                parameters,
                                                HttpMethod.GET,
                                                response -> {
                                                    try {
                                                        if (response != null) {
                                                            // A reply without a data object or url makes
                                                            // getJSONObject or getString throw. The catch below
                                                            // takes it, and no photo update starts.
                                                            if (response.getJSONObject().getJSONObject("data").getString("url") != null) {
                                                                String foto = response.getJSONObject().getJSONObject("data").getString("url");
                                                                @SuppressWarnings("unchecked")
                                                                ProcessoAlteraFotoCliente fotoFace = new ProcessoAlteraFotoCliente(context);
                                                                fotoFace.execute(foto.replace("&", "%26"), idCliente, pescodigoCliente);
                                                            }
                                                        }
                                                    } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                    } catch (NullPointerException e2) {
                                                        e2.printStackTrace();
                                                    } catch (Exception e3) {
                                                        e3.printStackTrace();
                                                    }
                                                });
                                        request.executeAsync();
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only an exact code 0 fetches the parameters. The result array is
                            // saved as text, or the whole reply when that array is absent.
                            if (result.equals("0")) {
                                url = Utils.API_APP + "BuscaParametroPessoav2";
                                url = url + "?api_key=" + Utils.API_KEY;
                                url = url + "&id=" + id;
                                url = url + "&tipo=1";
                                String strParametro = funcoes.restGet(url);
                                JSONObject jsonParam = new JSONObject(strParametro);
                                try {
                                    JSONArray jsonParametros = jsonParam.getJSONArray("result");
                                    strParametro = jsonParametros.toString();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                funcoes.GravaPreferencias("parametros", strParametro);
                            }

                            funcoes.GravaPreferencias("pcacodigo", elemento.getString("pcacodigo"));
                            funcoes.GravaPreferencias("pcanome", elemento.getString("pcanome"));
                            funcoes.GravaPreferencias("pcacelular", elemento.getString("pcacelular"));
                            funcoes.GravaPreferencias("pcaemail", elemento.getString("pcaemail"));
                            funcoes.GravaPreferencias("pcaimagem", elemento.getString("pcaimagem"));
                            // The session is saved with empty usuario and password, the Facebook
                            // id in both Facebook slots, and tipoTerceiro 1 with the Facebook id
                            // as idTerceiro. Later launches therefore log in through
                            // ProcessoLoginTerceiros rather than this task.
                            GravaPreferencias("", id, imagem, pescodigo, pescodigoempresa, usunome, usuImagem, empresa, usucodigo, "", tprcodigo, gestor, usuWizard, "1", facebookId, facebookId, cardid, codigoRecebedor, percentualRecebedor, "", "", usucontastarid, "1", facebookId, apelido);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                resultado = getString(R.string.falha_conexao);
            }
            // Published before the salon lists are saved below. onProgressUpdate runs later on the
            // UI thread.
            publishProgress(result, resultado);
            if (result.equals("0")) {
                if (codigoSalao.size() > 0) {
                    funcoes.GravaPreferencias("codigoSalaoSet", codigoSalao.toString());
                    funcoes.GravaPreferencias("nomeSalaoSet", nomeSalao.toString());
                    funcoes.GravaPreferencias("imagemSalaoSet", imagemSalao.toString());
                }
            }
            return true;
        }


        /**
         * Only closes the loading dialog. Navigation has already been queued through
         * onProgressUpdate.
         */
        @Override
        protected void onPostExecute(Boolean versaoCompativel) {
            try {
                progress.cancel();
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            // Same dispatch as in ProcessoLoginTerceiros, except that tipologin 1 tells
            // Estabelecimentos the list came from a Facebook login.
            if (values[0].equals("0")) {
                MudaTela();
            } else if (values[0].equals("1")) {
                funcoes.mostraSnackBarColor(values[1], R.color.alert, R.color.white, layoutLogin);
                layoutLogin.setVisibility(View.VISIBLE);
            } else if (values[0].equals("2")) {
                Intent it = new Intent();
                it.setClass(Login.this, Estabelecimentos.class);
                it.putStringArrayListExtra("nomeList", nomeSalao);
                it.putStringArrayListExtra("logoList", imagemSalao);
                it.putStringArrayListExtra("codigoList", codigoSalao);
                it.putStringArrayListExtra("tipoPerfilList", perfilSalao);
                it.putExtra("latitude", latitude);
                it.putExtra("longitude", longitude);
                it.putExtra("tipologin", "1"); // Facebook
                startActivity(it);
            } else if (values[0].equals("3")) {
                mensagemNovoCadastro = values[1];
                MudaTelaSaloes();
            }
        }
    }
}
