/*
 * Logs a user into the company web service on a background thread, either by Facebook id or by
 * email and password, for a given company code. Each task shows a loading dialog in onPreExecute
 * and builds a GET URL carrying device, OS and app-version data in doInBackground. It then parses
 * the "result" array and, when erro is "0", saves the login fields through
 * Funcoes.GravaPreferenciasLogin. The task publishes erro and the server message so failures are
 * toasted on the UI thread, and onPostExecute reloads the screen on success and closes the dialog.
 * The Facebook task may also start a separate Graph request that updates the client's photo.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.com.cyletra.appbarber.processos.ProcessoAlteraFotoCliente;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the two login tasks as static nested classes; being abstract, it is not instantiated
 * itself.
 */
abstract class AlternarUsuario {

    /**
     * Execute with args[0] as the Facebook id and args[1] as the company code, in that order.
     */
    public static class ProcessoLoginFacebook extends AsyncTask<String, String, Boolean> {
        private Context context;
        private Funcoes funcoes;
        /**
         * Created in onPreExecute and cancelled in onPostExecute.
         */
        private MaterialDialog progress;

        ProcessoLoginFacebook(Context context) {
            this.context = context;
            funcoes = new Funcoes(context);
        }

        @Override
        protected void onPreExecute() {
            try {
                // If building the dialog throws, the error is logged and progress stays null; the
                // later cancel then throws a NullPointerException that onPostExecute's Throwable
                // catch absorbs.
                progress = UtilKt.showAlertLoading(context, context.getString(R.string.txt_aguarde),
                        context.getString(R.string.txt_realizando_login), null, null,
                        false, null, null);

                progress.show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("error", e.getMessage());
            }

        }

        protected Boolean doInBackground(String... args) {
            String facebookID = args[0];
            String pescodigoempresa = args[1];
            // Starts as "1", so a null response or an empty result array ends as a failure: false
            // is returned and the message is toasted. A JSON error also fails unless an entry
            // already set erro.
            String erro = "1";
            String msg = null;
            // Stays empty if the package lookup fails, and the URL then sends an empty
            // soversao-independent versaoappbeleza value.
            String versionName = "";

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Only spaces in manufacturer and model are escaped, as %20; the id, company code and
            // the device token read from preferences under "tokenGCM" are concatenated unencoded.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=loginFacebookEmpresa&facebookid=" + facebookID +
                    "&so=Android" + "&pescodigoempresa=" + pescodigoempresa + "&soversao=" + Build.VERSION.SDK_INT +
                    "&marca=" + Build.MANUFACTURER.replace(" ", "%20") + "&modelo=" + Build.MODEL.replace(" ", "%20") +
                    "&devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") +
                    "&versaoappbeleza=" + versionName + "&conectado=1" + "&sistema=1" + "&subsistema=1" +
                    "&sistemaacesso=2";

            Log.e("Alterna Usuario FB", url);

            JSONParser jParser = new JSONParser();

            JSONObject json = jParser.getJSONFromUrl(url);

            if (json != null) {
                try {
                    String usuCodigo;
                    String pesCodigoEmpresa;
                    String pesNome;
                    String pesImagem;
                    String usuImagem;
                    String pesEmpresa;
                    String tprCodigo;
                    String gestor;
                    String usuWizard;
                    String cardId;
                    String codigoRecebedor;
                    String taxaRecebedor;

                    // Each entry overwrites erro and msg, so with several entries the last one
                    // decides the outcome and the message. Preferences are written for every entry
                    // with erro "0". A missing key throws JSONException, which is caught below and
                    // leaves erro at its last assigned value.
                    JSONArray result = json.getJSONArray("result");

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);
                        erro = obj.getString("erro");
                        String resultado = obj.getString("resultado");

                        String id = obj.getString("id");
                        msg = resultado;
                        usuCodigo = obj.getString("usuCodigo");
                        String pesCodigo = obj.getString("pesCodigo");
                        pesCodigoEmpresa = obj.getString("pesCodigoEmpresa");
                        pesNome = obj.getString("usuNome");
                        pesImagem = obj.getString("imagem");
                        usuImagem = obj.getString("usuImagem");
                        pesEmpresa = obj.getString("empresa");
                        tprCodigo = obj.getString("tprCodigo");
                        gestor = obj.getString("gestor");
                        usuWizard = obj.getString("usuWizard");
                        cardId = obj.getString("cardId").isEmpty() ? "" : obj.getString("cardId");
                        codigoRecebedor = obj.getString("codigoRecebedor").isEmpty() ? "" :obj.getString("codigoRecebedor");
                        taxaRecebedor = obj.getString("taxaRecebedor").isEmpty() ? "" :obj.getString("taxaRecebedor");

                        // Asks the Graph picture endpoint for a 500 by 500 image, with redirect
                        // set to "false".
                        Bundle params = new Bundle();
                        params.putString("width", "500");
                        params.putString("height", "500");
                        params.putString("redirect", "false");

                        // Without a Facebook session, fall back to the id stored in the preferences
                        if (AccessToken.getCurrentAccessToken() == null) {
                            facebookID = funcoes.RecuperaPreferencias("facebookid");
                        } else {
                            // Only when usuImagem lacks this substring is the Facebook photo
                            // pushed to the server.
                            if (!usuImagem.contains("beauty-app.example")) {
                                GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture", params, HttpMethod.GET,
                                        new GraphRequest.Callback() {
                                            public void onCompleted(GraphResponse response) {
                                                try {
                                                    // The callback ignores the Graph response and builds
                                                    // the picture URL from the session's user id
                                                    // instead.
                                                    String imagem = "https://graph.facebook.com/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture?width=500&height=500";
                                                    Log.e("foto", imagem);
                                                    // Each & becomes %26 so the picture URL's own width
                                                    // and height parameters stay in one argument; id and
                                                    // pesCodigo identify the client record.
                                                    new ProcessoAlteraFotoCliente(context).execute(imagem.replace("&", "%26"), id, pesCodigo);

                                                } catch (NullPointerException e) {
                                                    Log.e("NullPointerException", e.getMessage());
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    Log.e("Exception", e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                // Returns at once, so the photo update runs independently of this
                                // task and may finish after the login result is shown.
                                graphRequest.executeAsync();
                            }
                            // With a live session, the session's user id replaces the id passed
                            // in, and that id is what gets stored below.
                            facebookID = AccessToken.getCurrentAccessToken().getUserId();
                        }

                        if (erro.equals("0")) {
                            // Email and password slots are left empty, and the Facebook id fills
                            // both of its slots.
                            funcoes.GravaPreferenciasLogin("",
                                    id,
                                    pesImagem,
                                    pesCodigo,
                                    pesCodigoEmpresa,
                                    pesNome,
                                    usuImagem,
                                    pesEmpresa,
                                    usuCodigo,
                                    "",
                                    tprCodigo,
                                    gestor,
                                    usuWizard,
                                    "1",
                                    facebookID,
                                    facebookID,
                                    cardId,
                                    codigoRecebedor,
                                    taxaRecebedor);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                msg = context.getString(R.string.falha_conexao);
            }

            // Hands erro and msg to onProgressUpdate on the UI thread before the task returns.
            publishProgress(erro, msg);

            // Success only when the final erro is exactly "0"; any other code, such as "2",
            // returns false.
            return erro.equals("0");
        }

        @Override
        protected void onPostExecute(Boolean logado) {
            // On success, Funcoes.recarregaTela refreshes the screen.
            if (logado) {
                funcoes.recarregaTela();
            }

            try {
                // The Throwable catch covers a null progress as well as anything declared by
                // finalize.
                progress.cancel();
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... prog) {
            // Only the code "1" shows a toast, so another nonzero erro fails silently.
            if (prog[0].equals("1")) {
                Toasty.error(context, prog[1], Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Execute with args[0] as the email, args[1] as the password and args[2] as the company code.
     */
    public static class ProcessoLoginEmail extends AsyncTask<String, String, Boolean> {
        private Context context;
        private Funcoes funcoes;
        private MaterialDialog progress;

        ProcessoLoginEmail(Context context) {
            this.context = context;
            funcoes = new Funcoes(context);
        }

        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(context, context.getString(R.string.txt_aguarde),
                    context.getString(R.string.txt_realizando_login), null, null,
                    false, null, null);
            progress.show();
        }

        protected Boolean doInBackground(String... args) {
            // Starts as "1" so a missing response or an empty result array counts as a failure.
            String erro = "1";
            String msg = null;
            String email = args[0];
            String senha = args[1];
            String pescodigoempresa = args[2];
            String versionName = "";

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The password travels as its digest from Funcoes.MD5, while the email is URI-encoded
            // in full.
            String senhaMD5 = funcoes.MD5(senha);
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=loginEmailEmpresa&email=" + Uri.encode(email) +
                    "&senha=" + senhaMD5 + "&so=Android&pescodigoempresa=" + pescodigoempresa + "&soversao=" +
                    Build.VERSION.SDK_INT + "&marca=" + Build.MANUFACTURER.replace(" ", "%20") +
                    "&modelo=" + Build.MODEL.replace(" ", "%20") + "&devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM") +
                    "&versaoappbeleza=" + versionName + "&conectado=1" + "&sistema=1" + "&subsistema=1" + "&sistemaacesso=2";

            // The logged URL shows asterisks in place of the senha digest.
            Log.e("Alterna Usuario Email", url.replace("&senha=" + senhaMD5, "&senha=***"));

            JSONParser jParser = new JSONParser();

            JSONObject json = jParser.getJSONFromUrl(url);

            if (json != null) {
                try {
                    String id;
                    String usuCodigo;
                    String pesCodigo;
                    String pesCodigoEmpresa;
                    String pesNome;
                    String pesImagem;
                    String usuImagem;
                    String pesEmpresa;
                    String tprCodigo;
                    String gestor;
                    String usuWizard;
                    String cardId;
                    String codigoRecebedor;
                    String taxaRecebedor;

                    JSONArray result = json.getJSONArray("result");

                    // As in the Facebook task, the last entry decides erro and msg, and a missing
                    // key aborts the loop through the JSONException catch.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);
                        erro = obj.getString("erro");
                        String resultado = obj.getString("resultado");

                        id = obj.getString("id");
                        msg = resultado;
                        usuCodigo = obj.getString("usuCodigo");
                        pesCodigo = obj.getString("pesCodigo");
                        pesCodigoEmpresa = obj.getString("pesCodigoEmpresa");
                        pesNome = obj.getString("usuNome");
                        pesImagem = obj.getString("imagem");
                        usuImagem = obj.getString("usuImagem");
                        pesEmpresa = obj.getString("empresa");
                        tprCodigo = obj.getString("tprCodigo");
                        gestor = obj.getString("gestor");
                        usuWizard = obj.getString("usuWizard");
                        cardId = obj.getString("cardId").isEmpty() ? "" : obj.getString("cardId");
                        codigoRecebedor = obj.getString("codigoRecebedor").isEmpty() ? "" :obj.getString("codigoRecebedor");
                        taxaRecebedor = obj.getString("taxaRecebedor").isEmpty() ? "" :obj.getString("taxaRecebedor");


                        if (erro.equals("0")) {
                            // Stores the email and the password as given, not the digest, and
                            // leaves both Facebook id slots empty.
                            funcoes.GravaPreferenciasLogin(email,
                                    id,
                                    pesImagem,
                                    pesCodigo,
                                    pesCodigoEmpresa,
                                    pesNome,
                                    usuImagem,
                                    pesEmpresa,
                                    usuCodigo,
                                    senha,
                                    tprCodigo,
                                    gestor,
                                    usuWizard,
                                    "1",
                                    "",
                                    "",
                                    cardId,
                                    codigoRecebedor,
                                    taxaRecebedor);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // With no parsed response, the toast shows the connection-failure string.
                msg = context.getString(R.string.falha_conexao);
            }

            publishProgress(erro, msg);

            return erro.equals("0");
        }

        @Override
        protected void onPostExecute(Boolean logado) {
            if (logado) {
                // A false result leaves the screen as it is, and the error toast has already been
                // shown.
                funcoes.recarregaTela();
            }

            try {
                progress.cancel();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... prog) {
            // Only erro "1" reaches the user; other nonzero codes show nothing.
            if (prog[0].equals("1")) {
                Toasty.error(context, prog[1], Toast.LENGTH_LONG).show();
            }
        }
    }
}
