/*
 * Shows the pending registration requests for the "pcacodigo" preference inside a
 * ProgressLinearLayout that switches between loading, content, empty and error views.
 * buscaSolicitacoes checks connectivity and either shows the error view or starts
 * PocessoBuscaSolicitacoes. That task parses three parallel lists and publishes them to
 * createListView, which shows either rows or the empty view. onPostExecute then shows the error
 * view on failure and stops the swipe spinner. Swipe refresh and the error view's retry button
 * both call buscaSolicitacoes, and tapping a row only logs its code.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.SolicitacoesPendentesAdapter;
import br.com.cyletra.appbarber.domain.SolicitacoesPendentesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "unchecked" covers the generic ArrayList<String> varargs passed through publishProgress, and
 * "deprecation" covers AsyncTask.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class SolicitacoesPendentes extends AppCompatActivity implements
        RecyclerViewOnClickListenerHack {

    private RecyclerView activity_sol_pen;
    // Rebuilt from scratch on every load that returns at least one row.
    private ArrayList<SolicitacoesPendentesLV> itensV;
    private SolicitacoesPendentesAdapter solPenAdapter;
    private Funcoes funcoes;
    private Context contexto;
    private Activity activity;
    private SwipeRefreshLayout swipeContainer;
    // The icons and retry listener are built once in onCreate and reused by every error or empty
    // state.
    private Drawable errorDrawable;
    private View.OnClickListener errorClickListener;
    private Drawable emptyDrawable;
    private ProgressLinearLayout progressActivity;

    private SimpleDraweeView imgPostUsuario;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacoes_pendentes);
        activity = this;
        contexto = this;
        funcoes = new Funcoes(contexto, activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbSolPen);
        TextView tvTitle = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainerSolPen);

        tvTitle.setText(getString(R.string.menuSolicitacoes));

        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home and is handled there as
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // para aplicar margem no topo para não ficar por baixo da statusbar
        if (Build.VERSION.SDK_INT >= 19) {
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }

        activity_sol_pen = (RecyclerView) findViewById(R.id.activity_sol_pen);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        activity_sol_pen.setLayoutManager(linearLayoutManager);

        progressActivity = (ProgressLinearLayout) findViewById(R.id.progressActivity);

        // The globe icon is used for the empty state and the Wi-Fi lock icon for the error state,
        // both tinted with the primary color.
        emptyDrawable = new IconicsDrawable(contexto, FontAwesome.Icon.faw_globe).colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(contexto, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                buscaSolicitacoes();
            }
        });

        // The retry button on the error view repeats the whole load, including the connectivity
        // check.
        errorClickListener = view -> buscaSolicitacoes();

        buscaSolicitacoes();

    }

    protected void onResume() {
        super.onResume();
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_timeline, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Only the home button is handled here; every other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void buscaSolicitacoes() {

        // When offline no task starts, and so no onPostExecute will run. The swipe spinner
        // therefore has to be stopped here before the error view is shown.
        if (funcoes.verificaConexao()) {

            progressActivity.showContent();
            // The "pcacodigo" preference value becomes params[0] of the task.
            new PocessoBuscaSolicitacoes(contexto).execute(funcoes.RecuperaPreferencias("pcacodigo"));
        } else {
            swipeContainer.setRefreshing(false);
            progressActivity.showError(errorDrawable, getString(R.string.sem_conexao), getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener);
        }
    }

    // The three lists are parallel by index. An empty result shows the empty view and leaves the
    // previous adapter attached underneath. The third and fifth constructor arguments are always
    // "".
    private void createListView(ArrayList<String> allCodigos, ArrayList<String> allNomes, ArrayList<String> allAprovado) {
        Log.e("createListView", "createListView: " + allCodigos.size());
        itensV = new ArrayList<>();
        SolicitacoesPendentesLV item;
        if (allCodigos.size() > 0) {
            // Leaves the loading view for the content view so the new rows are visible.
            if (!progressActivity.isContent()) progressActivity.showContent();
            for (int i = 0; i < allCodigos.size(); i++) {
                item = new SolicitacoesPendentesLV(allCodigos.get(i),
                        allNomes.get(i), "", allAprovado.get(i), "");
                itensV.add(item);
            }
            solPenAdapter = new SolicitacoesPendentesAdapter(activity, this, itensV);
            solPenAdapter.setRecyclerViewOnClickListenerHack(this);
            activity_sol_pen.setAdapter(solPenAdapter);
        } else
            progressActivity.showEmpty(emptyDrawable, getString(R.string.nenhuma_solicitacao), "");
    }

    @Override
    public void onClickListener(View view, int position) {
        // A tap has no effect besides logging the request code.
        Log.e("Clicou", ((SolicitacoesPendentesAdapter) activity_sol_pen.getAdapter()).getItemPosts(position).getCodigo());
    }


    // Returns 1 when a response was received and parsed, and 0 otherwise; the 0 leads to the error
    // view.
    public class PocessoBuscaSolicitacoes extends AsyncTask<String, ArrayList<String>, Integer> {

        private MaterialDialog progress;
        private Context context;

        private PocessoBuscaSolicitacoes(Context context) {
            this.context = context;
        }


        protected void onPreExecute() {

            // Replaces whatever view was showing with the loading view until rows or an error
            // arrive.
            progressActivity.showLoading();

        }

        protected Integer doInBackground(String... params) {
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaSolicitacaoCadastroUsuario" +
                    "&pcacodigo=" + params[0];
            Log.e("url posts", url);

            final ArrayList<String> allCodigos = new ArrayList<>();
            final ArrayList<String> allNomes = new ArrayList<>();
            final ArrayList<String> allAprovado = new ArrayList<>();


            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);

            try {
                if (json != null) {
                    // Rows are published only for a non-null response. An empty "result" array
                    // publishes empty lists, which leads to the empty view.
                    JSONArray jsonArray = json.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        allCodigos.add(jsonObject.getString("Codigo"));
                        allNomes.add(jsonObject.getString("Nome"));
                        allAprovado.add(jsonObject.getString("Aprovado"));
                    }

                    publishProgress(allCodigos, allNomes, allAprovado);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                // A parse failure returns 0, which leads to the connection-error view.
                Log.e("catch", e.getMessage());
                e.printStackTrace();
                return 0;
            }
            // A null response returns 0, so no server reply is shown the same way as no
            // connectivity.
            return json != null ? 1 : 0;
        }

        protected void onPostExecute(Integer result) {

            try {
                // Content is forced only if the view is still loading. An empty result has already
                // switched to the empty view, so isLoading is false and the empty view stays.
                if (result == 0) progressActivity.showError(errorDrawable, getString(R.string.sem_conexao), getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener);
                else if (progressActivity.isLoading()) progressActivity.showContent();
                // Stops the swipe spinner on every outcome of the task.
                swipeContainer.setRefreshing(false);
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        protected void onProgressUpdate(ArrayList<String>... items) {
            // Runs on the main thread, so createListView can touch the views.
            createListView(items[0], items[1], items[2]);
        }

    }


}
