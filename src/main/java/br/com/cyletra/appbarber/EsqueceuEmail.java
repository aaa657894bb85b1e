/*
 * Lets a user who forgot their login email find their client records by mobile number and have a
 * message sent by SMS for one chosen establishment. A button click checks connectivity and runs
 * ProcessoEsqueceuEmail. That task queries buscaClienteCelularEmail, builds one
 * EstabelecimentosEsqueceuEmailLV per result row and publishes them with the establishment names.
 * Its onProgressUpdate shows a single-choice list, and picking an entry runs ProcessoEnviaSMS with
 * that row, which calls enviaEmailSMS and reports the answer as a toast or snackbar. Both tasks
 * read edtCelular in onPreExecute on the UI thread and share the activity's funcoes helper and
 * layout for messages.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cyletra.appbarber.domain.EstabelecimentosEsqueceuEmailLV;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hbb20.CountryCodePicker;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EsqueceuEmail extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate and handed to Funcoes and to each task, which use it
     * for dialogs, toasts and resources.
     */
    public Context contexto;
    private Funcoes funcoes;
    private EditText edtCelular;
    private RelativeLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_email);

        contexto = this;
        funcoes = new Funcoes(contexto, this);

        edtCelular = findViewById(R.id.edtCelularEsqueceu);
        layout = findViewById(R.id.layout_esqueceu_email);
        LinearLayout btnConfirmarAvaliacao = findViewById(R.id.btnConfirmarEsqueceuEmail);
        // Connectivity is checked before any task starts; when offline only a snackbar is shown
        // and no request is made.
        btnConfirmarAvaliacao.setOnClickListener(v -> {
            boolean isOnline = funcoes.verificaConexao();
            if (isOnline) {
                ProcessoEsqueceuEmail processoEsqueceuEmail = new ProcessoEsqueceuEmail(contexto);
                processoEsqueceuEmail.execute();

            } else {
                funcoes.mostraSnackBarColor(getString(R.string.txt_verifique_internet), R.color.alert, R.color.white, layout);

            }
        });

        // The picker is bound to edtCelular and defaults to Brazil, but the tasks read
        // edtCelular.getText() directly as the phone value.
        CountryCodePicker ccp = findViewById(com.startapp.appbarber.R.id.ccp);
        ccp.registerCarrierNumberEditText(edtCelular);
        ccp.setFlagSize(36);
        ccp.setCountryForNameCode("BR");
        Typeface mFont = Typeface.createFromAsset(contexto.getAssets(), Utils.FONT_APP_PATH_REGULAR);
        ccp.setTypeFace(mFont);
    }

    /**
     * Runs with exactly one EstabelecimentosEsqueceuEmailLV argument, read as strings[0], so it
     * must be executed with the selected row.
     */
    public class ProcessoEnviaSMS extends AsyncTask<EstabelecimentosEsqueceuEmailLV, String, Boolean> {

        private String email;
        private MaterialDialog progress;
        private Context context;

        ProcessoEnviaSMS(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Despite its name this holds the phone field's text; it serves only as the non-empty
            // guard in doInBackground.
            email = edtCelular.getText().toString();
            String message = getString(R.string.txt_aguarde);
            String title = getString(R.string.enviando_sms);
            progress = UtilKt.showAlertLoading(context, message, title, null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(EstabelecimentosEsqueceuEmailLV... strings) {
            String erro = null;
            String resultado = null;

            // With an empty field no request is made, so erro and resultado stay null and
            // onProgressUpdate shows the generic failure toast.
            if (email.length() > 0) {
                String urlEnviaEmailSMS = Utils.API_APP + "enviaEmailSMS";
                urlEnviaEmailSMS += "?api_key=" + Utils.API_KEY;
                // Phone and message text are Uri-encoded because they can hold spaces or symbols;
                // the client code is appended as received.
                urlEnviaEmailSMS += "&celular=" + Uri.encode(strings[0].getCelular());
                urlEnviaEmailSMS += "&mensagem=" + Uri.encode(strings[0].getMensagemSMS());
                urlEnviaEmailSMS += "&pescodigocliente=" + strings[0].getCodigoCliente();

                // The logged URL has the API key value replaced by asterisks.
                Log.e("urlEnviaEmailSMS", urlEnviaEmailSMS.replace("?api_key=" + Utils.API_KEY, "?api_key=***"));
                try {
                    String retorno = funcoes.restGet(urlEnviaEmailSMS);
                    JSONObject mainjsonobject = new JSONObject(retorno);

                    // If "result" or a field is missing, erro stays null and the user gets the
                    // generic failure toast.
                    try {
                        JSONArray jsonarray = mainjsonobject.getJSONArray("result");
                        // Each row overwrites erro and resultado, so only the last row is
                        // reported; an empty array leaves both null.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            erro = jsonobject.getString("erro");
                            resultado = jsonobject.getString("resultado");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The outcome reaches the UI only through publishProgress; the returned true carries
            // no meaning.
            publishProgress(erro, resultado);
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
                // it in a success snackbar, and null means no usable answer.
                if (progress[0] != null) {
                    if (progress[0].equals("1")) {
                        Toasty.error(context, progress[1]).show();
                    } else {
                        funcoes.mostraSnackBarColor(progress[1], R.color.success, R.color.white, layout);
                    }
                } else {
                    Toasty.error(context, getString(R.string.falha_consulta)).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up the client records for the typed phone number and hands them to a chooser on the UI
     * thread.
     */
    public class ProcessoEsqueceuEmail extends AsyncTask<String, Object, Boolean> {

        private MaterialDialog progress;
        private String celular;
        private Context context;

        ProcessoEsqueceuEmail(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            celular = edtCelular.getText().toString();
            String message = getString(R.string.txt_aguarde);
            String title = getString(R.string.txt_executando);
            progress = UtilKt.showAlertLoading(context, message, title, null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Starts as "1" so every path that finds no rows ends in the else branch of
            // onProgressUpdate with mensagem shown.
            String erro = "1";
            String mensagem;
            ArrayList<String> val = new ArrayList<>();
            ArrayList<EstabelecimentosEsqueceuEmailLV> estabelecimentos = new ArrayList<>();

            if (celular.length() > 0) {
                try {
                    String urlBuscaCliente = Utils.API_APP + "buscaClienteCelularEmail";
                    urlBuscaCliente += "?api_key=" + Utils.API_KEY;
                    urlBuscaCliente += "&celular=" + Uri.encode(celular);
                    urlBuscaCliente += "&tipo=1";

                    Log.e("urlParametro", urlBuscaCliente.replace("?api_key=" + Utils.API_KEY, "?api_key=***"));

                    String retorno = funcoes.restGet(urlBuscaCliente);
                    JSONObject mainjsonobject = new JSONObject(retorno);
                    Log.e("retorno", mainjsonobject.toString());

                    try {
                        JSONArray jsonarray = mainjsonobject.getJSONArray("result");

                        // Example: two rows give val ["A","B"] and two matching records in
                        // estabelecimentos at the same indices, with erro "0"; the chooser relies
                        // on that index match.
                        if (jsonarray.length() > 0) {
                            // If getString throws on the first row, erro stays "" and the inner
                            // catch sets mensagem to "", so an empty error snackbar is shown.
                            erro = "";
                            val.clear();
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                EstabelecimentosEsqueceuEmailLV estabelecimentosEsqueceuEmailLV = new EstabelecimentosEsqueceuEmailLV(
                                    jsonobject.getString("CodigoCliente"),
                                    jsonobject.getString("Cliente"),
                                    jsonobject.getString("Empresa"),
                                    jsonobject.getString("CodigoEmpresa"),
                                    jsonobject.getString("Email"),
                                    jsonobject.getString("Celular"),
                                    jsonobject.getString("Facebook"),
                                    jsonobject.getString("Apple"),
                                    jsonobject.getString("MensagemSMS")
                                );

                                val.add(jsonobject.getString("Empresa"));
                                erro = "0";

                                estabelecimentos.add(estabelecimentosEsqueceuEmailLV);
                            }
                            mensagem = "";
                        } else {

                            mensagem = context.getResources().getString(R.string.nenhum_estabelecimento_telefone);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mensagem = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mensagem = getString(R.string.falha_consulta);
                }
            } else {
                mensagem = getString((R.string.insira_email));
            }

            // Four values in fixed order: code, message, records, names; onProgressUpdate casts
            // them by these positions.
            publishProgress(erro, mensagem, estabelecimentos, val);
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
        protected void onProgressUpdate(Object... progress) {

            // These casts must match the order published in doInBackground: index 2 is the record
            // list and index 3 the name list.
            String erro = (String) progress[0];
            String val = (String) progress[1];
            ArrayList<String> item = (ArrayList<String>) progress[3];
            ArrayList<EstabelecimentosEsqueceuEmailLV> estabelecimentos = (ArrayList<EstabelecimentosEsqueceuEmailLV>) progress[2];

            // The chooser opens only with code "0" and at least one record; otherwise mensagem is
            // shown in an error snackbar.
            if (erro.equals("0") && estabelecimentos.size() > 0) {

                UtilKt.showAlertItensSingle(
                    context,
                    null,
                    context.getResources().getString(R.string.selecione_estabelecimento),
                    item,
                    true,
                    (dialog, integer, nome) -> {
                        ProcessoEnviaSMS processoEnviaSMS = new ProcessoEnviaSMS(context);
                        processoEnviaSMS.execute(estabelecimentos.get(integer));
                        return null;
                    }
                ).show();

            } else {
                Log.e("val", val);
                funcoes.mostraSnackBarColor(val, R.color.errorColor, R.color.white, layout);
            }
        }
    }
}
