/*
 * Loads a commission report for a date range and professional from the server and shows it as a
 * list with gross, net and discounted totals. onCreateView binds views, takes the user id from
 * stored preferences and the dates and professional from the arguments, then calls buscaComissoes,
 * which checks connectivity and starts ProcessoComissoes. The task fetches and parses the JSON on
 * a background thread into ten parallel lists and hands them once to onProgressUpdate, which runs
 * createListView on the UI thread; onPostExecute then settles the loading or error state. The
 * error screen's retry button repeats the same path.
 */
package br.com.cyletra.appbarber.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.adapters.ComissoesAdapter;
import br.com.cyletra.appbarber.domain.ComissoesItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabComissao extends Fragment implements RecyclerViewOnClickListenerHack {

    private View view;
    private SuperRecyclerView listViewV;
    private ComissoesAdapter comissoesAdapter;
    private ProgressLinearLayout progressActivity;
    private ArrayList<ComissoesItemLV> itensV;
    /**
     * Query parameters of the report, passed to the task in the order id, dataIni, dataFim,
     * profCodigo.
     */
    private String id, dataIni, dataFim, profCodigo;
    private TextView totalLiquido, totalBruto, totalDescontado;
    private Funcoes funcoes;
    private Drawable emptyDrawable;
    private Drawable errorDrawable;
    /**
     * Retry action for the error screen; reruns buscaComissoes with the same parameters.
     */
    private View.OnClickListener errorClickListener;

    public TabComissao() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_comissao, container, false);

        emptyDrawable = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_account_balance).colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);
        errorClickListener = view -> buscaComissoes();

        progressActivity = (ProgressLinearLayout) view.findViewById(R.id.progressActivity);
        listViewV = (SuperRecyclerView) view.findViewById(R.id.comissoesList);
        totalLiquido = (TextView) view.findViewById(R.id.toolbar_total_valor_liquido);
        totalBruto = (TextView) view.findViewById(R.id.toolbar_total_valor_bruto);
        totalDescontado = (TextView) view.findViewById(R.id.toolbar_total_valor_descontado);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listViewV.setLayoutManager(llm);
        funcoes = new Funcoes(getContext());
        // Without arguments, the dates and professional become empty strings, so the URL can still
        // be built instead of calling replace on null.
        Bundle b = getArguments();
        id = funcoes.RecuperaPreferencias("id");
        if(b!=null) {
            dataIni = b.getString("dataini");
            dataFim = b.getString("datafim");
            profCodigo = b.getString("profCodigo");
        } else {
            dataIni = "";
            dataFim = "";
            profCodigo = "";
        }
        buscaComissoes();

        return view;
    }

    private void buscaComissoes() {
        // When offline, nothing is requested and the error screen is shown, with a retry that
        // comes back into this method.
        if(funcoes.verificaConexao()) {
            progressActivity.showContent();
            new ProcessoComissoes(getContext()).execute(id, dataIni, dataFim, profCodigo);
        } else {
            progressActivity.showError(errorDrawable, getContext().getResources().getString(R.string.sem_conexao),
                    getContext().getResources().getString(R.string.sem_conexao_msg),
                    getContext().getResources().getString(R.string.tentar_novamente), errorClickListener);
        }
    }

    /**
     * Integer result: 0 means the response could not be parsed as the expected JSON, and 1 means
     * anything else, including a null response, which publishes no rows.
     */
    public class ProcessoComissoes extends AsyncTask<String, ArrayList<String>, Integer> {
        private Context context;
        public ProcessoComissoes(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressActivity.showLoading();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Every "/" in both dates becomes "-" before going into the query, so "a/b/c" is sent
            // as "a-b-c". params holds id, dataIni, dataFim and profCodigo in the order given to
            // execute.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=relatorioAdministradorComissao&tipo=7&dataini=" + params[1].replace("/", "-")
                    + "&datafim=" + params[2].replace("/", "-") + "&pescodigoprofissional=" + params[3] + "&id=" + params[0];
            Log.e("url comissoes", url);
            ArrayList<String> nomes = new ArrayList<>();
            ArrayList<String> descricoes = new ArrayList<>();
            ArrayList<String> valores = new ArrayList<>();
            ArrayList<String> comissoesPrincipal = new ArrayList<>();
            ArrayList<String> porcentagens = new ArrayList<>();
            ArrayList<String> datasInicio = new ArrayList<>();
            ArrayList<String> totaisBrutos = new ArrayList<>();
            ArrayList<String> totaisLiquidos = new ArrayList<>();
            ArrayList<String> totaisDescontados = new ArrayList<>();
            ArrayList<String> clientes = new ArrayList<>();
            JSONParser jsonParser = new JSONParser();
            // A null result skips parsing, and the task returns 1 with nothing published.
            JSONObject json = jsonParser.getJSONFromUrl(url);
            if(json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    // Each element of "result" adds one value to each of the ten lists, so index i
                    // across all lists describes the same row; a missing key throws JSONException
                    // and the task returns 0.
                    for(int i = 0; i < result.length(); i++) {
                        JSONObject jsonResult = result.getJSONObject(i);
                        nomes.add(jsonResult.getString("Pes_Nome"));
                        descricoes.add(jsonResult.getString("Descricao"));
                        valores.add(jsonResult.getString("Valor"));
                        comissoesPrincipal.add(jsonResult.getString("CIt_Comissao_Principal"));
                        porcentagens.add(jsonResult.getString("Porcentagem"));
                        datasInicio.add(jsonResult.getString("Data_Inicio"));
                        totaisBrutos.add(jsonResult.getString("TotalPrincipal"));
                        totaisLiquidos.add(jsonResult.getString("TotalPrincipalLiq"));
                        totaisDescontados.add(jsonResult.getString("TotalPrincipalDescontado"));
                        clientes.add(jsonResult.getString("Cliente"));
                    }
                    // The ten lists are packed in a fixed order that onProgressUpdate unpacks by
                    // position, so both must change together.
                    ArrayList<String>[] combinado = new ArrayList[10];
                    combinado[0] = nomes;
                    combinado[1] = descricoes;
                    combinado[2] = valores;
                    combinado[3] = comissoesPrincipal;
                    combinado[4] = porcentagens;
                    combinado[5] = datasInicio;
                    combinado[6] = totaisBrutos;
                    combinado[7] = totaisLiquidos;
                    combinado[8] = totaisDescontados;
                    combinado[9] = clientes;
                    // Publishing delivers the lists to onProgressUpdate on the UI thread, where
                    // views may be touched.
                    publishProgress(combinado);
                    try {
                        // An interruption of this pause is only logged, and the task still returns
                        // 1.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // The error screen needs getContext(), which is null once the fragment is
                // detached. In every other case a layout still showing loading is switched to
                // content, which covers a null response that published nothing.
                if(result == 0 && getContext() != null) {
                    progressActivity.showError(errorDrawable, getContext().getResources().getString(R.string.sem_conexao),
                            getContext().getResources().getString(R.string.sem_conexao_msg),
                            getContext().getResources().getString(R.string.tentar_novamente), errorClickListener);
                } else if(progressActivity.isLoading()) {
                    progressActivity.showContent();
                }
                // finalize declares Throwable, which is why the whole block catches Throwable.
                this.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>[] arrayLists) {
            createListView(arrayLists[0], arrayLists[1], arrayLists[2], arrayLists[3], arrayLists[4], arrayLists[5], arrayLists[6], arrayLists[7], arrayLists[8], arrayLists[9]);
        }
    }

    /**
     * Rebuilds the list from the parallel lists. Each list must hold at least as many entries as
     * nomes, since all are read by the same index.
     */
    private void createListView(ArrayList<String> nomes, ArrayList<String> descricoes, ArrayList<String> valores, ArrayList<String> comissoesPrincipal,
                                ArrayList<String> porcentagens, ArrayList<String> datasInicio, ArrayList<String> totaisBrutos, ArrayList<String> totaisLiquidos,
                                ArrayList<String> totaisDescontados, ArrayList<String> clientes) {
        itensV = new ArrayList<>();
        if(nomes.size() > 0) {
            if(!progressActivity.isContent()) progressActivity.showContent();
            for(int i = 0; i < nomes.size(); i++) {
                ComissoesItemLV item_lv = new ComissoesItemLV(nomes.get(i), descricoes.get(i), valores.get(i), "", comissoesPrincipal.get(i),
                        "", porcentagens.get(i), clientes.get(i), datasInicio.get(i), "", "", "", totaisBrutos.get(i), totaisLiquidos.get(i), totaisDescontados.get(i));
                itensV.add(item_lv);
            }
            // The adapter and labels are only set while the fragment is attached, since
            // getContext() supplies both the adapter's context and the label strings.
            if(getContext() != null) {
                comissoesAdapter = new ComissoesAdapter(getContext(), itensV);
                comissoesAdapter.setRecyclerViewOnClickListenerHack(this);
                listViewV.setAdapter(comissoesAdapter);
                totalBruto.setVisibility(View.VISIBLE);
                totalLiquido.setVisibility(View.VISIBLE);
                // Totals are read from the first row only: with three rows the header shows
                // totaisBrutos.get(0), and the nomes.size() > 0 check guarantees that row exists.
                totalBruto.setText(getContext().getResources().getString(R.string.total_bruto) + "\n" + totaisBrutos.get(0));
                totalLiquido.setText(getContext().getResources().getString(R.string.total_liquido) + "\n" + totaisLiquidos.get(0));
                totalDescontado.setText(getContext().getResources().getString(R.string.total_descontado) + "\n" + totaisDescontados.get(0));
            }
        } else {
            // When the report is empty and the fragment is attached, the empty screen replaces the
            // list and the total labels are hidden.
            if(getContext() != null) {
                progressActivity.showEmpty(emptyDrawable, getContext().getResources().getString(R.string.nenhuma_comissao), "");
                totalBruto.setVisibility(View.GONE);
                totalLiquido.setVisibility(View.GONE);
                totalDescontado.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Required by RecyclerViewOnClickListenerHack and registered on the adapter, but tapping a row
     * does nothing.
     */
    @Override
    public void onClickListener(View view, int position) { }

}
