/*
 * Handles password recovery by email. A button click checks connectivity and runs
 * ProcessoEsqueceuSenha, which calls buscaEsqueceuSenha_v2 and collects each row's erro and
 * resultado into two parallel lists. If the first code is "2", the resultado values are offered as
 * a single-choice list, and choosing one runs ProcessoEnviaEmail with that value as the login,
 * which calls buscaEsqueceuSenhaLogin_v2 and reports by toast or snackbar. Other codes are shown
 * directly, and a text link opens EsqueceuEmail.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EsqueceuSenha extends AppCompatActivity {

    public Context contexto;
    private Funcoes funcoes;
    private EditText edtEmail;
    private RelativeLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_senha);

        contexto = this;
        funcoes = new Funcoes(contexto, this);

        edtEmail = findViewById(R.id.edtEmailEsqueceu);
        layout = findViewById(R.id.layout_esqueceu_senha);
        LinearLayout btnConfirmarAvaliacao = findViewById(R.id.btnConfirmarEsqueceuSenha);
        btnConfirmarAvaliacao.setOnClickListener(v -> {
            boolean isOnline = funcoes.verificaConexao();
            if (isOnline) {
                ProcessoEsqueceuSenha processoEsqueceuSenha = new ProcessoEsqueceuSenha(contexto);
                processoEsqueceuSenha.execute();

            } else {
                funcoes.mostraSnackBarColor(getString(R.string.txt_verifique_internet), R.color.alert, R.color.white, layout);

            }
        });

        TextView naoLembroEmail = findViewById(R.id.txtNaoLembraEmail);
        naoLembroEmail.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(contexto, EsqueceuEmail.class);
            startActivity(intent);
        });
    }

    /**
     * URL-encodes as UTF-8 and falls back to the raw value only if the charset is rejected, which
     * Java's required UTF-8 support prevents.
     */
    private static String codifica(String valor) {
        try {
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }

    /**
     * Takes the chosen login as strings[0] and requests the recovery email for that login and the
     * typed address.
     */
    public class ProcessoEnviaEmail extends AsyncTask<String, String, Boolean> {
        private MaterialDialog progress;
        private String email;
        private Context context;

        ProcessoEnviaEmail(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            email = edtEmail.getText().toString();
            String message = getString(R.string.txt_aguarde);
            String title = getString(R.string.enviando_email);
            progress = UtilKt.showAlertLoading(context, message, title, null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String erro = null;
            String val = null;

            if (email.length() > 0) {
                // The email is trimmed and stripped of all spaces. URLEncoder turns spaces into
                // "+", so the login's "+" become "%20": "Ana Paula" becomes "Ana+Paula", then
                // "Ana%20Paula", while a literal "+" is already "%2B".
                String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaEsqueceuSenhaLogin_v2&" + "email=" + codifica(email.trim().replace(" ", ""))
                        + "&login=" + codifica(strings[0]).replace("+", "%20");
                JSONParser jParser = new JSONParser();

                JSONObject json = jParser.getJSONFromUrl(url.replace(" ", "%20"));

                // A null response leaves erro null, which onProgressUpdate shows as the connection
                // warning.
                if (json != null) {
                    try {
                        JSONArray jsonarray = json.getJSONArray("buscaEsqueceuSenhaLogin_v2");
                        // Each row overwrites erro and val, so only the last row is shown.
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            erro = jsonobject.getString("erro");
                            val = jsonobject.getString("resultado");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            publishProgress(erro, val);
            return true;
        }

        protected void onPostExecute(Boolean result) {
            progress.dismiss();
            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            try {
                // Code "1" shows the server text as an error toast, any other non-null code shows
                // it in a success snackbar, and null shows the connection warning.
                if (progress[0] != null) {
                    if (progress[0].equals("1")) {
                        Toasty.error(context, progress[1]).show();
                    } else {
                        funcoes.mostraSnackBarColor(progress[1], R.color.success, R.color.white, layout);
                    }
                } else {
                    funcoes.mostraSnackBarColor(getString(R.string.txt_verifique_internet), R.color.alert, R.color.white, layout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes two parallel lists, codes and texts, where index i of both comes from the same
     * server row.
     */
    public class ProcessoEsqueceuSenha extends AsyncTask<String, List<String>, Boolean> {

        private MaterialDialog progress;
        private String email;
        private Context context;

        ProcessoEsqueceuSenha(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            email = edtEmail.getText().toString();
            String message = getString(R.string.txt_aguarde);
            String title = getString(R.string.txt_executando);
            progress = UtilKt.showAlertLoading(context, message, title, null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            List<String> erro = new ArrayList<>();
            List<String> val = new ArrayList<>();

            if (email.length() > 0) {
                String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaEsqueceuSenha_v2&" + "email=" + codifica(email.trim().replace(" ", ""));
                Log.e("URL SENHA", url);
                JSONParser jParser = new JSONParser();

                JSONObject json = jParser.getJSONFromUrl(url);

                if (json != null) {
                    Log.e("retorno", json.toString());
                    try {
                        JSONArray jsonarray = json.getJSONArray("buscaEsqueceuSenha_v2");

                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            String errorQuery = jsonobject.getString("erro");
                            String valItens = jsonobject.getString("resultado");

                            erro.add(errorQuery);
                            val.add(valItens);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        erro.clear();
                        val.clear();
                        erro.add("1");
                        val.add(getString(R.string.txt_verifique_internet));
                    }
                } else {

                    Log.e("jsonNull", "jsonNull");
                    erro.add("1");
                    val.add(getString(R.string.txt_verifique_internet));
                }
            } else {

                erro.add("1");
                val.add(getString(R.string.insira_email));
            }

            // progress[0] receives the code list and progress[1] the text list.
            publishProgress(erro, val);
            return true;
        }

        protected void onPostExecute(Boolean result) {
            try {
                progress.cancel();
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(List<String>... progress) {

            // Only the first code is checked. Example: rows ("2","joao") and ("2","maria") list
            // both names, and picking index 1 runs ProcessoEnviaEmail with "maria".
            if (progress[0].size() > 0 && progress[0].get(0).equals("2")) {

                UtilKt.showAlertItensSingle(context, null, null, progress[1], true, (dialog, integer, nome) -> {
                    ProcessoEnviaEmail procEsqueceuEnvio = new ProcessoEnviaEmail(contexto);
                    procEsqueceuEnvio.execute(progress[1].get(integer));
                    return null;
                }).show();

            } else if (!progress[0].isEmpty()){
                Log.e("val", progress[0].toString());
                // Code "1" shows the first text as an error toast; any other code shows it in a
                // success snackbar.
                if (progress[0].get(0).equals("1")) {

                    Toasty.error(context, progress[1].get(0)).show();

                } else {

                    funcoes.mostraSnackBarColor(progress[1].get(0), R.color.success, R.color.white, layout);
                }
            }
        }
    }
}
