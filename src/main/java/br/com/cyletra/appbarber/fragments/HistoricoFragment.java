/*
 * Loads a client's report from the web service and shows it as a list, with a total bar for report
 * type 2. onCreateView reads the start and end date and time and the type from its arguments,
 * reads the stored user id, and starts ProcessoRelatorio. That task builds the request URL and
 * parses the result array off the UI thread into eight parallel string lists, then publishes them
 * so createListView can build one HistoricoLV per row and install a HistoricoAdapter. For type 1
 * the fragment itself receives row taps and shows the row's details in a dialog; for type 2 rows
 * are not clickable and the toolbar shows the total.
 */
package br.com.cyletra.appbarber.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.adapters.HistoricoAdapter;
import br.com.cyletra.appbarber.domain.HistoricoLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistoricoFragment extends Fragment implements RecyclerViewOnClickListenerHack {


    private RelativeLayout semRegistro;
    private Toolbar toolbar;
    private TextView tbTitle;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    private String IdUsuario;
    /**
     * 1 for the detailed list, 2 for the summary with a total; any other value leaves the lists
     * empty and the toolbar hidden.
     */
    private int tpRelatorio;

    private String txtDataIni;
    private String txtHoraIni;
    private String txtDataFim;
    private String txtHoraFim;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    private SuperRecyclerView mRecyclerView;
    private List<HistoricoLV> mList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate a view from this fragment.xml
        final View view = inflater.inflate(R.layout.fragment_historico, container, false);

        // Expects the Bundle built by HistoricoData; without arguments the getString calls below
        // throw a NullPointerException.
        Bundle args = getArguments();

        toolbar = (Toolbar) view.findViewById(R.id.tbHistorico);
        // Hidden until createListView sees report type 2.
        toolbar.setVisibility(Toolbar.GONE);
        //campos do toolbar de total
        tbTitle = (TextView) view.findViewById(R.id.toolbar_title_botton);
        tbTitle.setText(getContext().getString(R.string.total)+": ");

        txtDataIni = args.getString("DataIni");
        txtHoraIni = args.getString("HoraIni");
        txtDataFim = args.getString("DataFim");
        txtHoraFim = args.getString("HoraFim");
        tpRelatorio = args.getInt("TipoRelatorio");

        //referenciando o recycler
        mRecyclerView = (SuperRecyclerView)view.findViewById(R.id.rv_list);

        //criando instancia
        CircleProgressBar progressBar = (CircleProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setColorSchemeColors(Color.parseColor("#eb088d"), Color.parseColor("#C2185B"), Color.RED);

        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);

        // An empty string comes back when no id has been stored, and it is still sent in the
        // request.
        IdUsuario = RecuperaPreferencias();

        // The task runs on a worker thread and fills the list later, so the view is returned
        // before any data is shown.
        new ProcessoRelatorio(getActivity()).execute(IdUsuario);

        return view;
    }



    @Override
    public void onClickListener(final View view, final int position) {

        // Only type 1 lists get this fragment as listener, so the row comes from a type 1 report,
        // where all seven fields were read from the response.
        HistoricoLV itemHistorico = ((HistoricoAdapter)mRecyclerView.getAdapter()).getItemHistorico(position);
        String StatusDetalhes;
        //Alerta de detalhes do Historico
        StatusDetalhes = getString(R.string.data_inicio)+": "+itemHistorico.getDataini()+"\n";
        StatusDetalhes += getString(R.string.pagamento)+": "+itemHistorico.getPagamento()+"\n";
        StatusDetalhes += getString(R.string.pontos)+": "+itemHistorico.getPontos()+"\n";
        StatusDetalhes += getString(R.string.txtProfissional)+": "+itemHistorico.getProfisional()+"\n";
        StatusDetalhes += getString(R.string.txtServico)+": "+itemHistorico.getServico()+"\n";
        StatusDetalhes += getString(R.string.status)+": "+itemHistorico.getStatus()+"\n";
        StatusDetalhes += getString(R.string.detalhes_valor)+": "+itemHistorico.getValor();

        // Only the OK label is given; each callback dismisses its dialog and returns null because
        // its Java-side type expects a return value.
        UtilKt.showAlertYesNo(getActivity(), "Histórico", StatusDetalhes,
                getActivity().getResources().getString(android.R.string.ok), null,
                false, positive -> {

                    positive.dismiss();

                    return null;
                }, negative -> {

                    negative.dismiss();

                    return null;
                }).show();

    }

    private void createListView(ArrayList<String> servico, ArrayList<String> status, ArrayList<String> dataini, ArrayList<String> profisional,
                                ArrayList<String> pagamento, ArrayList<String> pontos, ArrayList<String> valor, ArrayList<String> valortotal){

        // A new list replaces any previous one on each call.
        mList = new ArrayList<HistoricoLV>();

        // The loop is bounded by servico's size and indexes the six other lists with the same i,
        // so each must have at least as many entries, which the padding in doInBackground ensures.
        for(int i=0; i < servico.size(); i++){

            HistoricoLV l = new HistoricoLV(servico.get(i),
                    status.get(i),
                    dataini.get(i),
                    profisional.get(i),
                    pagamento.get(i),
                    pontos.get(i),
                    valor.get(i));
            mList.add(l);

        }

        // The total comes from the first row's Valortotal, and with no rows the bar shows 0; type
        // 1 fills valortotal with empty strings but never shows it.
        if(tpRelatorio == 2) {
            toolbar.setVisibility(Toolbar.VISIBLE);
            if(valortotal.size() > 0) {

                tbTitle.setText(getString(R.string.total)+": "+valortotal.get(0).toString());
            }else{
                tbTitle.setText(getString(R.string.total)+": 0");
            }
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        HistoricoAdapter a = new HistoricoAdapter(getActivity(), mList);

        // Type 2 rows get no listener, so tapping them opens nothing.
        if(tpRelatorio == 1) {
            a.setRecyclerViewOnClickListenerHack(this);
        }

        mRecyclerView.setAdapter(a);

    }

    public String RecuperaPreferencias(){
        // The preferences reference is dropped right after reading, so the field never holds it
        // between calls.
        sharedPreferences = getActivity().getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        String chave = sharedPreferences.getString("id", "");
        sharedPreferences = null;
        return chave;
    }

    /**
     * Inner class, so it reads the fragment's type and date fields directly, including from the
     * background thread; its single progress step carries all eight lists.
     */
    public class ProcessoRelatorio extends AsyncTask<String, ArrayList<String>, Integer> {

        private Context context;

        public ProcessoRelatorio(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... id) {

            // Each date and its time are joined with %20, an encoded space, so the server receives
            // date, space and time in one parameter.
            String url = Utils.HOST_URL_SSL+"/Service.php?metodo=relatorioCliente";
            url += "&id="+id[0];
            url += "&tipo="+tpRelatorio;
            url += "&dataini="+ txtDataIni +"%20"+ txtHoraIni;
            url += "&datafim="+ txtDataFim +"%20"+ txtHoraFim;

            Log.e("URL Relatorito", url);

            // Stays empty unless the response held a result array, and its length decides the
            // task's return value.
            JSONArray jsonRelatorio = new JSONArray();
            ArrayList<String> servico = new ArrayList<String>();
            ArrayList<String> status = new ArrayList<String>();
            ArrayList<String> dataini = new ArrayList<String>();
            ArrayList<String> profisional = new ArrayList<String>();
            ArrayList<String> pagamento = new ArrayList<String>();
            ArrayList<String> pontos = new ArrayList<String>();
            ArrayList<String> valor = new ArrayList<String>();
            ArrayList<String> valortotal = new ArrayList<String>();

            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(url);
            //------------------------------------------------------ LENDO JSON ----------------------------------------------

            try {
                JSONArray jsonArray = null;

                // With a null response nothing is ever published, so the recycler never gets an
                // adapter.
                if(json != null){
                    jsonArray = json.getJSONArray("result");
                    jsonRelatorio = jsonArray;

                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Type 1 reads seven named fields while type 2 reads only Servico, Valor
                        // and Valortotal; a row missing any requested field throws JSONException
                        // and skips publishProgress, so nothing is shown.
                        if(tpRelatorio == 1) {
                            servico.add(jsonObject.getString("Servico"));
                            status.add(jsonObject.getString("Status"));
                            dataini.add(jsonObject.getString("Data_Inicio"));
                            profisional.add(jsonObject.getString("Profissional"));
                            pagamento.add(jsonObject.getString("Forma_Pagamento"));
                            pontos.add(jsonObject.getString("Ponto"));
                            valor.add(jsonObject.getString("Valor"));

                            //Add campo vazio para evitar o erro campo 3 nao possui valor tendo em vista que
                            //a nao possui dois campos apenas um campo servico.
                            valortotal.add("");
                        }else if(tpRelatorio == 2){

                            servico.add(jsonObject.getString("Servico"));
                            valor.add(jsonObject.getString("Valor"));
                            valortotal.add(jsonObject.getString("Valortotal"));

                            //Campos vazio para evitar o erro campo nao possui valor tendo em vista que
                            //a nao possui dois campos apenas dois campos servico e valor.
                            status.add("");
                            dataini.add("");
                            profisional.add("");
                            pagamento.add("");
                            pontos.add("");
                        }

                    }

                    //------------------------------------------------------------------------------------------
                    publishProgress(servico, status, dataini, profisional, pagamento, pontos, valor, valortotal);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 1 when the result array had any rows, else 0; because jsonRelatorio is set before
            // the loop, a parse failure on a later row still returns 1.
            return jsonRelatorio.length() > 0 ? 1: 0;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {

            // Runs on the UI thread; the eight lists arrive in the order they were passed to
            // publishProgress. A fragment the user has left has no list to fill.
            if (isAdded()) {
                createListView(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(result == 1){

            }

            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

}
