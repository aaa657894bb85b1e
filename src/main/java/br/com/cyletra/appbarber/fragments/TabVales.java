/*
 * Lists "vale" entries for a professional over a date range, with a total, in a
 * ProgressLinearLayout that switches between loading, content, empty and error states.
 * onCreateView reads dataini, datafim and profCodigo from the arguments (blank when there are
 * none) and the stored "id" preference. It then calls buscaComissoesVale, which either starts
 * ProcessoComissoesVale or shows an error state whose retry button calls buscaComissoesVale again.
 * The task parses the "result" array into six parallel string lists and publishes them once.
 * createListView turns those lists into ValeItemLV objects for a fresh ValeAdapter, or shows the
 * empty state.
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
import br.com.cyletra.appbarber.adapters.ValeAdapter;
import br.com.cyletra.appbarber.domain.ValeItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabVales extends Fragment implements RecyclerViewOnClickListenerHack {

    private ProgressLinearLayout progressActivity;
    private SuperRecyclerView listViewV;
    private TextView totalVale;
    private ValeAdapter adapter;
    private ArrayList<ValeItemLV> itensV;
    private View view;
    private Funcoes funcoes;
    private String dataIni;
    private String dataFim;
    private String profCodigo;
    private String id;
    private Drawable emptyDrawable;
    private Drawable errorDrawable;
    private View.OnClickListener errorClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_vales, container, false);
        emptyDrawable = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_account_balance)
                .colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_wifi_lock)
                .colorRes(R.color.primary_color);
        // Retrying reruns the whole fetch with the same id, dates and professional code.
        errorClickListener = v -> buscaComissoesVale();

        progressActivity = view.findViewById(R.id.progressActivity);
        listViewV = view.findViewById(R.id.comissoesValeList);
        totalVale = view.findViewById(R.id.toolbar_total_vale);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listViewV.setLayoutManager(llm);

        funcoes = new Funcoes(getContext());
        Bundle bundle = this.getArguments();
        id =  funcoes.RecuperaPreferencias("id");

        // Without arguments the filters become empty strings, so the request carries empty
        // parameters rather than the text "null".
        if(bundle != null) {
            dataIni = bundle.getString("dataini");
            dataFim = bundle.getString("datafim");
            profCodigo = bundle.getString("profCodigo");

        } else {
            dataIni = "";
            dataFim = "";
            profCodigo = "";
        }

        buscaComissoesVale();

        return view;
    }

    private void buscaComissoesVale(){
        if(funcoes.verificaConexao()) {
            // execute calls onPreExecute on this thread right away, so this content state is
            // replaced by loading before the fetch starts.
            progressActivity.showContent();
            ProcessoComissoesVale relatorioMaisServicos = new ProcessoComissoesVale(getContext());
            relatorioMaisServicos.execute(id, dataIni, dataFim, profCodigo);
        }else{
            progressActivity.showError(errorDrawable, getString(R.string.sem_conexao),
                    getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener);
        }
    }

    public class ProcessoComissoesVale extends AsyncTask<String, ArrayList<String>, Integer> {

        private Context context;

        public ProcessoComissoesVale(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            progressActivity.showLoading();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // strings follows the order passed to execute: id, dataIni, dataFim, profCodigo.
            String url;
            url = Utils.HOST_URL_SSL + "/Service.php?";
            url += "metodo=relatorioAdministradorComissao";
            url += "&tipo=8";
            // Slashes in the dates become dashes, so "a/b/c" is sent as "a-b-c".
            url += "&dataini="+strings[1].replace("/", "-");
            url += "&datafim="+strings[2].replace("/", "-");
            url += "&pescodigoprofissional="+strings[3];
            url += "&id="+ strings[0];
            Log.e("url comissoes vale", url);
            ArrayList<String> profissionais = new ArrayList<>();
            ArrayList<String> descricoes = new ArrayList<>();
            ArrayList<String> valores = new ArrayList<>();
            ArrayList<String> codigos = new ArrayList<>();
            ArrayList<String> dataCadastro = new ArrayList<>();
            ArrayList<String> totais = new ArrayList<>();
            JSONParser jsonParser = new JSONParser();

            JSONObject data = jsonParser.getJSONFromUrl(url);
            if(data != null) {
                try {
                    JSONArray valesRet = data.getJSONArray("result");
                    // getString throws on any missing key, which abandons the whole parse; nothing
                    // is published and onPostExecute then finds the layout still loading.
                    for (int i = 0; i < valesRet.length(); i++) {
                        JSONObject c = valesRet.getJSONObject(i);

                        profissionais.add(c.getString("Profissional"));
                        descricoes.add(c.getString("Descricao"));
                        valores.add(c.getString("Valor"));
                        codigos.add(c.getString("Codigo"));
                        dataCadastro.add(c.getString("DataCadastro"));
                        // Saldo is collected per row, but only the first row's value is shown as
                        // the total.
                        totais.add(c.getString("Saldo"));
                    }

                    publishProgress(profissionais, descricoes, valores, codigos, dataCadastro,
                                    totais);
                    // The background thread waits 200 ms after publishing, which delays
                    // onPostExecute by that amount.
                    try{Thread.sleep(200);}catch(InterruptedException e){e.printStackTrace();}

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                // When nothing was published (no response or a parse error), this takes the layout
                // out of the loading state into the error state, which offers a retry.
                if(progressActivity.isLoading()) progressActivity.showError(errorDrawable, getString(R.string.sem_conexao),
                        getString(R.string.sem_conexao_msg), getString(R.string.tentar_novamente), errorClickListener);
                finalize();

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            // The indices match the publish order: professionals, descriptions, values, codes,
            // dates, balances.
            createListView(values[0], values[1], values[2], values[3], values[4], values[5]);
        }
    }

    private void createListView(final ArrayList<String> profissionais, final ArrayList<String> descricoes, final ArrayList<String> valores,
            final ArrayList<String> codigos, final ArrayList<String> datas, final ArrayList<String> totais){
        // A new list is built for each publish, so the adapter never holds rows from an earlier
        // fetch.
        itensV = new ArrayList<>();

        // When the fragment is no longer attached, nothing is drawn and the layout stays in its
        // current state.
        if(getContext() != null){
            if(profissionais.size() > 0){
                // onPreExecute left the layout loading, so content is shown before the list is
                // filled.
                if(!progressActivity.isContent()) progressActivity.showContent();
                for(int i = 0; i< profissionais.size(); i++) {
                    // ValeItemLV takes the code first, so the argument order differs from this
                    // method's parameter order.
                    ValeItemLV item = new ValeItemLV(codigos.get(i), profissionais.get(i), descricoes.get(i), valores.get(i), datas.get(i), totais.get(i));
                    itensV.add(item);
                }

                adapter = new ValeAdapter(getContext(), itensV);
                adapter.setRecyclerViewOnClickListenerHack(this);
                listViewV.setAdapter(adapter);
                totalVale.setVisibility(View.VISIBLE);
                // The label is R.string.total followed by ": " and the first balance; for example,
                // totais ["150.00", "150.00"] shows the label then ": 150.00".
                totalVale.setText(getString(R.string.total)+": "+totais.get(0));
            }
            else{
                // An empty result shows the empty state and hides the total, so no value from an
                // earlier fetch remains visible.
                progressActivity.showEmpty(emptyDrawable, getString(R.string.nenhum_vale), "");
                totalVale.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickListener(View view, int position) {

    }
}
