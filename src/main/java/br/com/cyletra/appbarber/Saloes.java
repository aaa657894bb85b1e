/*
 * Hosts a tab pager of salons (its tab strip is hidden), with two modes chosen by the "origem"
 * extra. In the normal mode the toolbar shows an up arrow that goes back. When "origem" is "1", it
 * shows a tip dialog from the "titulo" and "mensagem" extras and builds a side drawer in onResume.
 * In that mode a timer asks the server every 30 seconds for registration requests, and
 * PocessoBuscaSolicitacoes passes the results to insereItensSolicitacao, which rebuilds the drawer
 * items. The timer is cancelled in onPause and onDestroy and recreated in onResume, and back
 * presses go to Funcoes instead of closing the screen.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.cyletra.appbarber.adapters.TabsAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Saloes extends AppCompatActivity {

    public Context contexto = this;
    public Activity activity = this;
    private Funcoes funcoes;
    private ViewPager mViewPager;
    private Toolbar toolbar;
    private Timer timer;

    //navdrawer
    private Drawer navigationDrawer;
    /**
     * Drawer identifier for the fixed last item; mudaTela receives it as 0 and takes its case 0
     * branch.
     */
    private static final long MENU_SAIR = 0;

    /**
     * Only the exact string "1" selects the drawer-and-polling mode; a missing extra or any other
     * value keeps the normal mode.
     */
    private String isNewRegister = "0";
    private String mensagemTips = "";
    private String titleTips ="";

    public static CallbackManager callbackManager;

    private static final int REQUEST_PERMITION_CODE = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The drawer header (custom_view) holds a SimpleDraweeView, which needs Fresco set up.
        Fresco.initialize(this);

        setContentView(R.layout.saloes);

        funcoes = new Funcoes(contexto,this);

        toolbar = (Toolbar) findViewById(R.id.tbSaloes);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Each extra defaults when absent, so a Bundle without these keys leaves the normal
            // mode and empty tip texts.
            isNewRegister = extras.getString("origem", "0");
            mensagemTips  = extras.getString("mensagem","");
            titleTips = extras.getString("titulo","");
        }

        if(isNewRegister.equals("1")){
            try {
                // The callback only dismisses the dialog and returns null for the Kotlin lambda's
                // result. If building or showing the dialog throws, the error is logged and the
                // screen still opens.
                MaterialDialog myTips = UtilKt.showAlertYesNo(contexto, titleTips, mensagemTips, "OK", null,false,(s)->{s.dismiss();return null;},null);
                myTips.show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("erro","erro: "+e.getMessage());
            }
        }

        TextView mTitulo = (TextView) this.findViewById(com.startapp.appbarber.R.id.toolbar_title);
        mTitulo.setText((getResources().getString(R.string.menuSaloes)));

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");


        // Normal mode gets the up arrow and status-bar padding. The other mode gets neither,
        // because the drawer built in onResume is attached to the same toolbar.
        if(!isNewRegister.equals("1")){

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= 19) {
                // Top padding equal to the status bar height moves the toolbar content below the
                // status bar, only on API 19 and later.
                toolbar.setPadding(0,funcoes.getStatusBarHeight(),0,0);
            }

        }else{
            // The timer started here already exists when onResume runs, so onResume does not
            // create a second one on first launch.
            createTimer();
        }

        // Give the SlidingTabLayout the ViewPager
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.stl_tabs);
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        mViewPager = (ViewPager) findViewById(R.id.vp_tabs);

        // The strip is hidden but still bound to the pager below, so pages change only by swiping.
        mSlidingTabLayout.setVisibility(View.GONE);

        mViewPager.setAdapter(new TabsAdapter(getSupportFragmentManager(), Saloes.this));


        // Attach the ViewPager to our SlidingTabLayout, so it gets populated with tabs for each fragment
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.primary_color_dark));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * The three lists are parallel: index i of each describes one request. Every call clears the
     * drawer first, so it shows only the latest server result. With empty lists it holds just the
     * exit item, and with n entries it holds a section header, n items, a divider and the exit
     * item. The drawer is built in onResume, and the first poll comes 30 seconds after the timer
     * starts.
     */
    public void insereItensSolicitacao(ArrayList<String> Codigo, ArrayList<String> Nome, ArrayList<String> Aprovado) {

        navigationDrawer.removeAllItems();

        if(Codigo.size()>0) {
            navigationDrawer.addItem(new SectionDrawerItem().withName(getString(R.string.menu_solicitacoes)));
            for (int i = 0; i < Codigo.size(); i++) {
                int corAprovado;
                GoogleMaterial.Icon iconeAprovado;

                // For example, Aprovado "0" gives a red close icon and "1" gives a green check.
                // Any other value, such as an empty string, gives a black alarm icon.
                if (Aprovado.get(i).equals("0")) {
                    iconeAprovado = GoogleMaterial.Icon.gmd_close;
                    corAprovado = getResources().getColor(R.color.md_red_700);
                } else if (Aprovado.get(i).equals("1")) {
                    iconeAprovado = GoogleMaterial.Icon.gmd_check;
                    corAprovado = getResources().getColor(R.color.md_green_700);
                } else {
                    iconeAprovado = GoogleMaterial.Icon.gmd_alarm_on;
                    corAprovado = getResources().getColor(R.color.md_black_1000);
                }
                // Each Codigo must parse as a long, or parseLong throws on the UI thread. The
                // value becomes the item identifier, which mudaTela receives after an int cast.
                navigationDrawer.addItem(new PrimaryDrawerItem().withName(Nome.get(i))
                        .withIconColor(corAprovado)
                        .withIdentifier(Long.parseLong(Codigo.get(i)))
                        .withIcon(iconeAprovado));
            }
            navigationDrawer.addItem(new DividerDrawerItem());
        }

        navigationDrawer.addItem(new PrimaryDrawerItem().withName(getString(R.string.menu_sair))
                .withIdentifier(MENU_SAIR)
                .withIcon(GoogleMaterial.Icon.gmd_input));


    }

    @Override
    public void onBackPressed() {
        // In drawer mode, back never finishes the activity: it stores isNewRegister="1" and hands
        // off to Funcoes.mostraDialogo.
        if (isNewRegister.equals("1")) {
            funcoes.GravaPreferencias("isNewRegister","1");
            funcoes.mostraDialogo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item goes through onBackPressed only in normal mode. Otherwise every item goes
        // straight to the superclass.
        if (!isNewRegister.equals("1")) {
            // O item HOME volta para a tela anterior

            int id = item.getItemId();
            switch (id) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    break;
            }
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Receives a drawer identifier. 0 (MENU_SAIR) goes to Funcoes.mostraDialogo, and any request
     * code, for example 42, opens Login.
     */
    public void mudaTela(int opcao){

        switch (opcao) {
            //Opção Fixa de Exit
            case 0:
                funcoes.mostraDialogo();
                break;
            default:
                Intent intent = new Intent();
                intent.setClass(contexto, Login.class);
                contexto.startActivity(intent);

                break;
        }
    }

    /**
     * A java.util.Timer runs its tasks on a background thread, so each tick posts to a Handler.
     * The Handler is created here on the calling UI thread, so the Runnable and AsyncTask.execute
     * run on the main thread. Calling this twice without cancelling would leave two timers
     * polling.
     */
    public void createTimer() {
        // Busca periodicamente as solicitações no servidor

        timer = new Timer();

        final Handler mHandler = new Handler();

        // Criar um Runnable para posta-la no handler
        final Runnable mUpdateResults = new Runnable() {
            // Método que busca as informações no servidor
            public void run() {
                // When there is no connection the tick does nothing, and the next attempt comes
                // one period later.
                if (funcoes.verificaConexao()) {
                    new PocessoBuscaSolicitacoes(contexto).execute(
                            funcoes.RecuperaPreferencias("pcacodigo"));
                }
            }
        };

        // Colocar o Handler para postar o Runnable
        long delay = 1000 * 30;
        // 30,000 ms for both values: the first request is 30 s after creation, then one every 30
        // s, with scheduleAtFixedRate's catch-up if ticks are delayed.
        long period = 1000 * 30;
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                mHandler.post(mUpdateResults);
            }
        }, delay, period);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isNewRegister.equals("1")) {
            // onPause nulls the timer after cancelling it, and a cancelled Timer cannot be reused.
            // This check therefore starts a fresh one each time the screen comes back.
            if(timer == null) {
                createTimer();
            }

            // The drawer is built once per activity instance and kept across pause and resume.
            // Later changes come only through insereItensSolicitacao.
            if(navigationDrawer == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View iLayoutView = inflater.inflate(R.layout.custom_view, null);

                SimpleDraweeView imagem = (SimpleDraweeView) iLayoutView.findViewById(R.id.fotoCliente);
                TextView textHeader = (TextView) iLayoutView.findViewById(R.id.txtHeader);

                String url_foto = funcoes.RecuperaPreferencias("pcaimagem");
                String nomeCliente = funcoes.RecuperaPreferencias("pcanome");
                // Turns an encoded "%26" in the stored photo URL back into "&" before parsing.
                url_foto = url_foto.replace("%26", "&");
                Log.e("urlImagemCliente", "" + url_foto);

                textHeader.setText(nomeCliente);
                // An empty URL is replaced by a fixed URI, so the image view is never given an
                // empty string to parse.
                Uri uri = Uri.parse(url_foto == null || url_foto.equals("")?"http://about:blank" : url_foto);
                imagem.setImageURI(uri);

                navigationDrawer = new DrawerBuilder()
                        .withActivity(activity)
                        .withToolbar(toolbar)
                        .withDrawerGravity(Gravity.START)
                        .withTranslucentStatusBar(false)
                        .withDisplayBelowStatusBar(true)
                        .withSelectedItem(-1)
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                            @Override
                            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                // The identifier set in insereItensSolicitacao is cast back to
                                // int, so mudaTela sees 0 for the exit item and the request code
                                // for the others.
                                mudaTela((int) drawerItem.getIdentifier());
                                // Returning false does not consume the click, so the library's
                                // default handling still runs.
                                return false;
                            }
                        })
                        .build();

                navigationDrawer.setHeader(iLayoutView);

            }
        }
    }

    @Override
    protected void onDestroy() {
        // In normal mode no timer is ever created, so there is nothing to cancel.
        if(isNewRegister.equals("1")) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(isNewRegister.equals("1")) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        super.onPause();
    }

    /*-------------------------- Class PocessoBuscaSolicitacoes ---------------------------*/
    // Class processo para realizar a pesquisa no Servidor
    // Sem a necessidade de travar a UI enviando informações ao servidor e consultando.

    public class PocessoBuscaSolicitacoes extends AsyncTask<String, ArrayList<String>, Integer> {

        private Context context;
        private MaterialDialog progress;

        private PocessoBuscaSolicitacoes(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params) {

            // params[0] is the stored "pcacodigo" value, appended unencoded to the query string.
            String url_Consulta = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaSolicitacaoCadastroUsuario&pcacodigo=" + params[0];
            Log.e("url sol pen", url_Consulta);

            ArrayList<String> Codigo = new ArrayList<>();
            ArrayList<String> Nome = new ArrayList<>();
            ArrayList<String> Aprovado = new ArrayList<>();

            // Buscando os dados via JSON
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url_Consulta);

            // A null response or a JSONException publishes nothing, so the drawer keeps its
            // previous items. An empty "result" array publishes empty lists, which leave only the
            // exit item.
            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");
                    JSONObject res;

                    for (int b = 0; b < jsonArray.length(); b++) {    // percorre a lista resultante

                        res = jsonArray.getJSONObject(b);

                        // getString throws when a key is missing, and that skips publishing for
                        // the whole batch, not just the one entry.
                        Codigo.add(res.getString("Codigo"));
                        Nome.add(res.getString("Nome"));
                        Aprovado.add(res.getString("Aprovado"));
                    }

                    // publishProgress hands the lists to onProgressUpdate on the UI thread, in the
                    // same order: Codigo, Nome, Aprovado.
                    publishProgress(Codigo, Nome, Aprovado);

                    try{ Thread.sleep(100); }catch (InterruptedException e1) { e1.printStackTrace(); }
                } catch (JSONException e1) {
                    Log.e("catch",e1.getMessage());
                    e1.printStackTrace();
                }
            }

            // The same value is returned on success and on failure, and onPostExecute does not
            // read it.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer args) {

            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {

            // The indexes follow the argument order of publishProgress, so swapping them there
            // would mix up identifiers, names and icons.
            insereItensSolicitacao(values[0], values[1], values[2]);

        }
    }

}
