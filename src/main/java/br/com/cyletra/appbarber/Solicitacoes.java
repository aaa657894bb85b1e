/*
 * Shows the registration requests tied to the user id kept under the "id" preference and lets the
 * user approve or reject the ones still undecided. ProcessoBuscaSolicitacoes runs at start and on
 * every swipe refresh; it turns each JSON record into one entry in sixteen parallel string lists
 * and publishes them to createListView, which joins them by index into SolicitacoesLV rows.
 * Tapping an undecided row opens a dialog. Approving sends "1" plus the client's fields to
 * ProcessoAtualizaSolicitacao, which first creates the client and only then marks the request.
 * Rejecting sends "0" and goes straight to marking the request, and a successful result reloads
 * the list.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.SolicitacoesAdapter;
import br.com.cyletra.appbarber.domain.SolicitacoesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "unchecked" covers the generic ArrayList<String> varargs passed through publishProgress and
 * onProgressUpdate, and "deprecation" covers the AsyncTask API.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class Solicitacoes extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnClickListenerHack {

    // Its adapter is replaced on each load rather than updated.
    private SuperRecyclerView mRecyclerView;
    private Context context = this;
    // Read once in onCreate and reused by onRefresh, so every reload queries the same user.
    private String IdUsuario;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacoes);
        final Funcoes funcoes = new Funcoes(context,this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbSolicitacoes);
        setSupportActionBar(toolbar);
        // Blanks the default action bar title so only the custom toolbar TextView shows the screen
        // name.
        setTitle("");

        final TextView tvTitle = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
        tvTitle.setText(getResources().getString(R.string.menuSolicitacoes));

        mRecyclerView = (SuperRecyclerView) findViewById(R.id.rv_solicitacoes);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        CircleProgressBar progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        progressBar.setColorSchemeColors(Color.parseColor("#eb088d"), Color.parseColor("#C2185B"), Color.RED);
        // A swipe-down calls this activity's onRefresh, which starts another fetch.
        mRecyclerView.setRefreshListener(this);

        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);


        // Sent as params[0] to the fetch task, which appends it as the id query parameter.
        IdUsuario = funcoes.RecuperaPreferencias("id");

        funcoes.CriaNavigationDrawer(this, toolbar);


        // First load; the rows reach the screen through onProgressUpdate on the main thread.
        new ProcessoBuscaSolicitacoes().execute(IdUsuario);
    }

    // The sixteen lists are parallel, so index i in each list describes one request. The loop is
    // bounded by allTerceiroId because that list is filled last in the parsing loop. If parsing
    // stops on record 3 at a missing key, the earlier lists hold 3 entries but allTerceiroId holds
    // 2, so only 2 complete rows are built. Note that SolicitacoesLV takes the phone numbers
    // before the e-mail, unlike this method's parameter order.
    private void createListView(ArrayList<String> allCodigos, ArrayList<String> allNomes,
                                ArrayList<String> allCPF, ArrayList<String> allEmails,
                                ArrayList<String> allCelulares, ArrayList<String> allCelular2,
                                ArrayList<String> allLogins, ArrayList<String> allSenhas,
                                ArrayList<String> allScDataSolicitacao, ArrayList<String> allScAprovado,
                                ArrayList<String> allScDataAprovacao, ArrayList<String> allScTotal,
                                ArrayList<String> allFacebookId, ArrayList<String> allScImagens,
                                ArrayList<String> allScTipo, ArrayList<String> allTerceiroId) {

        List<SolicitacoesLV> itens = new ArrayList<>();

        for (int i = 0; i < allTerceiroId.size(); i++) {
            SolicitacoesLV item = new SolicitacoesLV(allCodigos.get(i),
                    allNomes.get(i), allCPF.get(i), allCelulares.get(i), allCelular2.get(i),
                    allEmails.get(i), allLogins.get(i), allSenhas.get(i), allScDataSolicitacao.get(i),
                    allScAprovado.get(i), allScDataAprovacao.get(i), allScTotal.get(i), allFacebookId.get(i), allScImagens.get(i), allScTipo.get(i), allTerceiroId.get(i));
            itens.add(item);
        }

        // A fresh adapter replaces the whole list. Nothing is diffed against the previous rows.
        final SolicitacoesAdapter adapter = new SolicitacoesAdapter(context, itens);
        // Row taps are routed back to onClickListener below.
        adapter.setRecyclerViewOnClickListenerHack(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setClickable(true);

    }

    @Override
    public void onRefresh() {
        // Each refresh starts a new task. If two overlap, whichever publishes last sets the
        // adapter.
        new ProcessoBuscaSolicitacoes().execute(IdUsuario);
    }

    @Override
    public void onClickListener(View view, int position) {
        // The item is looked up by position in the adapter currently attached.
        final SolicitacoesLV itemProduto =
                ((SolicitacoesAdapter) mRecyclerView.getAdapter()).getItemProduto(position);
        // Only requests whose approval field is the empty string get the dialog, so taps on any
        // request with a non-empty value do nothing.
        if (itemProduto.getAprovado().equals("")) {
            // The approve button passes params in this order: 0 flag "1", 1 request code, 2 name,
            // 3 e-mail, 4 CPF, 5 phone, 6 login, 7 password, 8 Facebook id, 9 image, 10 type, 11
            // third-party id. The reject button passes only the flag "0" and the request code.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.txtCliente) + ": " + itemProduto.getNome())
                    .setMessage(getString(R.string.o_que_deseja_fazer))
                    .setNeutralButton(getString(R.string.fechar), (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(getString(R.string.aprovar), (dialog, which) -> new ProcessoAtualizaSolicitacao(context)
                            .execute("1", itemProduto.getCodigo(), itemProduto.getNome(), itemProduto.getEmail()
                                    , itemProduto.getCpf(), itemProduto.getCelular(), itemProduto.getLogin(),
                                    itemProduto.getSenha(), itemProduto.getFacebookid(), itemProduto.getImagem(), itemProduto.getScatipo(),
                                    itemProduto.getIdterceiro()))
                    .setNegativeButton(getString(R.string.reprovar), (dialog, which) -> new ProcessoAtualizaSolicitacao(context).execute("0", itemProduto.getCodigo()))
                    .show();
        }


    }


    @Override
    public void onBackPressed() {

        Intent it = new Intent();
        // CLEAR_TOP closes the activities above an existing MenuPrincipal in the task, and
        // SINGLE_TOP reuses that instance instead of creating a new one.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        it.setClass(context, MenuPrincipal.class);
        startActivity(it);

    }

    // Fetches the request list for the id in params[0] and hands the parsed columns to
    // createListView through publishProgress.
    public class ProcessoBuscaSolicitacoes extends AsyncTask<String, ArrayList<String>, Integer> {

        protected Integer doInBackground(String... params) {
            // The type is fixed at 1. The only variable part is the user id.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaSolicitacaoCadastro&tipo=1&id=" + params[0];
            Log.e("Url Sol Cad", url);
            final ArrayList<String> allScCodigos = new ArrayList<>();
            final ArrayList<String> allScNomes = new ArrayList<>();
            final ArrayList<String> allScCPF = new ArrayList<>();
            final ArrayList<String> allScEmails = new ArrayList<>();
            final ArrayList<String> allScCelulares = new ArrayList<>();
            final ArrayList<String> allScCelular2 = new ArrayList<>();
            final ArrayList<String> allScLogins = new ArrayList<>();
            final ArrayList<String> allScSenhas = new ArrayList<>();
            final ArrayList<String> allScDataSolicitacao = new ArrayList<>();
            final ArrayList<String> allScAprovado = new ArrayList<>();
            final ArrayList<String> allScDataAprovacao = new ArrayList<>();
            final ArrayList<String> allScTotal = new ArrayList<>();


            final ArrayList<String> allScImagens = new ArrayList<>();
            final ArrayList<String> allScFacebookId = new ArrayList<>();
            final ArrayList<String> allScTipo = new ArrayList<>();
            final ArrayList<String> allTerceiroId = new ArrayList<>();

            JSONParser jParser = new JSONParser();
            // A null response is treated as no data, so empty lists are published and the screen
            // shows no rows.
            JSONObject json = jParser.getJSONFromUrl(url);

            try {
                if (json != null) {
                    JSONArray jsonArray = json.getJSONArray("result");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // getString throws JSONException when a key is absent. Parsing then
                            // stops at that record, and the records already read are kept.
                            allScCodigos.add(jsonObject.getString("SCa_Codigo"));
                            allScNomes.add(jsonObject.getString("SCa_Nome"));
                            allScCPF.add(jsonObject.getString("SCa_CPF"));
                            allScEmails.add(jsonObject.getString("SCa_Email"));
                            allScCelulares.add(jsonObject.getString("SCa_Celular"));
                            allScCelular2.add(jsonObject.getString("SCa_Celular2"));
                            allScLogins.add(jsonObject.getString("SCa_Login"));
                            allScSenhas.add(jsonObject.getString("SCa_Senha"));
                            allScDataSolicitacao.add(jsonObject.getString("SCa_Dat_Solicitacao"));
                            allScAprovado.add(jsonObject.getString("SCa_Aprovado"));
                            allScDataAprovacao.add(jsonObject.getString("SCa_Dat_Aprovacao"));
                            // This key has no "SCa_" prefix, unlike the other fields.
                            allScTotal.add(jsonObject.getString("Total"));


                            allScImagens.add(jsonObject.getString("SCa_Imagem"));
                            allScFacebookId.add(jsonObject.getString("SCa_FacebookID"));
                            allScTipo.add(jsonObject.getString("SCa_Tipo"));
                            allTerceiroId.add(jsonObject.getString("IDTerceiro"));


                        }
                    }
                }

            } catch (JSONException e) {
                // After the error is printed, the code falls through, so whatever was parsed so
                // far is still published.
                e.printStackTrace();
            }

            // The argument order must match the indexes read in onProgressUpdate: items[12] is the
            // Facebook id and items[13] is the image.
            publishProgress(allScCodigos, allScNomes, allScCPF, allScEmails, allScCelulares, allScCelular2, allScLogins,
                    allScSenhas, allScDataSolicitacao, allScAprovado, allScDataAprovacao, allScTotal, allScFacebookId, allScImagens, allScTipo, allTerceiroId);
            return 1;
        }

        /**
         * Runs on the main thread, which is why the RecyclerView is built here and not in
         * doInBackground.
         */
        protected void onProgressUpdate(ArrayList<String>... items) {
            createListView(items[0], items[1], items[2], items[3], items[4], items[5], items[6],
                    items[7], items[8], items[9], items[10], items[11], items[12], items[13], items[14], items[15]);

        }
    }

    // params[0] is the decision flag ("1" approve, "0" reject) and params[1] is the request code.
    // For approval, the client is inserted first and the request is updated only if the insert
    // reports erro "0". Rejection skips the insert. The final error code and message go to
    // onProgressUpdate as a pair.
    public class ProcessoAtualizaSolicitacao extends AsyncTask<String, String, Boolean> {
        private MaterialDialog progress;
        private Funcoes funcoes;
        /**
         * Shadows the activity's context field with the one passed to the constructor.
         */
        private Context context;

        public ProcessoAtualizaSolicitacao(Context context) {
            this.context = context;
            funcoes = new Funcoes(context);
        }


        protected void onPreExecute() {

            // The blocking dialog is shown before the background work starts and is closed in
            // onPostExecute.
            progress = UtilKt.showAlertLoading(context, context.getResources().getString(R.string.txt_aguarde),
                    context.getResources().getString(R.string.atualizando_solicitacao),null,null,false,null,null);

            progress.show();
        }

        protected Boolean doInBackground(String... params) {
            boolean sucesso = false;

            String stringError = null, stringResult = null;


            // The uid comes from the same "id" preference the activity uses to list requests.
            String uid = funcoes.RecuperaPreferencias("id");
            if (params[0].equals("1")) {
                String url;
                // The type and third-party id go into the URL only when the type is non-empty.
                // With an empty type, both parameters are dropped. Both URLs end with "&senha=",
                // which the log line below depends on.
                if (params[10] != null && !params[10].equals(""))
                    url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereCliente_v2" +
                            "&id=" + uid + "&nome=" + Uri.encode(params[2]) +
                            "&email=" + Uri.encode(params[3]) + "&cpf=" + Uri.encode(params[4]) +
                            "&celular=" + Uri.encode(params[5]) +
                            "&facebookid=" + Uri.encode(params[8]) +
                            "&idterceiro=" + Uri.encode(params[11]) +
                            "&tipo=" + Uri.encode(params[10]) +
                            "&imagem=" + Uri.encode(params[9]) +
                            "&login=" + Uri.encode(params[6]) + "&senha=" + Uri.encode(params[7]);
                else
                    url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereCliente_v2" +
                            "&id=" + uid + "&nome=" + Uri.encode(params[2]) +
                            "&email=" + Uri.encode(params[3]) + "&cpf=" + Uri.encode(params[4]) +
                            "&celular=" + Uri.encode(params[5]) +
                            "&facebookid=" + Uri.encode(params[8]) +
                            "&imagem=" + Uri.encode(params[9]) +
                            "&login=" + Uri.encode(params[6]) + "&senha=" + Uri.encode(params[7]);
                // the password is left out of the log
                Log.e("Url aprova Cliente", url.substring(0, url.indexOf("&senha=")));
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.getJSONFromUrl(url);

                try {
                    if (json != null) {
                        // This response uses the array key "insereCliente", not "result".
                        JSONArray jsonArray = json.getJSONArray("insereCliente");
                        // If several entries come back, the last one decides. An empty array
                        // leaves sucesso false and stringError null, so the update is skipped and
                        // the result is shown as an error.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String erro = jsonObject.getString("erro");
                            stringError = erro;
                            stringResult = jsonObject.getString("resultado");

                            // Only the exact code "0" counts as success.
                            sucesso = erro.equals("0");
                        }
                    } else {
                        // A missing response is reported with error code "1" and the
                        // failed-registration message.
                        stringError = "1";
                        stringResult = getString(R.string.falha_cadastrar_cliente);
                        sucesso = false;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stringResult = getString(R.string.falha_cadastrar_cliente);
                    stringError = "1";
                    sucesso = false;
                }
            } else {
                // Rejection has nothing to insert, so it goes straight to the update step.
                sucesso = true;
            }


            // Reached for every rejection, and for an approval only after the client insert
            // succeeded.
            if (sucesso) {

                String url;

                // scaaprovado reuses params[0], so the stored decision is the same "1" or "0" flag
                // that chose the branch above.
                url = Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaSolicitacaoCadastro" +
                        "&scacodigo=" + params[1] + "&scaaprovado=" + params[0] + "&id=" + funcoes.RecuperaPreferencias("id");
                Log.e("Url Atualiza Sol", url);

                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.getJSONFromUrl(url);

                try {
                    if (json != null) {
                        // These values overwrite the ones from the insert step, so the toast
                        // reflects the update's outcome.
                        JSONArray jsonArray = json.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String erro = jsonObject.getString("erro");
                            stringError = erro;
                            stringResult = jsonObject.getString("resultado");
                        }
                    } else {
                        // A missing response is reported with error code "1" and the
                        // request-failure message.
                        stringError = "1";
                        stringResult = getString(R.string.falha_solicitacao);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stringError = "1";
                    stringResult = getString(R.string.falha_solicitacao);
                }
            }

            // The final code and message are delivered once, to the main thread.
            publishProgress(stringError, stringResult);

            // The return value is always true, and onPostExecute ignores it.
            return true;
        }


        protected void onPostExecute(Boolean result) {
            // Closes the loading dialog whatever the outcome.
            progress.cancel();
        }


        protected void onProgressUpdate(String... values) {

            // Comparing from the literal side keeps a null error code from throwing; a null code
            // falls into the error branch.
            if ("0".equals(values[0])) {
                try {
                    Toasty.success(context, values[1], Toast.LENGTH_LONG).show();
                    // Calls the activity's onRefresh, which refetches the list so the decided
                    // request shows its new state.
                    onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Shows the server's or the fallback message for any code other than "0".
                Toasty.error(context, values[1], Toast.LENGTH_LONG).show();
            }
        }
    }


}
