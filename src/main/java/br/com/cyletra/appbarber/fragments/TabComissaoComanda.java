/*
 * Loads report type 9 of relatorioAdministradorComissao for a date range and professional, and
 * lists its rows with six fields each plus a total in the header. onCreateView reads the user id
 * from preferences and the filters from the arguments, then buscaComissoesComanda checks
 * connectivity and starts ProcessoComissoesComanda. Its background step parses six parallel lists
 * and publishes them once, so createListView can build the adapter on the UI thread. onPostExecute
 * then settles the loading or error state.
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
import br.com.cyletra.appbarber.adapters.ComissaoComandaAdapter;
import br.com.cyletra.appbarber.domain.ComissaoComandaItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabComissaoComanda extends Fragment implements RecyclerViewOnClickListenerHack {

    private View view;
    private SuperRecyclerView listViewV;
    private ComissaoComandaAdapter adapter;
    private ProgressLinearLayout progressActivity;
    /**
     * Request parameters, passed to the task as id, dataIni, dataFim, profCodigo, which
     * doInBackground reads as params[0] to params[3].
     */
    private String id, dataIni, dataFim, profCodigo;
    private ArrayList<ComissaoComandaItemLV> itensV;
    private TextView totalComissaoComanda;
    private Funcoes funcoes;
    private Drawable emptyDrawable;
    private Drawable errorDrawable;
    /**
     * Retry action on the error screen; reruns buscaComissoesComanda with unchanged parameters.
     */
    private View.OnClickListener errorClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_comissao_comanda, container, false);

        emptyDrawable = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_account_balance).colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);
        errorClickListener = view -> buscaComissoesComanda();

        progressActivity = (ProgressLinearLayout) view.findViewById(R.id.progressActivity);
        listViewV = (SuperRecyclerView) view.findViewById(R.id.comissoesComissaoComandaList);
        totalComissaoComanda = (TextView) view.findViewById(R.id.toolbar_total_comissao_comanda);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listViewV.setLayoutManager(llm);
        funcoes = new Funcoes(getContext());
        // Missing arguments become empty strings so the URL can still be built; the id always
        // comes from stored preferences.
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

        buscaComissoesComanda();

        return view;
    }

    private void buscaComissoesComanda() {
        // When offline, no task starts and the error screen offers a retry that calls back into
        // this method.
        if(funcoes.verificaConexao()) {
            progressActivity.showContent();
            new ProcessoComissoesComanda(getContext()).execute(id, dataIni, dataFim, profCodigo);
        } else {
            progressActivity.showError(errorDrawable, getString(R.string.sem_conexao), getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener);
        }
    }

    /**
     * Returns 0 only when the JSON fails to parse as expected. A null response returns 1 without
     * publishing, leaving onPostExecute to clear the loading state.
     */
    public class ProcessoComissoesComanda extends AsyncTask<String, ArrayList<String>, Integer> {
        private Context context;
        public ProcessoComissoesComanda(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressActivity.showLoading();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Every "/" in both dates becomes "-" in the query, so "a/b/c" is sent as "a-b-c"; the
            // id goes last, taken from params[0].
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=relatorioAdministradorComissao&tipo=9&dataini=" + params[1].replace("/", "-")
                    + "&datafim=" + params[2].replace("/", "-") + "&pescodigoprofissional=" + params[3] + "&id=" + params[0];
            Log.e("comissoes comanda", url);
            ArrayList<String> clientes = new ArrayList<>();
            ArrayList<String> status = new ArrayList<>();
            ArrayList<String> valores = new ArrayList<>();
            ArrayList<String> codigos = new ArrayList<>();
            ArrayList<String> datasCadastro = new ArrayList<>();
            ArrayList<String> saldos = new ArrayList<>();
            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(url);
            if(json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    // Each row adds one value to each of the six lists, keeping them
                    // index-aligned; any missing key aborts the whole parse and the task returns
                    // 0.
                    for(int i = 0; i < result.length(); i++) {
                        JSONObject jsonResult = result.getJSONObject(i);
                        clientes.add(jsonResult.getString("Cliente"));
                        status.add(jsonResult.getString("Status"));
                        valores.add(jsonResult.getString("CIt_Valor_Parcela"));
                        codigos.add(jsonResult.getString("Com_Codigo"));
                        datasCadastro.add(jsonResult.getString("Com_Dat_Cadastro"));
                        saldos.add(jsonResult.getString("Saldo"));
                    }
                    // The packing order is what onProgressUpdate unpacks by position: clientes,
                    // status, valores, codigos, datasCadastro, saldos.
                    ArrayList<String>[] combinado = new ArrayList[6];
                    combinado[0] = clientes;
                    combinado[1] = status;
                    combinado[2] = valores;
                    combinado[3] = codigos;
                    combinado[4] = datasCadastro;
                    combinado[5] = saldos;
                    publishProgress(combinado);
                    try {
                        // An interrupted pause is only logged, and the task still returns 1.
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
        protected void onPostExecute(Integer aInt) {
            try {
                // On 0 the error screen is shown only if the fragment is still attached. Otherwise
                // a layout still in its loading state is switched to content, as happens after a
                // null response.
                if(aInt == 0 && getContext() != null) {
                    progressActivity.showError(errorDrawable, getString(R.string.sem_conexao), getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener);
                } else if(progressActivity.isLoading()) {
                    progressActivity.showContent();
                }
                // finalize is declared to throw Throwable, so the block catches Throwable.
                this.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>[] arrayLists) {
            createListView(arrayLists[0], arrayLists[1], arrayLists[2], arrayLists[3], arrayLists[4], arrayLists[5]);
        }
    }

    /**
     * The whole update is skipped when the fragment is detached, since the adapter and the label
     * strings both need a context.
     */
    private void createListView(ArrayList<String> clientes, ArrayList<String> status, ArrayList<String> valores, ArrayList<String> codigos,
                                ArrayList<String> datasCadastro, ArrayList<String> saldos) {
        itensV = new ArrayList<>();
        if(getContext() != null) {
            if(clientes.size() > 0) {
                if(!progressActivity.isContent()) progressActivity.showContent();
                for(int i = 0; i < clientes.size(); i++) {
                    // The item takes the code first, so the constructor order differs from the
                    // order the lists were packed in.
                    ComissaoComandaItemLV item_lv = new ComissaoComandaItemLV(codigos.get(i), clientes.get(i),
                            status.get(i), valores.get(i), datasCadastro.get(i), saldos.get(i));
                    itensV.add(item_lv);
                }
                adapter = new ComissaoComandaAdapter(getContext(), itensV);
                adapter.setRecyclerViewOnClickListenerHack(this);
                listViewV.setAdapter(adapter);
                totalComissaoComanda.setVisibility(View.VISIBLE);
                // The total is the saldos value of the first row, e.g. three rows show
                // saldos.get(0) after the total label and ": "; the clientes.size() > 0 check
                // guarantees index 0 exists.
                totalComissaoComanda.setText(getString(R.string.total) + ": " + saldos.get(0));
            } else {
                // An empty result swaps the list for the empty screen and hides the total label.
                progressActivity.showEmpty(emptyDrawable, getString(R.string.nenhuma_comissao_comanda), "");
                totalComissaoComanda.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered on the adapter to satisfy RecyclerViewOnClickListenerHack; tapping a row has no
     * effect.
     */
    @Override
    public void onClickListener(View view, int position) { }

}
