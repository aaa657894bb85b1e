/*
 * Fetches the services attached to one record, identified by the "codigo" fragment argument, and
 * draws one inflated row per service into a LinearLayout. onCreateView reads the argument, keeps
 * the activity as context and starts a ProcessoBuscaServicos task. The task's background step
 * builds the query URL and parses the "result" array into six parallel string lists. It passes
 * them to onProgressUpdate, which rebuilds the layout on the UI thread. Index i in every list
 * belongs to the same service; the fifth list (tipo) is published but never displayed.
 */
package br.com.cyletra.appbarber.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMaisDetalhesServicos extends Fragment {

    private LinearLayout layServicos;
    private String codigo;
    private Context context;
    private Funcoes funcoes;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_mais_detalhes_servicos,container,false);
        // getArguments() is dereferenced directly, so the fragment must be created with a Bundle
        // holding "codigo" or this line throws.
        this.codigo = getArguments().getString("codigo");
        layServicos = (LinearLayout) view.findViewById(R.id.layoutMaisDetalhesServico);
        // The activity is captured here and handed to the task, which uses it to inflate each
        // service row.
        context = getActivity();
        funcoes= new Funcoes(context);
        setHasOptionsMenu(true);

        // The task is started only after layServicos is bound, because onProgressUpdate writes
        // into it.
        ProcessoBuscaServicos processoBuscaServicos = new ProcessoBuscaServicos(context);
        processoBuscaServicos.execute(codigo);
        return view;
    }
    /**
     * Progress values are the six parallel lists; the Integer result is always 1 and carries no
     * information.
     */
    public class ProcessoBuscaServicos extends AsyncTask<String, ArrayList<String>, Integer> {
        private android.content.Context context;

        public ProcessoBuscaServicos(android.content.Context context) {
            this.context = context;
        }

        protected Integer doInBackground(String... params) {


            String busca_completa_url = Utils.HOST_URL_SSL + "/Service.php?";
            busca_completa_url += "metodo=buscaApresentacao";
            busca_completa_url += "&tipo=4";
            // The code is appended as given; only spaces are escaped, in the call to
            // getJSONFromUrl below.
            busca_completa_url += "&pescodigo=" + params[0];

            ArrayList<String> servicos = new ArrayList<String>();
            ArrayList<String> precos = new ArrayList<String>();
            ArrayList<String> tempoServicos = new ArrayList<String>();
            ArrayList<String> figurasServico = new ArrayList<String>();
            ArrayList<String> tipo = new ArrayList<>();
            ArrayList<String> obs = new ArrayList<>();


            JSONParser jsonParser = new JSONParser();
            JSONObject json = jsonParser.getJSONFromUrl(busca_completa_url.replace(" ", "%20"));
            Log.e("UrlHorarios", busca_completa_url);
            // A null response skips parsing but still publishes the empty lists in the else
            // branch, so the layout is cleared either way.
            if (json != null) {

                try {
                    JSONArray consulta = json.getJSONArray("result");

                    if (consulta.length() > 0) {
                        for (int i = 0; i < consulta.length(); i++) {

                            JSONObject c = consulta.getJSONObject(i);
                            // Unlike the fields below, the description is read with getString,
                            // which throws JSONException when the key is absent; that ends the
                            // loop and the catch publishes only the rows collected before it.
                            if(!c.getString("Ser_Descricao").isEmpty()) {
                                String result_fone = c.getString("Ser_Descricao");
                                servicos.add(result_fone);
                            }else {
                                servicos.add("");
                            }

                            // optString returns "" for a missing key, so an absent field becomes
                            // an empty entry and the lists keep the same length as servicos.
                            if(!c.optString("Ser_Valor").isEmpty()) {
                                String result_fone = c.getString("Ser_Valor");
                                precos.add(result_fone);
                            }else{
                                precos.add("");
                            }

                            if(!c.optString("Ser_Interval_Padrao").isEmpty()) {
                                String result_fone = c.getString("Ser_Interval_Padrao");
                                tempoServicos.add(result_fone);
                            }else{
                                tempoServicos.add("");
                            }

                            if(!c.optString("Ser_Figura").isEmpty()) {
                                String result_fone = c.getString("Ser_Figura");
                                figurasServico.add(result_fone);
                            }else{
                                figurasServico.add("");
                            }

                            if(!c.optString("Ser_Tip_Preco").isEmpty()) {
                                String result_fone = c.getString("Ser_Tip_Preco");
                                tipo.add(result_fone);
                            }else{
                                tipo.add("");
                            }

                            if(!c.optString("Ser_Observacao").isEmpty()) {
                                String result_fone = c.getString("Ser_Observacao");
                                obs.add(result_fone);
                            }else{
                                obs.add("");
                            }
                        }
                    }
                    // Publishing happens once, after all rows are parsed, so the UI is drawn in a
                    // single pass.
                    publishProgress(servicos, precos, tempoServicos, figurasServico, tipo, obs);

                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(servicos, precos, tempoServicos, figurasServico, tipo, obs);
                }


            } else {
                publishProgress(servicos, precos, tempoServicos, figurasServico, tipo, obs);
            }

            return 1;
        }

        protected void onPostExecute(Integer result) {
            try {
                finalize();

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }


        protected void onProgressUpdate(ArrayList<String>... values) {
            // Clearing first means a second publish replaces the rows instead of appending
            // duplicates.
            layServicos.removeAllViews();
            // The row count comes from the description list; the other lists are read at the same
            // index.
            for (int esv = 0; esv < values[0].size(); esv++) {
                View servico = View.inflate(context, R.layout.view_mais_detalhes_servico, null);

                TextView valores = (TextView) servico.findViewById(R.id.txt_servico_descricao);
                TextView precos = (TextView) servico.findViewById(R.id.txt_servico_valor);
                TextView tempoServicos = (TextView) servico.findViewById(R.id.txt_servico_tempo);
                TextView obs = (TextView) servico.findViewById(R.id.txt_servico_obs);
                SimpleDraweeView image = (SimpleDraweeView) servico.findViewById(R.id.img_mais_detalhes_servico);
                String url = "";

                // An empty picture is replaced by a fixed placeholder URI, so Uri.parse always
                // receives a non-empty string.
                if (values[3].get(esv).equals("")) {
                    url = "http://about:blank";
                } else {
                    url = values[3].get(esv);
                }

                image.setImageURI(Uri.parse(url));
                precos.setText(values[1].get(esv));

                valores.setText(values[0].get(esv));
                tempoServicos.setText(values[2].get(esv));
                obs.setText(values[5].get(esv));

                layServicos.addView(servico);
                // Visibility is switched inside the loop, so with zero services the layout keeps
                // whatever visibility it had before.
                layServicos.setVisibility(View.VISIBLE);
            }

        }
    }

}
