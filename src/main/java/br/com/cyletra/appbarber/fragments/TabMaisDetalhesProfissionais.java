/*
 * Lists the professionals of one establishment whose code arrives in the fragment arguments under
 * "codigo". onCreateView starts ProcessoBuscaProfissionais, which calls the service with that code
 * and builds three lists of names, image URLs and notes that share one index per professional.
 * Those lists are published to the main thread, where one inflated row per professional replaces
 * whatever the container held before.
 */
package br.com.cyletra.appbarber.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class TabMaisDetalhesProfissionais extends Fragment {

    private LinearLayout layProfisisonais;
    private Context context;
    private Funcoes funcoes;

    private String codigo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_mais_detalhes_profissionais, container, false);

        context = getActivity();
        funcoes = new Funcoes(context);

        // The arguments must exist and hold "codigo"; a null code is appended to the URL as the
        // text "null".
        codigo = getArguments().getString("codigo");
        layProfisisonais = (LinearLayout) view.findViewById(R.id.layoutMaisDetalhesProfissional);
        setHasOptionsMenu(true);

        // A new request runs every time the view is created.
        new ProcessoBuscaProfissionais(context).execute(codigo);

        return  view;
    }

    public class ProcessoBuscaProfissionais extends AsyncTask<String, ArrayList<String>, Integer> {

        private Context context;

        public ProcessoBuscaProfissionais(Context context) {
            this.context = context;
        }

        protected Integer doInBackground(String... args) {
            // The code is appended as it is, and only spaces are later replaced by %20.
            String url = Utils.HOST_URL_SSL+"/Service.php?metodo=buscaApresentacao&tipo=5&pescodigo="+args[0];

            // The three lists stay the same length, since each record adds one entry to each,
            // using "" for a missing or empty value.
            ArrayList<String> nome = new ArrayList<String>();
            ArrayList<String> imagem = new ArrayList<String>();
            ArrayList<String> obs = new ArrayList<String>();

            JSONObject json = new JSONParser().getJSONFromUrl(url.replace(" ","%20"));

            if(json != null){
                try {
                    JSONArray result = json.getJSONArray("result");
                    if( result.length() > 0){
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject res = result.getJSONObject(i);

                            // getString throws when Pes_Nome is missing, before anything is added
                            // for that record, so earlier rows survive and the lists stay aligned;
                            // optString below returns "" for missing keys instead.
                            if(!res.getString("Pes_Nome").isEmpty()){
                                nome.add(res.getString("Pes_Nome"));
                            }else{
                                nome.add("");
                            }

                            if(!res.optString("PAF_Imagem").isEmpty()){
                                imagem.add(res.optString("PAF_Imagem"));
                            }else{
                                imagem.add("");
                            }

                            if(!res.optString("PAF_Observacao").isEmpty()){
                                obs.add(res.optString("PAF_Observacao"));
                            }else{
                                obs.add("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Published even when the reply is null or empty; then the container is only cleared.
            publishProgress(nome,imagem,obs);

            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values){

            // Clearing first keeps a second publish from adding duplicate rows.
            layProfisisonais.removeAllViews();

            for(int i=0; i < values[0].size(); i++){

                View celulaProfissional = View.inflate(context, R.layout.view_mais_detalhes_profissional,null);
                TextView nomeProfissional = (TextView) celulaProfissional.findViewById(R.id.txt_prof_nome);
                TextView obsProfissional = (TextView) celulaProfissional.findViewById(R.id.txt_prof_obs);

                SimpleDraweeView profImg = (SimpleDraweeView) celulaProfissional.findViewById(R.id.img_mais_detalhes_profissional);

                // An empty image value is replaced by the fixed URI; other values are parsed as
                // they are.
                profImg.setImageURI(Uri.parse(values[1].get(i).equals("") ? "http://about:blank" : values[1].get(i) ));

                nomeProfissional.setText(values[0].get(i));
                obsProfissional.setText(values[2].get(i));

                layProfisisonais.addView(celulaProfissional);
                // The container becomes visible only once at least one row has been added.
                layProfisisonais.setVisibility(View.VISIBLE);
            }
        }
    }


}
