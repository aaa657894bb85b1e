/*
 * Shows a two-column grid of images fetched for the user id stored in preferences, and opens
 * FullDivulgacao for a tapped image. onCreate reads the id, sets up the grid and toolbar, then
 * starts ProcessoBuscaFigura, which downloads the list in the background and hands three parallel
 * lists to createListView on the main thread. The activity itself is the click listener the
 * adapter calls back with a position.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.adapters.ImagensDivulgacaoAdapter;
import br.com.cyletra.appbarber.domain.ImagensDivulgacaoLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DivulgacaoActivity extends AppCompatActivity implements RecyclerViewOnClickListenerHack {
    private Context context = this;
    private RecyclerView rv_divulgacao;
    /**
     * Read once in onCreate and used by the background task to build its query.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_divulgacao);
        Funcoes funcao = new Funcoes(context);

        id = funcao.RecuperaPreferencias("id");

        rv_divulgacao = findViewById(R.id.rv_divulgacao);
        rv_divulgacao.setLayoutManager(new GridLayoutManager(this, 2));

        Toolbar toolbar = findViewById(R.id.toolbar_divulgacao);
        setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On KitKat and later, pads the top of the toolbar by the status-bar height reported by
        // Funcoes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            toolbar.setPadding(0, funcao.getStatusBarHeight(), 0,0);

        ((TextView)findViewById(com.startapp.appbarber.R.id.toolbar_title)).setText(context.getString(R.string.menuDivulgacao));

        // Started after id is set, because doInBackground reads it.
        new ProcessoBuscaFigura().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no items; returning true still lets the options menu be shown.
        return true;
    }

    public class ProcessoBuscaFigura extends AsyncTask<String, ArrayList<String>, Integer> {

        ProcessoBuscaFigura() {
        }

        @Override
        protected Integer doInBackground(String... params) {

            // The stored id is appended to a query whose sistema and tipo values are fixed.
            String _WEB_SERVICE_URL = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaFigura&sistema=2&tipo=3&id=" + id;

            ArrayList<String> salCodigo = new ArrayList<String>();
            ArrayList<String> salDescricao = new ArrayList<String>();
            ArrayList<String> salCaminho = new ArrayList<String>();

            Log.e("url figura", _WEB_SERVICE_URL);
            JSONParser jParser = new JSONParser();
            // A null response or a JSONException leaves publishProgress uncalled, so the grid
            // never gets an adapter.
            JSONObject json = jParser.getJSONFromUrl(_WEB_SERVICE_URL);
            // Getting the result array
            if (json != null) {
                try {
                    JSONArray contacts = json.getJSONArray("result");
                    // looping through all images
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);
                        salCodigo.add(c.getString("Fig_Codigo"));
                        salDescricao.add(c.getString("Fig_Descricao"));
                        salCaminho.add(c.getString("Fig_Caminho"));
                    }
                    // Passes the code, description and path lists in that order; onProgressUpdate
                    // reads them back by the same indexes.
                    publishProgress(salCodigo, salDescricao, salCaminho);
                    try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(ArrayList<String>... valueRecebidos) {
            createListView(valueRecebidos[0], valueRecebidos[1], valueRecebidos[2]);
        }
    }

    private void createListView(ArrayList<String> salCodigo, ArrayList<String> salDescricao, ArrayList<String> salCaminho){
        ArrayList<ImagensDivulgacaoLV> listAgendamento = new ArrayList<ImagensDivulgacaoLV>();

        // With no items the adapter is not replaced, so the grid keeps whatever it already showed.
        if (salCodigo.size() > 0) {
            for (int i = 0; i < salCodigo.size(); i++) {
                listAgendamento.add(new ImagensDivulgacaoLV(salCodigo.get(i), salDescricao.get(i), salCaminho.get(i)));
            }
            ImagensDivulgacaoAdapter adapter = new ImagensDivulgacaoAdapter(context, listAgendamento);
            // Registers this activity so taps reach onClickListener with the item position.
            adapter.setRecyclerViewOnClickListenerHack(this);
            rv_divulgacao.setAdapter(adapter);
        }
    }

    @Override
    public void onClickListener(View view, int position) {
        ImagensDivulgacaoAdapter adapter = (ImagensDivulgacaoAdapter) rv_divulgacao.getAdapter();
        // The adapter is null until createListView has set one, so early taps do nothing.
        if (adapter != null) {
            ImagensDivulgacaoLV item = adapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(context, FullDivulgacao.class);
            intent.putExtra("descricao", item.getDescricao());
            // The item's image path becomes the "url" extra, sent together with its description.
            intent.putExtra("url", item.getImagem());
            context.startActivity(intent);
        }
    }
}
