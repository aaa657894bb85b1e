package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.cyletra.appbarber.processos.GetUserStatus;
import br.com.cyletra.appbarber.service.NotificationService;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hsalf.smilerating.SmileRating;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.StringHolder;

import customfonts.MyEditText2;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

public class MenuPrincipal extends AppCompatActivity {
    public Context contexto = this;
    public Activity activity = this;

    private static final int REQUEST_PERMITION_CODE = 10;

    private Drawer navigationDrawer;

    private String tipoPerfil;

    private Funcoes funcoes;

    private String urlImagem;
    private String nomeEmpresa;
    private TextView txtBadgeNoticia;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView, because the layout inflates
        // SimpleDraweeView (imgEmpresa), and that view needs Fresco already set up.
        Fresco.initialize(this);

        setContentView(R.layout.menu_principal);

        funcoes = new Funcoes(contexto, this);

        String pescodigoempresa = funcoes.RecuperaPreferencias("pescodigoempresa");

        String abreviatura = funcoes.RecuperaPreferencias("abreviatura");

        tipoPerfil = funcoes.RecuperaPreferencias("tipoperfil");

        Log.e("pescodigoempresa", pescodigoempresa);
        Log.e("abreviatura", abreviatura);

        try {
            ShortcutBadger.removeCount(contexto);
        } catch (Exception e){
            e.printStackTrace();
        }

        String link = "";
        String titulo = "";
        String mensagem = "";

        // tipoPerfil "3" switches the whole screen to the other variant: prompt text, button
        // labels and icons, target activities and which badge count is fetched. It must not be
        // null, since equals is called on it directly.
        if(tipoPerfil.equals("3")){
            titulo = "AppBarber PRO para Profissionais";
            mensagem = "\nBaixe j\u00e1" +
                    " o novo AppBarber PRO para Profissionais." +
                    " \n\nMais moderno e com muito mais benef\u00edcios!\n";

            link = "https://salonapp.example/download/pro";
        } else {
            link = "https://sites.salonapp.example/link/"+pescodigoempresa+"/"+abreviatura;
            titulo = "AppBarber Cliente";
            mensagem = "\nBaixe j\u00e1" +
                    " o novo AppBarber Cliente." +
                    " \n\nMais moderno e com muito mais benef\u00edcios!\n";
        }

        final String flink = link;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setIcon(R.drawable.appbarber_cliente)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton("Baixar", (dialog, which) -> {
                    // Both buttons store dont_show_again and reset the counter. The dialog is not
                    // cancelable, so choosing a button is the only way to close it, and any answer
                    // stops the prompt for good.
                    funcoes.GravaPreferenciasBool("dont_show_again", true);
                    funcoes.GravaPreferenciasLong("launch_count", 0);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(flink));
                    startActivity(intent);

                    dialog.dismiss();
                })
                .setNeutralButton(getString(R.string.btn_nao), (dialog, which) -> {
                    Log.e("CLICOU EM N\u00c3O", "CLICOU EM N\u00c3O");
                    funcoes.GravaPreferenciasBool("dont_show_again", true);
                    funcoes.GravaPreferenciasLong("launch_count", 0);
                    dialog.dismiss();
                });

        long launch_count = funcoes.RecuperaPreferenciasLong("launch_count");
        Boolean dont_show_again = funcoes.RecuperaPreferenciasBool("dont_show_again");

        Log.d("launch_count", "launch_count: " + launch_count);
        Log.d("dont_show_again", "dont_show_again: " + dont_show_again);

        if (!dont_show_again) {
            Log.d("launch_count", "launch_count: " + launch_count);
            // The prompt shows when the stored count is a multiple of 4, and the count goes up by
            // one on every launch either way. Counts 0, 4, 8 show it; 1, 2 and 3 only increment.
            // Once either button sets dont_show_again, this block never runs again.
            if (launch_count % 4 == 0) {
                funcoes.GravaPreferenciasLong("launch_count", launch_count + 1);
                builder.show();
            } else {
                funcoes.GravaPreferenciasLong("launch_count", launch_count + 1);
            }
        }

        if(!tipoPerfil.equals("3")){
            ProcessoBuscaPesquisa processoBuscaPesquisa = new ProcessoBuscaPesquisa(this);

            processoBuscaPesquisa.execute(funcoes.RecuperaPreferencias("id"));
        }

        if(UtilKt.buscaParametro(contexto, "93").equals("1")){
            GetUserStatus getUserStatus = new GetUserStatus(contexto);
            getUserStatus.execute("_D0O3A76SQC2EfeuLoJVqw");
        }

        startService(new Intent(this, NotificationService.class));

        String mensagem_notifica = null;
        Bundle notifica = getIntent().getExtras();
        if (notifica != null) {
            if (!notifica.isEmpty()) {
                mensagem_notifica = notifica.getString("mensagem");
                if (notifica.getBoolean("notificacao")) {
                    ShortcutBadger.removeCount(contexto);
                    UtilKt.showAlertYesNo(contexto, null, mensagem_notifica, "OK", null, true, null, null).show();
                }
            }
        }

        urlImagem = funcoes.RecuperaPreferencias("imagem");
        nomeEmpresa = funcoes.RecuperaPreferencias("empresa");
        String nomeUsuario = funcoes.RecuperaPreferencias("usunome");

        ImageView imgfundomenu = (ImageView) findViewById(R.id.imgFundoMenu);
        imgfundomenu.setAlpha(0.7f);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbMenu);

        boolean hasImagem = true;
        SimpleDraweeView imgLogo = (SimpleDraweeView) findViewById(R.id.imgEmpresa);

        TextView toolbarTitle = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
        TextView Hello = (TextView) findViewById(R.id.txtHello);

        toolbarTitle.setText(getResources().getString(R.string.menuPrincipal));
        Hello.setText(getResources().getString(R.string.txtHello, nomeUsuario));

        // With no stored image, a placeholder URI is still passed so setImageURI gets a parseable
        // Uri. hasImagem stays false, so the logo gets no click handler.
        if(urlImagem==null || urlImagem.equals("")) {
            hasImagem = false;
            urlImagem = "http://about:blank";
        }

        imgLogo.setImageURI(Uri.parse(urlImagem));

        if(hasImagem){
            imgLogo.setOnClickListener(v -> {
                Intent it = new Intent();
                it.setClass(MenuPrincipal.this, Anexo.class);

                it.putExtra("url", urlImagem);
                it.putExtra("nome", nomeEmpresa);

                startActivity(it);


            });
        }

        ImageButton btnAgendar = (ImageButton) findViewById(R.id.btnAgendar);
        ImageButton btnNoticias = (ImageButton) findViewById(R.id.btnNoticias);
        ImageButton btnVisualizar = (ImageButton) findViewById((R.id.btnVisualizar));
        ImageButton btnPerfil = (ImageButton) findViewById(R.id.btnPerfil);

        TextView txtAgendar = (TextView) findViewById(R.id.txtAgendar);
        TextView txtMinhaAgenda = (TextView) findViewById(R.id.txtMinhaAgenda);
        TextView txtNoticias = (TextView) findViewById(R.id.txtNoticias);
        TextView txtPerfil = (TextView) findViewById(R.id.txtPerfil);

        // This one badge view holds either the unread news count or the pending solicitations
        // count, depending on tipoPerfil. Only one of the two tasks runs per resume.
        txtBadgeNoticia = (TextView) findViewById(R.id.notif_count_noticia);

        if(tipoPerfil.equals("3")){
            txtAgendar.setText(getString(R.string.menuAgenda));
            txtMinhaAgenda.setText(getString(R.string.menuComissoes));
            txtPerfil.setText(getString(R.string.menuComandas));
            txtNoticias.setText(getString(R.string.menuSolicitacoes));

            btnNoticias.setImageResource(R.drawable.btn_solicitacao);
            btnVisualizar.setImageResource(R.drawable.btn_comissoes);
            btnPerfil.setImageResource(R.drawable.btn_comanda);
        }

        navigationDrawer = funcoes.CriaNavigationDrawer(this, toolbar);

        btnAgendar.setOnClickListener(v -> {
            MudaTelaAgendar();
        });

        btnVisualizar.setOnClickListener(v -> {
            MudaTelaVisualizar();
        });

        btnNoticias.setOnClickListener(v -> {
            MudaTelaNoticias();
        });

        btnPerfil.setOnClickListener(v -> {
            MudaTelaPerfil();
        });

        // verificar se \u00e9 cliente
        if (tipoPerfil.equals("1")) {
            boolean hasAppReview = funcoes.RecuperaPreferenciasBool("hasAppReview");
            int qtdAppReview = funcoes.RecuperaPreferenciasInt("qtdAppReview");

            // The review lookup runs only for tipoPerfil "1", only while no review is recorded,
            // and only when qtdAppReview is a multiple of 7 (0, 7, 14...). A found or submitted
            // review sets hasAppReview and resets the count to 0, which stops it.
            if (!hasAppReview && qtdAppReview % 7 == 0) {
                ProcessoBuscaMyFeedBack processoBuscaMyFeedBack = new ProcessoBuscaMyFeedBack(this);
                processoBuscaMyFeedBack.execute(funcoes.RecuperaPreferencias("id"));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String showPermissionNotification = funcoes.RecuperaPreferencias("showPermissionNotification");

            // An empty preference means the notification permission has not been settled yet.
            // onRequestPermissionsResult writes "1" for POST_NOTIFICATIONS under
            // REQUEST_PERMITION_CODE, which ends these requests.
            if (showPermissionNotification.equals("") && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMITION_CODE);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMITION_CODE);
                }
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The stored day, month and year of a schedule selection are cleared on every return to
        // the menu, so the booking flow starts without a previous choice. The session is then
        // checked against the lastLogin time in milliseconds. Failures are only logged.
        try {
            funcoes.RemovePreferencias("hasDiaHorario");
            funcoes.RemovePreferencias("mesHorario");
            funcoes.RemovePreferencias("anoHorario");
            funcoes.RemovePreferencias("diaHorario");

            Calendar timeToValidate = Calendar.getInstance();
            long lastLoginSession = funcoes.RecuperaPreferenciasLong("lastLogin");
            timeToValidate.setTimeInMillis(lastLoginSession);

            Utils.sessionVerify(contexto, timeToValidate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Badge counts are fetched on every resume, not only in onCreate, so they reflect reads
        // done in the screens opened from here.
        if (tipoPerfil.equals("3")) {
            ProcessoBuscaTotalSolCad processoBuscaTotalSolCad = new ProcessoBuscaTotalSolCad(this);
            processoBuscaTotalSolCad.execute(funcoes.RecuperaPreferencias("id"));
        } else {
            ProcessoBuscaTotalNoticias processoBuscaTotalNoticias = new ProcessoBuscaTotalNoticias(this);
            processoBuscaTotalNoticias.execute(funcoes.RecuperaPreferencias("id"));
        }
    }

    /**
     * "0" hides the badge and clears the drawer badge. Any other string is shown as it is. 14 must
     * match the identifier of the drawer item built by CriaNavigationDrawer.
     */
    public void updateBadgeSolicitation(String quantidade) {
        if (quantidade.equals("0")) {
            txtBadgeNoticia.setText("");
            txtBadgeNoticia.setVisibility(View.GONE);
            navigationDrawer.updateBadge(14, null);
        }else{
            txtBadgeNoticia.setText(quantidade);
            txtBadgeNoticia.setVisibility(View.VISIBLE);
            StringHolder stringHolder = new StringHolder(quantidade);
            navigationDrawer.updateBadge(14, stringHolder);
        }
    }

    /**
     * Same rule as the solicitation badge, but for the drawer item with identifier 5.
     */
    public void updateBadgeNoticia(String quantidade) {
        if (quantidade.equals("0")) {
            txtBadgeNoticia.setText("");
            txtBadgeNoticia.setVisibility(View.GONE);
            navigationDrawer.updateBadge(5, null);
        }else{
            txtBadgeNoticia.setText(quantidade);
            txtBadgeNoticia.setVisibility(View.VISIBLE);
            StringHolder stringHolder = new StringHolder(quantidade);
            navigationDrawer.updateBadge(5, stringHolder);
        }
    }

    /**
     * Static class holding only a WeakReference, so a pending request does not keep a finished
     * activity alive. The result goes through publishProgress so it is applied on the UI thread.
     */
    private static class ProcessoBuscaTotalNoticias extends AsyncTask<String, String, Boolean>{

        private WeakReference<MenuPrincipal> activityReference;

        ProcessoBuscaTotalNoticias(MenuPrincipal context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaNoticia&tipo=3&id=" + params[0];

            try {
                JSONObject json = new JSONParser().getJSONFromUrl(url);
                String Total = "0";
                if (json != null) {
                    try {
                        JSONArray jsonArray = json.getJSONArray("buscaNoticia");
                        // Only the last element's TotalNaoLida is kept. An empty array, a null
                        // response or a JSONException leaves "0", which hides the badge.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            Total = jsonObj.getString("TotalNaoLida");

                        }
                    } catch(JSONException e){
                        e.printStackTrace();
                    }
                }

                // Any non-JSON exception skips this call, and then the badge keeps its previous
                // state.
                publishProgress(Total);
            } catch (Exception e){

                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            MenuPrincipal activity = activityReference.get();

            // The activity may have been collected or be finishing by the time the response
            // arrives. Touching its views then is skipped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if(values[0]!=null){
                try {
                    activity.updateBadgeNoticia(values[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private static class ProcessoBuscaTotalSolCad extends AsyncTask<String, String, Boolean>{

        private WeakReference<MenuPrincipal> activityReference;

        ProcessoBuscaTotalSolCad(MenuPrincipal context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaSolicitacaoCadastro&tipo=3&id=" + params[0];

            JSONObject json = new JSONParser().getJSONFromUrl(url);

            String Total = "0";
            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");
                    // Only the last element's Total is kept. With no data the count stays "0".
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        Total = jsonObj.getString("Total");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress(Total);

            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            MenuPrincipal activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            if(values[0]!=null){
                try {
                    activity.updateBadgeSolicitation(values[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Back sends the task to the background instead of finishing, so this menu stays the root
        // screen.
        moveTaskToBack(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principal, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only REQUEST_PERMITION_CODE is handled. For POST_NOTIFICATIONS the flag is stored whether or
     * not it was granted, so the request is not repeated in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode) {
            case REQUEST_PERMITION_CODE: {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Permissao concedida
                        Log.e("Permitiu", "Permiss\u00e3o concedida.");

                    } else if (permissions[i].equalsIgnoreCase(Manifest.permission.POST_NOTIFICATIONS)) {
                        funcoes.GravaPreferencias("showPermissionNotification", "1");
                    }
                }
                break;
            }
            default:

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if(id == R.id.menuSair){
            funcoes.mostraDialogo();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void MudaTelaAgendar(){
        Intent intent = new Intent();

        if(tipoPerfil.equals("3")){
            intent.setClass(this, Agenda.class);
        } else {
            intent.setClass(this, MenuSelecao.class);
        }

        startActivity(intent);
    }

    public void MudaTelaVisualizar(){
        if(tipoPerfil.equals("3")){

            // Users whose gestor preference is not "1" are blocked from the commission screen only
            // when parameter "67" is "1". The null check comes before equals.
            if(!funcoes.RecuperaPreferencias("gestor").equals("1") && UtilKt.buscaParametro(contexto, "67")!=null && UtilKt.buscaParametro(contexto, "67").equals("1")){
                Toasty.error(contexto, contexto.getResources().getString(R.string.sem_permissao), Toasty.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(this, Commission.class);

            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MinhaAgenda.class);

            startActivity(intent);
        }
    }

    public void MudaTelaPerfil(){
        Intent intent = new Intent();

        if(tipoPerfil.equals("3")){
            intent.setClass(this, Comandas.class);
        } else {
            intent.setClass(this, PerfilGeral.class);
        }

        startActivity(intent);
    }

    public void MudaTelaNoticias(){
        Intent intent = new Intent();

        if(tipoPerfil.equals("3")){
            intent.setClass(this, Solicitacoes.class);
        } else {
            intent.setClass(this, Noticias.class);
        }

        startActivity(intent);
    }

    /**
     * Checks whether this person already has a review. The result decides between recording that
     * fact and opening the review dialog.
     */
    private static class ProcessoBuscaMyFeedBack extends AsyncTask<String, Boolean, Integer> {
        private WeakReference<MenuPrincipal> activityReference;

        ProcessoBuscaMyFeedBack(MenuPrincipal context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(String... params) {
            boolean hasFeedBack = false;

            //obtem conexao http
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaPessoaAvaliacao&tipo=5&id=" + params[0];

            JSONObject json = new JSONParser().getJSONFromUrl(url.replace(" ", "%20"));

            if(json!=null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");

                    // hasFeedBack is true exactly when the result array has at least one element.
                    // A null response or a JSONException counts as no review, and then the dialog
                    // is shown.
                    if(jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            hasFeedBack = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress(hasFeedBack);

            return 1;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // atualiza o resultado no painel
            MenuPrincipal activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

                boolean hasFeedBack = values[0];

                if (hasFeedBack) {
                    activity.funcoes.GravaPreferenciasBool("hasAppReview", true);
                    activity.funcoes.GravaPreferenciasInt("qtdAppReview", 0);
                } else {
                    activity.showNewReview();
                }
        }
    }

    private void showNewReview() {
        View view = View.inflate(contexto, R.layout.view_novo_feedback, null);

        RatingBar newFeedbackRating = (RatingBar) view.findViewById(R.id.new_feedback_rating);

        MyEditText2 edtComentario = (customfonts.MyEditText2) view.findViewById(R.id.new_feedback_comentario);

        // Ratings below one star are raised to 1 whenever the rating changes, so a changed rating
        // never falls below 1.0.
        newFeedbackRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (rating < 1.0f) {
                ratingBar.setRating(1);
            }
        });

        UtilKt.showAlertCustomView(
                contexto,
                "Avalie o estabelecimento " + funcoes.RecuperaPreferencias("empresa"),
                view,
                contexto.getResources().getString(R.string.avaliar),
                contexto.getResources().getString(R.string.fechar),
                false, dialog -> {
                    // Argument order matters: args[0] is the comment and args[1] the rating as a
                    // float string such as "4.0".
                    new ProcessoInsereComentario(contexto).execute(edtComentario.getText().toString(), String.valueOf(newFeedbackRating.getRating()));

                    dialog.dismiss();
                    return null;
                }, dialog -> {
                    dialog.dismiss();
                    return null;
                }, true).show();
    }

    /**
     * Inner, non-static class: it reads the outer activity's funcoes for the id and for storing
     * the review flags.
     */
    public class ProcessoInsereComentario extends AsyncTask<String, String, Integer> {
        private Context context;

        public ProcessoInsereComentario(Context context) {

            this.context = context;
        }

        @Override
        protected Integer doInBackground(final String... args) {
            String erro = "";
            String resultado = "";

            //obtem conexao http
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=inserePessoaAvaliacao&qtdestrela=" + args[1] + "&comentario=" + URLEncoder.encode(StringEscapeUtils.escapeJava(args[0])) + "&id=" + funcoes.RecuperaPreferencias("id");

            JSONObject json = new JSONParser().getJSONFromUrl(url.replace(" ", "%20"));

            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            // An empty erro becomes "1", and an empty array gives "1" with "Falha
                            // ao inserir". With a null response erro stays "", so neither toast is
                            // shown.
                            if (!jsonObj.getString("erro").isEmpty()){
                                erro = jsonObj.getString("erro");
                            } else {
                                erro = "1";
                            }

                            if(!jsonObj.getString("resultado").isEmpty()) {
                                resultado = jsonObj.getString("resultado");
                            } else {
                                resultado = "Falha ao inserir";
                            }
                        }
                    } else {
                        erro = "1";
                        resultado = "Falha ao inserir";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress(erro, resultado);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only erro "0" records the review and resets qtdAppReview. Then the review dialog is
            // not shown again.
            if (values[0] != null && values[0].equals("0")) {
                Toasty.success(context, values[1], Toasty.LENGTH_LONG).show();

                funcoes.GravaPreferenciasBool("hasAppReview", true);
                funcoes.GravaPreferenciasInt("qtdAppReview", 0);
            } else {
                if (values[0] != null && values[0].equals("1")) {
                    Toasty.error(context, values[1], Toasty.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results reach EasyImage. Of the picked files, only the first is passed to
        // ControlaImagem as a profile photo.
        if(resultCode == Activity.RESULT_OK){
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                }

                @Override
                public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                    Intent intent = new Intent();
                    intent.putExtra("file", imagesFiles.get(0).getPath());
                    intent.putExtra("source", source.toString());
                    intent.putExtra("request", "fotoperfil");
                    intent.setClass(contexto, ControlaImagem.class);
                    startActivity(intent);
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                }
            });
        }
    }

    /**
     * Builds six lists aligned by index, one entry per pending satisfaction survey. A
     * JSONException stops at the failing element and keeps the entries added so far.
     */
    private static class ProcessoBuscaPesquisa extends AsyncTask<String, ArrayList<String>, Boolean> {

        private WeakReference<MenuPrincipal> activityReference;

        ProcessoBuscaPesquisa(MenuPrincipal context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<String> APS_Codigo = new ArrayList<String>();
            ArrayList<String> PSa_Codigo = new ArrayList<String>();
            ArrayList<String> PSa_Descricao = new ArrayList<String>();
            ArrayList<String> Ser_Descricao = new ArrayList<String>();
            ArrayList<String> Age_Dat_Inicio = new ArrayList<String>();
            ArrayList<String> Pes_Nome = new ArrayList<String>();

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaPesquisaSatisfacao&tipo=3&id=" + params[0];

            JSONObject json = new JSONParser().getJSONFromUrl(url);

            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        APS_Codigo.add(jsonObj.getString("APS_Codigo"));
                        PSa_Codigo.add(jsonObj.getString("PSa_Codigo"));
                        PSa_Descricao.add(jsonObj.getString("PSa_Descricao"));
                        Ser_Descricao.add(jsonObj.getString("Ser_Descricao"));
                        Age_Dat_Inicio.add(jsonObj.getString("Age_Dat_Inicio"));
                        Pes_Nome.add(jsonObj.getString("Pes_Nome"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The order of the lists is a contract: showSatisfactionSurvey reads index 0 for the
            // codes and indexes 3, 4 and 5 for service, date and professional name.
            publishProgress(APS_Codigo, PSa_Codigo, PSa_Descricao, Ser_Descricao, Age_Dat_Inicio, Pes_Nome);
            return true;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {

            MenuPrincipal activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.showSatisfactionSurvey(values);
        }
    }

    public void showSatisfactionSurvey(ArrayList<String>... values) {
        final ArrayList<String> APS_Codigo = values[0];
        final ArrayList<String> Ser_Descricao = values[3];
        final ArrayList<String> Age_Dat_Inicio = values[4];
        final ArrayList<String> Pes_Nome = values[5];


        /*
            APS_Codigo - ID da tabela de avaliacao
            PSa_Codigo - ID Pergunta
            PSa_Descricao - Perguntas Servicos
            Pes_Nome - Profissional
        */
        if(APS_Codigo!=null){
            try {
                // One dialog is built and shown per pending survey in the same pass, so several
                // can be open and stacked at once.
                for(int index = 0; index < APS_Codigo.size(); index++) {

                    View view = View.inflate(contexto, R.layout.view_pesquisa_satisfacao, null);

                    SmileRating rating_pesquisa = (SmileRating) view.findViewById(R.id.smile_rating);
                    TextView txtTitlePesquisa = (TextView) view.findViewById(R.id.txtTitlePesquisa);
                    EditText edtObsPesquisa = (EditText) view.findViewById(R.id.edtObsPesquisa);

                    txtTitlePesquisa.setText(getString(R.string.pesquisa_satisfacao_msg, Ser_Descricao.get(index), Age_Dat_Inicio.get(index), Pes_Nome.get(index)));

                    // The labels are assigned in reverse. Smile 0 gets the array's item 4, and
                    // smile 4 gets item 0. itensPesquisa needs at least five entries.
                    rating_pesquisa.setNameForSmile(0, getResources().getStringArray(R.array.itensPesquisa)[4]);
                    rating_pesquisa.setNameForSmile(1, getResources().getStringArray(R.array.itensPesquisa)[3]);
                    rating_pesquisa.setNameForSmile(2, getResources().getStringArray(R.array.itensPesquisa)[2]);
                    rating_pesquisa.setNameForSmile(3, getResources().getStringArray(R.array.itensPesquisa)[1]);
                    rating_pesquisa.setNameForSmile(4, getResources().getStringArray(R.array.itensPesquisa)[0]);

                    String id = funcoes.RecuperaPreferencias("id");

                    // Copy of the loop index so the dialog callbacks can capture it.
                    int index2 = index;

                    MaterialDialog alertDialog = UtilKt.showAlertCustomView(
                            contexto,
                            getString(R.string.pesquisa_satisfacao),
                            view,
                            getString(R.string.btn_confirmar),
                            getString(R.string.nao_quero_avaliar),
                            true,
                            dialog -> {
                                // With no smile selected the dialog stays open with an error
                                // toast, and nothing is sent.
                                int type = rating_pesquisa.getSelectedSmile();

                                if (type == SmileRating.NONE) {
                                    Toasty.error(contexto, "Selecione uma op\u00e7\u00e3o", Toasty.LENGTH_LONG).show();
                                } else {
                                    // The observation is URL-encoded here before it goes into
                                    // the query string.
                                    String texto = URLEncoder.encode(edtObsPesquisa.getText().toString());

                                    // Each smile maps to a grade string sent as nota, with
                                    // avaliado "1". The decline button sends the nao_quero_avaliar
                                    // text with avaliado "0", so a declined survey is also
                                    // reported.
                                    if (type == SmileRating.TERRIBLE) {
                                        new ProcessoAtualizaPesquisa(MenuPrincipal.this).execute(id, APS_Codigo.get(index2), getString(R.string.ruim), "1", texto);
                                    } else if (type == SmileRating.BAD) {
                                        new ProcessoAtualizaPesquisa(MenuPrincipal.this).execute(id, APS_Codigo.get(index2), getString(R.string.regular), "1", texto);
                                    } else if (type == SmileRating.OKAY) {
                                        new ProcessoAtualizaPesquisa(MenuPrincipal.this).execute(id, APS_Codigo.get(index2), getString(R.string.bom), "1", texto);
                                    } else if (type == SmileRating.GOOD) {
                                        new ProcessoAtualizaPesquisa(MenuPrincipal.this).execute(id, APS_Codigo.get(index2), getString(R.string.otimo), "1", texto);
                                    } else if (type == SmileRating.GREAT) {
                                        new ProcessoAtualizaPesquisa(MenuPrincipal.this).execute(id, APS_Codigo.get(index2), getString(R.string.excelente), "1", texto);
                                    }

                                    dialog.dismiss();
                                }

                                return null;
                            },
                            dialog -> {
                                String texto = URLEncoder.encode(edtObsPesquisa.getText().toString());

                                new ProcessoAtualizaPesquisa(MenuPrincipal.this).execute(id, APS_Codigo.get(index2), getString(R.string.nao_quero_avaliar), "0", texto);

                                dialog.dismiss();

                                return null;
                            },
                            true
                    );

                    // Keeps the soft keyboard hidden when the dialog opens, even though the layout
                    // has an observation field.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //seta para n\u00e3o exibir o teclado por padr\u00e3o

                    alertDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class ProcessoAtualizaPesquisa extends AsyncTask<String, String, Boolean> {

        private WeakReference<MenuPrincipal> activityReference;

        ProcessoAtualizaPesquisa(MenuPrincipal context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String Resultado = null;
            String Erro = null;

            // Parameter order: params[0] id, [1] survey code, [2] grade text, [3] avaliado flag,
            // [4] observation. Spaces in the grade are encoded here, and spaces in the observation
            // were encoded by the caller.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaPesquisaSatisfacao&tipo=1&observacao=" + params[4] + "&codigo=" + params[1] + "&nota=" + params[2].replace(" ", "%20") + "&avaliado=" + params[3] + "&id=" + params[0];

            JSONObject json = new JSONParser().getJSONFromUrl(url);

            if (json != null) {
                try {
                    JSONArray jsonArray = json.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        Erro = jsonObj.getString("erro");

                        Resultado = jsonObj.getString("resultado");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null response reports failure. A JSONException leaves both values null, and
                // that also leads to the failure toast.
                Erro = "1";
                Resultado = "";
            }

            publishProgress(Erro, Resultado);
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            MenuPrincipal activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }


            // Success needs erro exactly "0" and a non-null resultado, which is used as the toast
            // text. Anything else shows the generic survey failure message.
            if(values[0]!=null && values[1]!=null && values[0].equals("0")){
                try {
                    Toasty.success(activity, values[1], Toasty.LENGTH_LONG).show();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                Toasty.error(activity, activity.getString(R.string.falha_pesquisa), Toasty.LENGTH_LONG).show();
            }
        }
    }
}
