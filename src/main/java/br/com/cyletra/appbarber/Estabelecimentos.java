/*
 * Shows the establishments passed in through the intent extras as a list, and logs the user in to
 * whichever one is tapped. The login path is picked by the "tipologin" extra: "1" runs
 * ProcessoLoginFacebook, "2" runs ProcessoLoginTerceiros, and any other value runs
 * ProcessoLoginEmail with the e-mail and password from the extras. Each task builds a service URL
 * from device, location and app data, parses the JSON reply, fetches the person's parameters on
 * success and writes the session fields to shared preferences. It then reports to the main thread
 * through publishProgress, which either opens MenuPrincipal or shows an error toast. The four
 * parallel establishment lists and the coordinates are fields shared by the activity and its inner
 * tasks.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.adapters.EstabelecimentosAdapter;
import br.com.cyletra.appbarber.domain.EstabelecimentosLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;
import br.com.cyletra.appbarber.processos.ProcessoAlteraFotoCliente;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import es.dmoral.toasty.Toasty;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the click interface lets the adapter send each row tap back to onClickListener,
 * where the login task for the tapped establishment starts.
 */
public class Estabelecimentos extends AppCompatActivity implements RecyclerViewOnClickListenerHack  {

    /**
     * Both fields point at this activity. The inner tasks get this Context for dialogs, toasts and
     * package lookups, and the adapter gets both.
     */
    private final Context context = this;
    private final Activity activity = this;

    /**
     * Set in onCreate before anything else uses it. Every task relies on it for preference reads
     * and writes, the MD5 hash and the blocking REST call, so it must be assigned before any
     * click.
     */
    private Funcoes funcoes;

    /**
     * The four lists run in parallel: index i in each one describes the same establishment. They
     * start empty and are replaced by the extras arrays in onCreate.
     */
    private ArrayList<String> nomeEstabList = new ArrayList<>();
    private ArrayList<String> logoEstabList = new ArrayList<>();
    private ArrayList<String> codigoEstabList = new ArrayList<>();
    private ArrayList<String> tipoPerfilList = new ArrayList<>();

    /**
     * Sent as they are in every login URL. If the extras exist but lack these keys, getString
     * returns null and string concatenation puts the text "null" into the query.
     */
    private String latitude = "";
    private String longitude = "";

    /**
     * Selects the login task in onClickListener. The code checks for "0", "1" and "2"; a missing
     * extra leaves "" when there are no extras at all, which falls to the e-mail branch.
     */
    private String tipologin = "";
    /**
     * These are filled only when tipologin is "0". Otherwise they stay "" and are sent that way if
     * the e-mail branch is reached.
     */
    private String email = "";
    private String senha = "";

    /**
     * Read from the "facebookid" preference in onCreate. It becomes the facebookid query value in
     * the Facebook login and is saved back as usufacebookid by the Facebook and third-party tasks.
     */
    private String mFacebookId="";

    private String mIdTerceiro="";
    private String mTipoTerceiro="";

    /**
     * A globe icon in the primary colour, shown by the progress layout when there is nothing to
     * list.
     */
    private Drawable emptyDrawable;

    private RecyclerView rv_estab;

    /**
     * Wraps the list. Its empty state replaces the RecyclerView content when createListView gets
     * no codes.
     */
    private ProgressLinearLayout progressActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rows show the salons' logos in SimpleDraweeViews, which need Fresco set up.
        Fresco.initialize(this);
        setContentView(R.layout.activity_estabelecimentos);

        // The helper is built from the activity context, so its preference and dialog calls are
        // tied to this screen.
        funcoes = new Funcoes(context);

        Toolbar toolbar;

        // The title goes into the toolbar's own TextView, and setTitle("") below clears the
        // default action bar title so the text does not show twice.
        TextView text = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);

        toolbar = (Toolbar) findViewById(R.id.tbEstabelecimentos);

        text.setText(context.getString(R.string.selecione_barbearia));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The up arrow sends android.R.id.home, which onOptionsItemSelected routes to
            // onBackPressed and therefore to the helper's dialog.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // From KitKat on, the toolbar gets top padding equal to the status bar height so its
        // content starts below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            int statusBarHeight = funcoes.getStatusBarHeight();
            toolbar.setPadding(0, statusBarHeight, 0, 0);

        }

        rv_estab = (RecyclerView) findViewById(R.id.rv_estab);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv_estab.setLayoutManager(llm);

        progressActivity = (ProgressLinearLayout) findViewById(R.id.progressActivity);

        // Built once here and reused each time the empty state is shown.
        emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_globe).colorRes(R.color.primary_color);

        // Read before the extras so the Facebook branch of onClickListener already has an id when
        // a row is tapped.
        mFacebookId = funcoes.RecuperaPreferencias("facebookid");

        // With no extras at all, every field keeps its initial value, so the lists stay empty and
        // the empty state is shown. If extras are present, each list key must be present too: a
        // missing key leaves that field null and createListView fails on it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nomeEstabList = bundle.getStringArrayList("nomeList");
            logoEstabList = bundle.getStringArrayList("logoList");
            codigoEstabList = bundle.getStringArrayList("codigoList");
            tipoPerfilList = bundle.getStringArrayList("tipoPerfilList");

            latitude = bundle.getString("latitude");
            longitude = bundle.getString("longitude");

            tipologin = bundle.getString("tipologin");

            // Only the e-mail login ("0") carries credentials in the intent. The other modes read
            // their ids from preferences at click time.
            if(tipologin != null && tipologin.equals("0")){
                email = bundle.getString("usuario");
                senha = bundle.getString("senha");
            }

        }


        // The activity fields are passed explicitly; the parameters in createListView shadow them.
        createListView(codigoEstabList, nomeEstabList, tipoPerfilList,  logoEstabList);
    }

    /**
     * Zips the four parallel lists into EstabelecimentosLV rows, with codigoEstabList deciding the
     * count. Each of the other lists must be at least as long, or get(cont) throws
     * IndexOutOfBoundsException.
     */
    private void createListView(ArrayList<String> codigoEstabList, ArrayList<String> nomeEstabList, ArrayList<String> tipoPerfilList,  ArrayList<String> logoEstabList) {

        ArrayList<EstabelecimentosLV> estabelecimentosLVS = new ArrayList<>();

        // An empty code list skips the adapter completely, so getAdapter() stays null and
        // onClickListener does nothing.
        if(codigoEstabList.size() > 0){
            for (int cont = 0; cont < codigoEstabList.size(); cont++) {

                // Example: for index 1, the row takes the second code, name, profile type and
                // logo, so the lists must stay in the same order.
                EstabelecimentosLV item = new EstabelecimentosLV(
                        codigoEstabList.get(cont),
                        nomeEstabList.get(cont),
                        tipoPerfilList.get(cont),
                        logoEstabList.get(cont)
                );

                estabelecimentosLVS.add(item);
            }

            EstabelecimentosAdapter adapter = new EstabelecimentosAdapter(activity, context, estabelecimentosLVS);
            // The activity registers itself, so taps arrive in onClickListener with the adapter
            // position.
            adapter.setRecyclerViewOnClickListenerHack(this);

            rv_estab.setAdapter(adapter);

        }else{
            // The third argument is an empty description, so only the title string shows under the
            // icon.
            progressActivity.showEmpty(emptyDrawable, getString(R.string.nenhuma_solicitacao), "");
        }
    }

    /**
     * Resolves the tapped row through the adapter and starts the task that matches tipologin.
     * tipologin must not be null here, because equals is called on it directly.
     */
    @Override
    public void onClickListener(View view, int position) {

        EstabelecimentosAdapter adapter = (EstabelecimentosAdapter) rv_estab.getAdapter();
        // The adapter is null when the list was empty, and then a tap does nothing.
        if (adapter != null) {

            // getItemPosts gives the row at the tapped position. Its code becomes the company
            // parameter of every login call.
            EstabelecimentosLV itemPosts = adapter.getItemPosts(position);

            // Facebook mode sends the stored Facebook id, the establishment code and the "ip"
            // preference. The task reads these as params[0..2].
            if(tipologin.equals("1")){
                ProcessoLoginFacebook processoLoginFacebook = new ProcessoLoginFacebook(context);
                processoLoginFacebook.execute(mFacebookId,itemPosts.getCodigo(),funcoes.RecuperaPreferencias("ip"));
            }else if(tipologin.equals("2")){
                // Third-party mode reads the id and type from preferences at click time, not from
                // the mIdTerceiro and mTipoTerceiro fields.
                ProcessoLoginTerceiros processoLoginTerceiros = new ProcessoLoginTerceiros(context);
                processoLoginTerceiros.execute(
                        funcoes.RecuperaPreferencias("idTerceiro"),
                        funcoes.RecuperaPreferencias("tipoTerceiro"),
                        itemPosts.getCodigo(),
                        funcoes.RecuperaPreferencias("ip")
                );

            }else{

                // This branch also catches "0" and any other value. The row's profile type goes in
                // as params[4], and ProcessoLoginEmail uses it to choose the endpoint and the
                // reply array.
                ProcessoLoginEmail processoLoginEmail = new ProcessoLoginEmail(context);
                processoLoginEmail.execute(email,senha, itemPosts.getCodigo(), funcoes.RecuperaPreferencias("ip"), itemPosts.getTipoperfil());

            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_estabelecimentos, menu);
        // Hides the first item of menu_estabelecimentos right after it is inflated.
        menu.getItem(0).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_solicitar_cadastro) {
            // Opens the Saloes screen without finishing this one, so going back returns here.
            MudaTelaNovoEstabelecimento();

            return true;
        }

		// Up navigation goes through onBackPressed, so it shows the same dialog as the hardware
		// back button.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish the activity by itself;
        // whatever happens next is up to the helper's dialog.
        funcoes.mostraDialogo();

    }

    /**
     * Called from onProgressUpdate when a login reports erro "0".
     */
    public void MudaTela(){
        Intent it = new Intent();
        it.setClass(Estabelecimentos.this, MenuPrincipal.class);
        // CLEAR_TOP removes any screens above an existing MenuPrincipal, and finish() drops this
        // list from the back stack.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    public void MudaTelaNovoEstabelecimento(){
        Intent it = new Intent();
        it.setClass(context, Saloes.class);
        // origem "0" with an empty title and message are the extras Saloes receives when it is
        // opened from this screen.
        it.putExtra("origem", "0");
        it.putExtra("titulo", "");
        it.putExtra("mensagem", "");
        context.startActivity(it);
    }

    /**
     * Writes the logged-in session to the "PREFS_PRIVATE" file, separate from the helper's own
     * GravaPreferencias. It runs on the task's background thread once per element of the reply
     * array, so the last element's values are the ones that remain.
     */
    public void GravaPreferencias(String usuario, String id, String imagem, String pesCodigo, String pesCodigoEmpresa, String usuNome, String usuImagem, String empresa, String usuCodigo, String ususenha, String tprCodigo, String gestor, String wizard, String loginFacebook, String facebookid, String usufacebookid, String cardId, String codigoRecebedor, String taxaRecebedor, String abreviatura){
        SharedPreferences settings = getSharedPreferences("PREFS_PRIVATE", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // An empty or null image is replaced with a fixed placeholder URL string, so later readers
        // of "imagem" and "imagemCliente" never get an empty value.
        if(imagem == null || imagem.equals("")){
            imagem = "http://about:blank";
        }

        if(usuImagem == null || usuImagem.equals("")){
            usuImagem = "http://about:blank";
        }

        editor.putString("usuario", usuario);
        editor.putString("ususenha", ususenha);
        editor.putString("id", id);
        editor.putString("imagem", imagem);
        editor.putString("pescodigo", pesCodigo);
        editor.putString("pescodigoempresa", pesCodigoEmpresa);
        editor.putString("usunome", usuNome);
        editor.putString("imagemCliente", usuImagem);
        editor.putString("empresa", empresa);
        editor.putString("usucodigo", usuCodigo);
        editor.putString("tipoperfil", tprCodigo);
        editor.putString("gestor", gestor);
        editor.putString("wizard", wizard);
        editor.putString("isFacebook", loginFacebook);
        editor.putString("usufacebookid", usufacebookid);
        editor.putString("cardid", cardId);
        editor.putString("recebedor", codigoRecebedor);
        editor.putString("txrecebedor", taxaRecebedor);
        editor.putString("abreviatura", abreviatura);
        // empresa must not be null, because Normalizer.normalize throws on null. Example: "São
        // João Barba" is split by NFD into base letters plus combining marks, the non-ASCII marks
        // are stripped to give "Sao Joao Barba", and removing spaces stores "SaoJoaoBarba" as
        // pastaFotos.
        String nomePasta = Normalizer.normalize(empresa, Normalizer.Form.NFD);
        nomePasta = nomePasta.replaceAll("[^\\p{ASCII}]", "");
        nomePasta = nomePasta.replaceAll(" ", "");
        editor.putString("pastaFotos", nomePasta);

        // apply() writes to disk asynchronously and does not report failures, which avoids
        // blocking the calling thread.
        editor.apply();
    }

    /**
     * Logs in with the stored Facebook id for one establishment. While the network work runs, a
     * modal loading dialog is shown; doInBackground then reports the result through
     * publishProgress, and onPostExecute only closes the dialog.
     */
    public class ProcessoLoginFacebook extends AsyncTask<String, String, Boolean> {

        private final Context context;
        private MaterialDialog progress;

        ProcessoLoginFacebook(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created and shown on the main thread before doInBackground starts, and
            // onPostExecute cancels it.
            progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde), getString(R.string.txt_realizando_login),null,null,false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {


            String retorno;

            // The parameters arrive in the order used by onClickListener: Facebook id,
            // establishment code, IP.
            String codigoFacebook = params[0];
            String codigoEmpresa = params[1];
            String ip = params[2];

            // If the package lookup fails, the version stays "" and is still sent as an empty
            // versaoappbeleza value.
            String versionName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Manufacturer and model only have their spaces turned into %20 (for example "A B"
            // becomes "A%20B"), and the IP is trimmed and stripped of spaces. Every other value is
            // put into the query as it is.
            String url = Utils.HOST_URL_SSL +
                    "/Service.php?metodo=loginFacebookEmpresa_v2" +
                    "&facebookid=" + codigoFacebook +
                    "&so=" + "Android" +
                    "&pescodigoempresa=" + codigoEmpresa +
                    "&soversao=" + Build.VERSION.SDK_INT +
                    "&marca=" + Build.MANUFACTURER.replace(" ", "%20") +
                    "&modelo=" + Build.MODEL.replace(" ", "%20") +
                    "&devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") +
                    "&versaoappbeleza="+ versionName +
                    "&conectado=" + "1" +
                    "&latitude=" + latitude +
                    "&longitude=" + longitude +
                    "&ip=" + ip.trim().replace(" ", "") +
                    "&sistema=" + "1" +
                    "&subsistema=" + "1" +
                    "&sistemaacesso=" + "2";


            JSONParser jsonParser = new JSONParser();
            // A null reply is treated as a connection failure in the else branch below, with erro
            // left at "1".
            JSONObject json = jsonParser.getJSONFromUrl(url);

            // erro starts at "1", so a reply with an empty "result" array still counts as failed.
            // In that case msg stays null and the error toast gets a null text.
            String erro = "1";
            String msg = null;
            String img = "";
            String id = "";
            String usuCodigo = "";
            String pesCodigo = "";
            String pesCodigoEmpresa = "";
            String usuNome = "";
            String usuImagem = "";
            String cardId = "";
            String codigoRecebedor = "";
            String taxaRecebedor = "";
            String empresa = "";
            String tprCodigo = "";
            String gestor = "";
            String usuWizard = "";
            String apelido = "";

            if(json != null){
                try {
                    JSONArray array = json.getJSONArray("result");
                    int pos;

                    // Every element overwrites the same locals and saves preferences again, so
                    // with several elements the last one decides erro, msg and the stored session.
                    for (pos = 0; pos < array.length(); pos++) {

                        JSONObject objeto = array.getJSONObject(pos);

                        erro = objeto.getString("erro");
                        msg = objeto.getString("resultado");
                        id = objeto.getString("id");
                        usuCodigo = objeto.getString("usuCodigo");
                        pesCodigo = objeto.getString("pesCodigo");
                        pesCodigoEmpresa = objeto.getString("pesCodigoEmpresa");
                        usuNome = objeto.getString("usuNome");
                        img = objeto.getString("imagem");
                        usuImagem = objeto.getString("usuImagem");
                        // getString throws JSONException when the key is missing, which drops into
                        // the outer catch. Only an empty value is normalised to "" here.
                        if (!objeto.getString("cardId").isEmpty()) {
                            cardId = objeto.getString("cardId");
                        } else {
                            cardId = "";
                        }
                        if (!objeto.getString("codigoRecebedor").isEmpty()) {
                            codigoRecebedor = objeto.getString("codigoRecebedor");
                        } else {
                            codigoRecebedor = "";
                        }
                        if (!objeto.getString("taxaRecebedor").isEmpty()) {
                            taxaRecebedor = objeto.getString("taxaRecebedor");
                        } else {
                            taxaRecebedor = "";
                        }
                        empresa = objeto.getString("empresa");
                        tprCodigo = objeto.getString("tprCodigo");
                        gestor = objeto.getString("gestor");
                        usuWizard = objeto.getString("usuWizard");
                        apelido = objeto.getString("apelido");

                        // These query parameters ask the Graph picture edge for a 500x500 image as
                        // JSON data instead of a redirect.
                        Bundle bundle = new Bundle();
                        bundle.putString("width", "500");
                        bundle.putString("height", "500");
                        bundle.putString("redirect", "false");

                        // copias usadas dentro do callback da foto
                        final String idFoto = id;
                        final String pesCodigoFoto = pesCodigo;

                        try {

                            // The photo sync runs only with an active Facebook token, and only
                            // when the stored customer image URL does not already contain one
                            // particular domain.
                            if (AccessToken.getCurrentAccessToken() != null && !usuImagem.contains("appbeleza.com.br")) {
                                GraphRequest updateRequest = new GraphRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        "/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture",
                                        bundle,
                                        HttpMethod.GET,
                                        response -> {
                                            try {
                                                if (response != null) {
                                                    // Reading "data" from the reply only confirms that a
                                                    // picture exists. The URL actually sent is rebuilt
                                                    // on the next lines.
                                                    JSONObject photoUrl = response.getJSONObject().getJSONObject("data");
                                                    String pictureURL = photoUrl.getString("url");
                                                    if (pictureURL != null) {
                                                        // The picture address is rebuilt from the token's
                                                        // user id with a fixed width and height of 500
                                                        // instead of the returned CDN URL.
                                                        pictureURL = "https://graph.facebook.com/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture?width=500&height=500";
                                                        // Each "&" is encoded as %26 so the whole picture
                                                        // address, query included, survives as one parameter
                                                        // in the request ProcessoAlteraFotoCliente makes.
                                                        // The id and person code go with it.
                                                        new ProcessoAlteraFotoCliente(context).execute(pictureURL.replace("&", "%26"), idFoto, pesCodigoFoto);
                                                    }

                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (NullPointerException npe) {
                                                npe.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                );
                                // executeAsync runs the Graph call on its own, so the login
                                // carries on without waiting for the photo update.
                                updateRequest.executeAsync();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only a successful login fetches the person's parameters. restGet blocks,
                        // which is allowed because this runs on the background thread.
                        if (erro.equals("0")) {
                            String restURL = Utils.API_APP+"BuscaParametroPessoav2";
                            restURL += "?api_key="+Utils.API_KEY;
                            restURL += "&id="+id;
                            restURL += "&tipo="+"1";

                            String responseXML = funcoes.restGet(restURL);

                            // Convert String to json object
                            JSONObject jsonParametros = new JSONObject(responseXML);
                            // If the reply has no "result" array, the raw response text is stored
                            // unchanged. If the text is not JSON at all, the JSONObject
                            // constructor above throws into the outer catch.
                            try {
                                responseXML = jsonParametros.getJSONArray("result").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // The parameters are stored through the helper's preference writer,
                            // separate from the PREFS_PRIVATE session written below.
                            funcoes.GravaPreferencias("parametros", responseXML);

                        }

                        // These five values are saved even when erro is not "0", so a failed reply
                        // that still carries them overwrites the stored ones. A missing key throws
                        // into the outer catch.
                        funcoes.GravaPreferencias("pcacodigo", objeto.getString("pcacodigo"));
                        funcoes.GravaPreferencias("pcanome", objeto.getString("pcanome"));
                        funcoes.GravaPreferencias("pcacelular", objeto.getString("pcacelular"));
                        funcoes.GravaPreferencias("pcaemail", objeto.getString("pcaemail"));
                        funcoes.GravaPreferencias("pcaimagem", objeto.getString("pcaimagem"));

                        // A Facebook session stores empty user and password values and puts
                        // mFacebookId in both the facebookid and usufacebookid slots.
                        GravaPreferencias(
                                "",
                                id,
                                img,
                                pesCodigo,
                                pesCodigoEmpresa,
                                usuNome,
                                usuImagem,
                                empresa,
                                usuCodigo,
                                "",
                                tprCodigo,
                                gestor,
                                usuWizard,
                                "1",
                                mFacebookId,
                                mFacebookId,
                                cardId,
                                codigoRecebedor,
                                taxaRecebedor,
                                apelido
                        );


                    }

                } catch (JSONException e) {
                    // Any JSON error, including one after some preferences were already saved,
                    // turns the result into a failure with the connection-failure message.
                    e.printStackTrace();
                    erro = "1";
                    msg = getString(R.string.falha_conexao);
                }

                // On success this is the server's "resultado" text. The toast only uses it on
                // failure.
                retorno = msg;

            }else{
                retorno = getString(R.string.falha_conexao);
            }

            // The establishment lists are saved only on success and only if there was a list.
            // List.toString gives text such as "[12, 15]".
            if(erro.equals("0") && codigoEstabList.size()>0){

                funcoes.GravaPreferencias("codigoSalaoSet", codigoEstabList.toString());
                funcoes.GravaPreferencias("nomeSalaoSet", nomeEstabList.toString());
                funcoes.GravaPreferencias("imagemSalaoSet", logoEstabList.toString());

                // lastLogin is the current time in epoch milliseconds, written right after a
                // successful login.
                funcoes.GravaPreferenciasLong("lastLogin", Calendar.getInstance().getTimeInMillis());

            }

            // publishProgress hands erro and the message to onProgressUpdate on the main thread,
            // because navigation and toasts cannot run from doInBackground.
            publishProgress(erro, retorno);

            // The return value is always true and onPostExecute ignores it; the outcome has
            // already gone out through publishProgress.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Any Throwable from closing the dialog or from finalize() is caught and printed,
                // so nothing escapes to the main thread.
                progress.cancel();
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... message) {

            // Only the exact codes "0" and "1" are handled. Any other erro string from the server
            // produces neither navigation nor a toast.
            if(message[0].equals("0")){
                MudaTela();
            }else if(message[0].equals("1")){
                Toasty.error(context, message[1]).show();
            }
        }
    }


    /**
     * E-mail and password login for one establishment. It follows the same flow as the Facebook
     * task but sends a hashed password, and the profile type decides which service method and
     * reply array are used.
     */
    public class ProcessoLoginEmail extends AsyncTask<String, String, Boolean> {

        private Context context;
        private MaterialDialog progress;

        ProcessoLoginEmail(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            // The dialog is shown on the main thread before the request and cancelled in
            // onPostExecute.
            progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde), getString(R.string.txt_realizando_login),null,null,false,null, null);
            progress.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {


            String retorno;

            // Parameters in click order: e-mail, password, establishment code, IP, profile type.
            // tipoPerfil must not be null, because equals is called on it below.
            String usuario = params[0];
            String senha = params[1];
            String codigoEmpresa = params[2];
            String ip = params[3];
            String tipoPerfil = params[4];

            String versionName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String url = "";

            // Profile type "3" uses the loginEmail_v3 method with the code sent as "empresa";
            // every other type uses loginEmailEmpresa_v2 with "pescodigoempresa".
            if(tipoPerfil.equals("3")){
                url = Utils.HOST_URL_SSL +
                        "/Service.php?metodo=loginEmail_v3" +
                        "&email=" + Uri.encode(usuario) +
                        "&senha=" + funcoes.MD5(senha) +
                        "&so=" + "Android" +
                        "&empresa=" + codigoEmpresa +
                        "&soversao=" + Build.VERSION.SDK_INT +
                        "&marca=" + Build.MANUFACTURER.replace(" ", "%20") +
                        "&modelo=" + Build.MODEL.replace(" ", "%20") +
                        "&devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") +
                        "&versaoappbeleza="+ versionName +
                        "&conectado=" + "1" +
                        "&latitude=" + latitude +
                        "&longitude=" + longitude +
                        "&ip=" + ip.trim().replace(" ", "") +
                        "&sistema=" + "1" +
                        "&subsistema=" + "1" +
                        "&sistemaacesso=" + "2";
            } else {
                url = Utils.HOST_URL_SSL +
                        "/Service.php?metodo=loginEmailEmpresa_v2" +
                        "&email=" + Uri.encode(usuario) +
                        "&senha=" + funcoes.MD5(senha) +
                        "&so=" + "Android" +
                        "&pescodigoempresa=" + codigoEmpresa +
                        "&soversao=" + Build.VERSION.SDK_INT +
                        "&marca=" + Build.MANUFACTURER.replace(" ", "%20") +
                        "&modelo=" + Build.MODEL.replace(" ", "%20") +
                        "&devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") +
                        "&versaoappbeleza="+ versionName +
                        "&conectado=" + "1" +
                        "&latitude=" + latitude +
                        "&longitude=" + longitude +
                        "&ip=" + ip.trim().replace(" ", "") +
                        "&sistema=" + "1" +
                        "&subsistema=" + "1" +
                        "&sistemaacesso=" + "2";
            }

            JSONParser jsonParser = new JSONParser();
            // A null reply means connection failure, handled in the else branch below.
            JSONObject json = jsonParser.getJSONFromUrl(url);

            String erro = "1";
            String msg = null;
            String img = "";
            String id = "";
            String usuCodigo = "";
            String pesCodigo = "";
            String pesCodigoEmpresa = "";
            String usuNome = "";
            String usuImagem = "";
            String cardId = "";
            String codigoRecebedor = "";
            String taxaRecebedor = "";
            String empresa = "";
            String tprCodigo = "";
            String gestor = "";
            String usuWizard = "";
            String apelido = "";

            if(json != null){
                try {

                    JSONArray array;

                    // The v3 reply keeps its rows under "login" instead of "result". Asking for
                    // the wrong key throws JSONException and ends in the connection-failure
                    // message.
                    if (tipoPerfil.equals("3")) {
                        array = json.getJSONArray("login");
                    } else {
                        array = json.getJSONArray("result");
                    }

                    int pos;

                    // As in the Facebook task, the last element of the array decides the stored
                    // session and the result.
                    for (pos = 0; pos < array.length(); pos++) {

                        JSONObject objeto = array.getJSONObject(pos);

                        erro = objeto.getString("erro");
                        msg = objeto.getString("resultado");
                        id = objeto.getString("id");
                        usuCodigo = objeto.getString("usuCodigo");
                        pesCodigo = objeto.getString("pesCodigo");
                        pesCodigoEmpresa = objeto.getString("pesCodigoEmpresa");
                        usuNome = objeto.getString("usuNome");
                        img = objeto.getString("imagem");
                        usuImagem = objeto.getString("usuImagem");
                        if (!objeto.getString("cardId").isEmpty()) {
                            cardId = objeto.getString("cardId");
                        } else {
                            cardId = "";
                        }
                        if (!objeto.getString("codigoRecebedor").isEmpty()) {
                            codigoRecebedor = objeto.getString("codigoRecebedor");
                        } else {
                            codigoRecebedor = "";
                        }
                        if (!objeto.getString("taxaRecebedor").isEmpty()) {
                            taxaRecebedor = objeto.getString("taxaRecebedor");
                        } else {
                            taxaRecebedor = "";
                        }
                        empresa = objeto.getString("empresa");
                        tprCodigo = objeto.getString("tprCodigo");
                        gestor = objeto.getString("gestor");
                        usuWizard = objeto.getString("usuWizard");
                        apelido = objeto.getString("apelido");

                        // SE NAO TIVER ERRO BUSCA OS PARAMETROS DA PESSOA
                        if (erro.equals("0")) {
                            String restURL = Utils.API_APP+"BuscaParametroPessoav2";
                            restURL += "?api_key="+Utils.API_KEY;
                            restURL += "&id="+id;
                            restURL += "&tipo="+"1";

                            // restGet is a blocking HTTP call, which is allowed here only because
                            // doInBackground runs off the main thread.
                            String responseXML = funcoes.restGet(restURL);

                            // Convert String to json object
                            JSONObject jsonParametros = new JSONObject(responseXML);
                            // If "result" is missing, the raw response is stored as it is; text
                            // that is not JSON already threw into the outer catch.
                            try {
                                responseXML = jsonParametros.getJSONArray("result").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            funcoes.GravaPreferencias("parametros", responseXML);

                        }


                        // Written for every element, whatever the erro value, so a failed reply
                        // that carries these keys still replaces the stored values.
                        funcoes.GravaPreferencias("pcacodigo", objeto.getString("pcacodigo"));
                        funcoes.GravaPreferencias("pcanome", objeto.getString("pcanome"));
                        funcoes.GravaPreferencias("pcacelular", objeto.getString("pcacelular"));
                        funcoes.GravaPreferencias("pcaemail", objeto.getString("pcaemail"));
                        funcoes.GravaPreferencias("pcaimagem", objeto.getString("pcaimagem"));

                        // This is the only task that saves the typed e-mail and the plain
                        // password, the same value hashed for the URL. Both Facebook id slots are
                        // left empty.
                        GravaPreferencias(
                                usuario,
                                id,
                                img,
                                pesCodigo,
                                pesCodigoEmpresa,
                                usuNome,
                                usuImagem,
                                empresa,
                                usuCodigo,
                                senha,
                                tprCodigo,
                                gestor,
                                usuWizard,
                                "1",
                                "",
                                "",
                                cardId,
                                codigoRecebedor,
                                taxaRecebedor,
                                apelido
                        );

                    }

                } catch (JSONException e) {
                    // Resets to failure even if some preferences from an earlier element were
                    // already written.
                    e.printStackTrace();
                    erro = "1";
                    msg = getString(R.string.falha_conexao);
                }

                retorno = msg;

            }else{
                retorno = getString(R.string.falha_conexao);
            }

            // Saves the establishment lists in List.toString form and stamps lastLogin only when
            // the login succeeded and the list was not empty.
            if(erro.equals("0") && codigoEstabList.size()>0){

                funcoes.GravaPreferencias("codigoSalaoSet", codigoEstabList.toString());
                funcoes.GravaPreferencias("nomeSalaoSet", nomeEstabList.toString());
                funcoes.GravaPreferencias("imagemSalaoSet", logoEstabList.toString());

                funcoes.GravaPreferenciasLong("lastLogin", Calendar.getInstance().getTimeInMillis());

            }

            // Hands off to onProgressUpdate on the main thread for navigation or an error toast.
            publishProgress(erro, retorno);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                progress.cancel();
                // Failures from cancel() or finalize() are caught and printed so they do not reach
                // the main thread.
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... message) {

            // "0" goes to the main menu. "1" shows a long error toast, unlike the other two tasks,
            // which use Toasty's default duration.
            if(message[0].equals("0")){
                MudaTela();
            }else if(message[0].equals("1")){
                Toasty.error(context, message[1], Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Logs in through a third-party id and type read from preferences. The request, parsing and
     * saving work like the Facebook task, except for the photo sync.
     */
    public class ProcessoLoginTerceiros extends AsyncTask<String, String, Boolean> {

        private final Context context;
        private MaterialDialog progress;

        ProcessoLoginTerceiros(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde), getString(R.string.txt_realizando_login),null,null,false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {


            String retorno;

            // Parameters in click order: third-party id, type, establishment code, IP.
            String idTerceiro = params[0];
            String tipo = params[1];
            String codigoEmpresa = params[2];
            String ip = params[3];

            String versionName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Apart from idterceiro and tipo, the query matches the Facebook login: spaces in the
            // manufacturer and model become %20, and the IP is trimmed and stripped of spaces.
            String url = Utils.HOST_URL_SSL +
                    "/Service.php?metodo=loginTerceirosEmpresa" +
                    "&idterceiro=" + idTerceiro +
                    "&tipo=" + tipo +
                    "&so=" + "Android" +
                    "&pescodigoempresa=" + codigoEmpresa +
                    "&soversao=" + Build.VERSION.SDK_INT +
                    "&marca=" + Build.MANUFACTURER.replace(" ", "%20") +
                    "&modelo=" + Build.MODEL.replace(" ", "%20") +
                    "&devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") +
                    "&versaoappbeleza="+ versionName +
                    "&conectado=" + "1" +
                    "&latitude=" + latitude +
                    "&longitude=" + longitude +
                    "&ip=" + ip.trim().replace(" ", "") +
                    "&sistema=" + "1" +
                    "&subsistema=" + "1" +
                    "&sistemaacesso=" + "2";

            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(url);

            String erro = "1";
            String msg = null;
            String img = "";
            String id = "";
            String usuCodigo = "";
            String pesCodigo = "";
            String pesCodigoEmpresa = "";
            String usuNome = "";
            String usuImagem = "";
            String cardId = "";
            String codigoRecebedor = "";
            String taxaRecebedor = "";
            String empresa = "";
            String tprCodigo = "";
            String gestor = "";
            String usuWizard = "";
            String apelido = "";

            if(json != null){

                try {
                    // Rows are read from "result"; a missing array throws into the catch and the
                    // result becomes the connection-failure message.
                    JSONArray array = json.getJSONArray("result");
                    int pos;

                    for (pos = 0; pos < array.length(); pos++) {

                        JSONObject objeto = array.getJSONObject(pos);

                        erro = objeto.getString("erro");
                        msg = objeto.getString("resultado");
                        id = objeto.getString("id");
                        usuCodigo = objeto.getString("usuCodigo");
                        pesCodigo = objeto.getString("pesCodigo");
                        pesCodigoEmpresa = objeto.getString("pesCodigoEmpresa");
                        usuNome = objeto.getString("usuNome");
                        img = objeto.getString("imagem");
                        usuImagem = objeto.getString("usuImagem");
                        if (!objeto.getString("cardId").isEmpty()) {
                            cardId = objeto.getString("cardId");
                        } else {
                            cardId = "";
                        }
                        if (!objeto.getString("codigoRecebedor").isEmpty()) {
                            codigoRecebedor = objeto.getString("codigoRecebedor");
                        } else {
                            codigoRecebedor = "";
                        }
                        if (!objeto.getString("taxaRecebedor").isEmpty()) {
                            taxaRecebedor = objeto.getString("taxaRecebedor");
                        } else {
                            taxaRecebedor = "";
                        }
                        empresa = objeto.getString("empresa");
                        tprCodigo = objeto.getString("tprCodigo");
                        gestor = objeto.getString("gestor");
                        usuWizard = objeto.getString("usuWizard");
                        apelido = objeto.getString("apelido");

                        Bundle bundle = new Bundle();
                        bundle.putString("width", "500");
                        bundle.putString("height", "500");
                        bundle.putString("redirect", "false");

                        // Parameters are fetched only on erro "0", and the blocking restGet runs
                        // here on the background thread.
                        if (erro.equals("0")) {
                            String restURL = Utils.API_APP+"BuscaParametroPessoav2";
                            restURL += "?api_key="+Utils.API_KEY;
                            restURL += "&id="+id;
                            restURL += "&tipo="+"1";

                            String responseXML = funcoes.restGet(restURL);

                            // Convert String to json object
                            JSONObject jsonParametros = new JSONObject(responseXML);
                            // If "result" is missing, the raw response text is kept and stored.
                            try {
                                responseXML = jsonParametros.getJSONArray("result").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            funcoes.GravaPreferencias("parametros", responseXML);

                        }

                        // These five values are saved whatever the erro value; a missing key
                        // throws into the outer catch.
                        funcoes.GravaPreferencias("pcacodigo", objeto.getString("pcacodigo"));
                        funcoes.GravaPreferencias("pcanome", objeto.getString("pcanome"));
                        funcoes.GravaPreferencias("pcacelular", objeto.getString("pcacelular"));
                        funcoes.GravaPreferencias("pcaemail", objeto.getString("pcaemail"));
                        funcoes.GravaPreferencias("pcaimagem", objeto.getString("pcaimagem"));

                        // Like the Facebook task, this stores an empty user and password and
                        // writes the activity's mFacebookId into both Facebook id slots.
                        GravaPreferencias(
                                "",
                                id,
                                img,
                                pesCodigo,
                                pesCodigoEmpresa,
                                usuNome,
                                usuImagem,
                                empresa,
                                usuCodigo,
                                "",
                                tprCodigo,
                                gestor,
                                usuWizard,
                                "1",
                                mFacebookId,
                                mFacebookId,
                                cardId,
                                codigoRecebedor,
                                taxaRecebedor,
                                apelido
                        );


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    erro = "1";
                    msg = getString(R.string.falha_conexao);
                }

                retorno = msg;

            }else{
                retorno = getString(R.string.falha_conexao);
            }

            // On success with a list present, the three establishment lists are stored as
            // bracketed toString text and the login time is stamped.
            if(erro.equals("0") && codigoEstabList.size()>0){

                funcoes.GravaPreferencias("codigoSalaoSet", codigoEstabList.toString());
                funcoes.GravaPreferencias("nomeSalaoSet", nomeEstabList.toString());
                funcoes.GravaPreferencias("imagemSalaoSet", logoEstabList.toString());

                funcoes.GravaPreferenciasLong("lastLogin", Calendar.getInstance().getTimeInMillis());

            }

            // The result crosses to the main thread here; onPostExecute only closes the dialog.
            publishProgress(erro, retorno);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Errors from cancel() or finalize() are caught and printed.
                progress.cancel();
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... message) {

            // Only "0" and "1" are handled. Any other code leaves the user on this list with no
            // message.
            if(message[0].equals("0")){
                MudaTela();
            }else if(message[0].equals("1")){
                Toasty.error(context, message[1]).show();
            }
        }
    }


}
