/*
 * Shows one comanda so it can be closed. It loads the comanda's items into a RecyclerView, loads
 * the payment types into one spinner and, for card types, the bandeiras into a second one, and
 * lets the user finish or cancel the comanda through Service.php. Each request runs in an
 * AsyncTask inner class: doInBackground fetches JSON through JSONParser, and onProgressUpdate
 * updates the views on the main thread. The activity fields are shared state. codigo and id go
 * into every URL, each item fetch rewrites valor and mValorTotal, and finalizaComanda reads the
 * payment lists back to turn spinner text into codes. Finishing goes from the button handler to
 * finalizaComanda, then to a confirmation dialog, then to ProcessoFinalizaComanda, which can also
 * post the amount difference to the client's account; on success the activity sets RESULT_OK with
 * the row position and closes.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.ComandaItensFinalizaAdapter;
import br.com.cyletra.appbarber.domain.ComandaItensFinalizaLV;
import br.com.cyletra.appbarber.domain.ValoresComboBandeira;
import br.com.cyletra.appbarber.domain.ValoresComboTipoPagamento;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;
import br.com.cyletra.appbarber.masks.MoneyMask;
import br.com.cyletra.appbarber.processos.ProcessoRemoveComandaItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import customfonts.MyButton2;
import customfonts.MyEditTextLink;
import customfonts.MyTextView;

import es.dmoral.toasty.Toasty;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that onRefresh reloads the items. Implements
 * RecyclerViewOnClickListenerHack so that the adapter built in createListView sends row taps to
 * onClickListener with an index into mList.
 */
public class FinalizarComandaActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewOnClickListenerHack {
    private Activity activity;
    /**
     * Both fields are set to this activity in onCreate. The fetch, bandeira and payment-type tasks
     * and the cancel and finish tasks each keep their own context field, but
     * ProcessoBuscaItensComanda has none and uses this one, even from its background thread.
     */
    private Context context;
    /**
     * nome, codigo, cartao, data, obs, valor and codCliente come from the launching Intent, and id
     * and isGestor from saved preferences. The m-prefixed fields are rewritten by every
     * finalizaComanda call and read only when its confirmation is accepted. msgRetorno receives
     * the status text set by the fetch tasks.
     */
    private String nome = "", codigo = "", cartao = "", data = "", obs = "", valor = "", codCliente = "", msgRetorno = "",
            id = "", mCartao = "", mTpacodigo= "", mBandeira = "", mValorPgto = "", temFinalizaComanda = "", isGestor = "";
    private Spinner spTipoPagamento, spBandeira;
    private MyEditTextLink edtValorTot;
    private TextView txtValorTotal, txtBandeira, txtPagamento;
    private MyButton2 btnFinalizaComanda, btnCancelaComanda;
    /**
     * Row index taken from the Intent extras. It is returned under "position" in the result Intent
     * when the comanda is finished or cancelled.
     */
    private Integer position;
    private ComandaItensFinalizaAdapter adapter;
    private List<ComandaItensFinalizaLV> mList;
    private RecyclerView mRecyclerView;
    private LinearLayout layout_bandeira, footer_comanda;
    /**
     * Numeric comanda total. It is parsed from valor in onCreate and again after every item fetch,
     * and the finish handler compares the typed amount with it.
     */
    private Float mValorTotal;
    private ProgressLinearLayout progressActivity;
    private Drawable emptyDrawable, errorDrawable;
    private Funcoes funcoes;
    /**
     * isPagOnline comes from the "pagonline" extra; once payment types load it presets and locks
     * both spinners and the amount field. hasCliente becomes true only when codCliente is
     * non-empty, and it picks the label of the cancel dialog.
     */
    private Boolean isPagOnline = false, hasCliente = false;
    /**
     * tipoPagamentos feeds the spinner and always begins with the selecione_pagamento placeholder,
     * while tipoPagamentoClasse holds only server rows. The two are therefore offset by one, and
     * both finalizaComanda and the spinner listener match them by description text, never by
     * index.
     */
    public ArrayList<String> tipoPagamentos = new ArrayList<>();
    public ArrayList<ValoresComboTipoPagamento> tipoPagamentoClasse = new ArrayList<>();
    /**
     * Same layout as the payment lists: bandeiras holds the selecione_bandeira placeholder first
     * and then the descriptions, bandeirasClasse holds the code objects, and lookups go by
     * description.
     */
    public ArrayList<String> bandeiras = new ArrayList<>();
    public ArrayList<ValoresComboBandeira> bandeirasClasse = new ArrayList<>();
    private NumberFormat mFormatter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_comanda);
        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        context = this;
        activity = this;
        funcoes = new Funcoes(context, this);
        // id is appended to every request URL. isGestor equal to "1", or UtilKt parameter "20"
        // equal to "1", is the only way past the permission check on the finish button.
        id = funcoes.RecuperaPreferencias("id");
        isGestor = funcoes.RecuperaPreferencias("gestor");
        temFinalizaComanda = UtilKt.buscaParametro(context, "20");
        Toolbar toolbar = (Toolbar)findViewById(R.id.tbFinalizarCom);
        // From API 19 on, the toolbar is padded down by the status bar height that Funcoes
        // reports.
        if(Build.VERSION.SDK_INT >= 19) {
            toolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        MyTextView txtNomeCliente = (MyTextView)findViewById(R.id.txtNomeClienteCom);
        edtValorTot = (MyEditTextLink)findViewById(R.id.edtValorTot);
        spTipoPagamento = (Spinner)findViewById(R.id.selTipoPagamento);
        spBandeira = (Spinner)findViewById(R.id.selBandeira);
        layout_bandeira = (LinearLayout)findViewById(R.id.layout_bandeira);
        footer_comanda = (LinearLayout)findViewById(R.id.footer_comanda);
        txtValorTotal = (TextView) findViewById(R.id.txtValorTotal);
        txtBandeira = (TextView)findViewById(R.id.txtBandeira);
        txtPagamento = (TextView)findViewById(R.id.txtPagamento);
        btnFinalizaComanda = (MyButton2)findViewById(R.id.btnFinalizaComanda);
        btnCancelaComanda = (MyButton2)findViewById(R.id.btnCancelarComanda);
        txtValorTotal.setText(getString(R.string.valor_total)+": ");
        txtBandeira.setText(getString(R.string.bandeira)+": ");
        txtPagamento.setText(getString(R.string.pagamento) +": ");
        mRecyclerView = (RecyclerView)findViewById(R.id.list_itens_comanda);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(llm);
        progressActivity = (ProgressLinearLayout)findViewById(R.id.progressActivity);
        // Icons for the ProgressLinearLayout states; createListView uses emptyDrawable when the
        // comanda has no items.
        emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_shopping_cart).colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);
        // Locale built from two string resources. The currency formatter and the MoneyMask on the
        // amount field both use it.
        Locale mLocale = new Locale(getString(R.string.locale_1), getString(R.string.locale_2));
        mFormatter = NumberFormat.getCurrencyInstance(mLocale);
        // MoneyMask watches edtValorTot, so every later setText on it passes through the mask,
        // including the one after each item fetch.
        final MoneyMask mask = new MoneyMask(edtValorTot, mLocale);
        edtValorTot.addTextChangedListener(mask);
        // Reads the caller's extras. An empty valor sets the total to 0. Otherwise the moeda text
        // is removed and the comma becomes a dot, so a value that reads "25,50" once moeda is gone
        // parses to 25.5.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nome = bundle.getString("nome");
            codigo = bundle.getString("codigo");
            cartao = bundle.getString("cartao");
            data = bundle.getString("data");
            obs = bundle.getString("obs");
            valor = bundle.getString("valor");
            position = bundle.getInt("position");
            codCliente = bundle.getString("codcliente");
            isPagOnline = bundle.getBoolean("pagonline");
            if(!valor.equals("")){
                mValorTotal = Float.parseFloat(valor.replace(context.getString(R.string.moeda), "").replace(",", "."));
            } else
                mValorTotal = 0f;
        }
        // The title carries the comanda code, and the subtitle shows the data extra as received.
        setTitle(getString(R.string.comanda_numero)+": " + codigo);
        getSupportActionBar().setSubtitle(data);
        // An empty codCliente means the comanda has no registered client. The name then shows
        // sem_cadastro, and the finish handler only offers a plain yes or no when the amount
        // differs.
        if(codCliente.equals("")) {
            txtNomeCliente.setText(getString(R.string.sem_cadastro));
        } else {
            hasCliente = true;
            txtNomeCliente.setText(nome);
        }

        // Starts the amount field at the total from the Intent. The item fetch started in onResume
        // then replaces it with the server's total.
        edtValorTot.setText(valor);
        // Cancels the whole comanda. A dialog with a reason field opens; a blank or
        // whitespace-only reason shows informe_motivo and sends nothing. The dialog is dismissed
        // either way, so after an empty reason the user has to open it again.
        btnCancelaComanda.setOnClickListener(v -> {
            View newView = View.inflate(this.context, R.layout.view_cancela_comanda, null);
            EditText edtMotivoComanda = (EditText)newView.findViewById(R.id.edtMotivoComanda);
            TextView txtCancelaComanda = (TextView)newView.findViewById(R.id.txtCancelaComanda);
            // The dialog title names the client, or sem_cadastro when there is none.
            String label = "";
            if(hasCliente) {
                label = getString(R.string.cancelar_comanda_numero, codigo, nome);
            } else {
                label = this.context.getResources().getString(R.string.cancelar_comanda_numero, codigo, getString(R.string.sem_cadastro));
            }
            txtCancelaComanda.setText(this.context.getResources().getString(R.string.informe_motivo));
            UtilKt.showAlertCustomView(
                    this.context,
                    label,
                    newView,
                    context.getString(R.string.btn_sim),
                    this.context.getString(R.string.btn_nao),
                    false,
                    (dialogInterface) -> {
                        if(edtMotivoComanda.getText().toString().trim().equals("")) {
                            Toasty.error(this.context, getString(R.string.informe_motivo), Toast.LENGTH_LONG).show();
                        } else {
                            // ProcessoRemoveComanda receives codigo and the untrimmed reason, and
                            // URL-encodes the reason when it builds its request.
                            new ProcessoRemoveComanda(this.context, position).execute(codigo, edtMotivoComanda.getText().toString());
                        }
                        dialogInterface.dismiss();
                        return null;
                    },
                    (dialogInterface) -> {
                        dialogInterface.dismiss();
                        return null;
                    },
                    true
            ).show();
        });
        // Finish button. Users who are neither gestor nor allowed by parameter "20" get
        // sem_permissao and nothing else happens.
        btnFinalizaComanda.setOnClickListener(view -> {
            if(isGestor.equals("1") || temFinalizaComanda.equals("1")) {
                try {
                    // Strips the txtDinheiro text and spaces and turns the decimal comma into a
                    // dot, so "12,50" becomes 12.5. The branches below compare it against
                    // mValorTotal with exact float equality. A parse failure is logged and shown, and
                    // no dialog appears.
                    float mValorInput = Float.parseFloat(edtValorTot.getText().toString().replace(getString(R.string.txtDinheiro), "").replace(",", ".").replace(" ", "").trim());
                    // Branch order matters. With no client, any difference, higher or lower, only
                    // gets a yes/no and finishes without posting, because the account posting in
                    // ProcessoFinalizaComanda needs codCliente. The surplus and shortfall branches
                    // below are reached only when a client exists.
                    if (mValorInput != mValorTotal && codCliente.equals("")) {
                        UtilKt.showAlertYesNo(
                                this.context,
                                context.getString(R.string.confirmar_finalizar),
                                this.context.getString(R.string.pagamento_diferente_sem_cliente),
                                this.context.getString(R.string.btn_sim),
                                this.context.getString(R.string.btn_nao),
                                false,
                                (dialogInterface) -> {
                                    // Finishes with hasNot false and empty entrada and difference,
                                    // so no account entry is made.
                                    finalizaComanda(false, "", "");
                                    dialogInterface.dismiss();
                                    return null;
                                },
                                (dialogInterface) -> {
                                    dialogInterface.dismiss();
                                    return null;
                                }
                        ).show();
                    } else if (mValorInput > mValorTotal) {
                        UtilKt.showAlertYesNoNeutral(
                                this.context,
                                context.getString(R.string.confirmar_finalizar),
                                this.context.getString(R.string.valor_maior),
                                this.context.getString(R.string.btn_sim),
                                this.context.getString(R.string.btn_nao),
                                this.context.getString(R.string.btn_cancelar),
                                false,
                                (dialogInterface) -> {
                                    // %.2f follows the default locale, so the text may come out as
                                    // "4,50"; ProcessoFinalizaComanda turns the comma into a dot
                                    // before sending.
                                    String mDifer = String.format("%.2f", (mValorInput - mValorTotal));
                                    finalizaComanda(true, "1", mDifer);
                                    dialogInterface.dismiss();
                                    return null;
                                },
                                (dialogInterface) -> {
                                    finalizaComanda(false, "", "");
                                    dialogInterface.dismiss();
                                    return null;
                                },
                                (dialogInterface) -> {
                                    dialogInterface.dismiss();
                                    return null;
                                }
                        ).show();
                    } else if (mValorInput < mValorTotal) {
                        UtilKt.showAlertYesNoNeutral(
                                this.context,
                                context.getString(R.string.confirmar_finalizar),
                                this.context.getString(R.string.valor_menor),
                                this.context.getString(R.string.btn_sim),
                                this.context.getString(R.string.btn_nao),
                                this.context.getString(R.string.btn_cancelar),
                                false,
                                (dialogInterface) -> {
                                    String mDifer = String.format("%.2f", (mValorTotal-mValorInput));
                                    finalizaComanda(true, "0", mDifer);
                                    dialogInterface.dismiss();
                                    return null;
                                },
                                (dialogInterface) -> {
                                    finalizaComanda(false, "", "");
                                    dialogInterface.dismiss();
                                    return null;
                                },
                                (dialogInterface) -> {
                                    dialogInterface.dismiss();
                                    return null;
                                }
                        ).show();
                    } else {
                        finalizaComanda(false, "", "");
                    }
                } catch (Exception e) {
                    Log.e("FinalizarComanda", "Erro: ", e);
                    Toasty.error(context, getString(R.string.informe_valor), Toast.LENGTH_LONG).show();
                }

            } else {
                Toasty.error(context, context.getResources().getString(R.string.sem_permissao)).show();
            }
        });
        // Payment types load once per creation. Items load in onResume instead, so they reload
        // each time this screen comes back to the foreground.
        ProcessoBuscaTipoPagamento mProcessoBuscaTipoPagamento = new ProcessoBuscaTipoPagamento(context);
        mProcessoBuscaTipoPagamento.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_finalizar_comanda, menu);
        return true;
    }

    /**
     * The add option opens NovoItemComanda with this comanda's code. The item fetch in onResume
     * picks up anything added there when the user returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.more_produto_servico:
                Intent it = new Intent();
                it.setClass(this, NovoItemComanda.class);
                it.putExtra("comCodigo", codigo);
                this.startActivity(it);
                return true;

            // The toolbar's up arrow behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Swipe-to-refresh and the item-removal dialog both reload through this method; each call
     * starts a new ProcessoBuscaItensComanda.
     */
    @Override
    public void onRefresh() {
        ProcessoBuscaItensComanda processoBuscaComandaItens = new ProcessoBuscaItensComanda();
        processoBuscaComandaItens.execute();
    }

    /**
     * Runs after onCreate and after every return from another screen, so items added or changed in
     * NovoItemComanda, AlteraServicoComanda or AlteraProdutoComanda appear without a manual
     * refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ProcessoBuscaItensComanda processoBuscaComandaItens = new ProcessoBuscaItensComanda();
        processoBuscaComandaItens.execute();
    }

    /**
     * Cancels the whole comanda. The execute arguments are codigo and the reason. On server erro
     * "0" it sets RESULT_OK with the row position and closes the activity; otherwise it shows the
     * server's message or falha_cancelar_comanda.
     */
    public class ProcessoRemoveComanda extends AsyncTask<String, String, Boolean> {
        private Context context;
        private Funcoes funcoes;
        private MaterialDialog progress;
        private int position;
        public ProcessoRemoveComanda(Context context, int position) {
            this.context = context;
            // Uses the one-argument Funcoes constructor, and only to read the "id" preference for
            // the URL.
            this.funcoes = new Funcoes(this.context);
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // Loading dialog shown before the request; onPostExecute cancels it whatever the
            // outcome.
            progress = UtilKt.showAlertLoading(this.context, getString(R.string.txt_aguarde),
                    getString(R.string.cancelando_comanda),
                    null,
                    null,
                    false,
                    null,
                    null
            );
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... values) {
            // Calls atualizaComanda with tipo=2, where ProcessoFinalizaComanda calls the same
            // method with tipo=1. Only the reason goes through Uri.encode.
            String url = Utils.HOST_URL_SSL+ "/Service.php?metodo=atualizaComanda&tipo=2&comcodigo="+values[0]+"&motivo="+Uri.encode(values[1])+"&id="+funcoes.RecuperaPreferencias("id");
            Log.e("Url Remove Comanda", url);
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            // These failure defaults stay in place when the response is null, the result array is
            // empty, or parsing fails before the first entry is read. When the array holds several
            // entries, the last entry's erro and resultado win.
            String erro = "1";
            String resultado = getString(R.string.falha_cancelar_comanda);
            if (json != null) {
                JSONArray jArray;
                try {
                    jArray = json.getJSONArray("result");
                    for(int i = 0; i < jArray.length(); i++){
                        JSONObject e = jArray.getJSONObject(i);
                        erro = e.getString("erro");
                        resultado = e.getString("resultado");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                erro = "1";
                resultado = getString(R.string.falha_cancelar_comanda);
            }
            // The outcome goes through publishProgress so that the toast and finish run on the
            // main thread. The returned Boolean is always true and carries no result.
            publishProgress(erro, resultado);
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // -1 is Activity.RESULT_OK. finish runs here, before onPostExecute cancels the loading
            // dialog.
            if(values[0].equals("0")) {
                try {
                    Intent it = new Intent();
                    it.putExtra("erro", "0");
                    it.putExtra("position", this.position);
                    setResult(-1, it);
                    Toasty.success(context, values[1], Toast.LENGTH_LONG).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                Toasty.error(context, values[1], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Wrapped so that an error while closing the dialog after finish is only logged.
            try {
                progress.cancel();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the list from 26 parallel lists, which must all be at least as long as idArray.
     * Entry i of every list becomes the matching constructor argument of the i-th
     * ComandaItensFinalizaLV, in the order the lists arrive. An empty idArray shows the empty
     * state instead of a list.
     */
    private void createListView(
            ArrayList<String> idArray,
            ArrayList<String> codigoArray,
            ArrayList<String> codigoClienteArray,
            ArrayList<String> clienteArray,
            ArrayList<String> descricaoArray,
            ArrayList<String> valorItemArray,
            ArrayList<String> valorUnitArray,
            ArrayList<String> valorTotalArray,
            ArrayList<String> profissionalArray,
            ArrayList<String> dataCadastroArray,
            ArrayList<String> usuarioCadastro,
            ArrayList<String> quantidadeArray,
            ArrayList<String> cortesiaArray,
            ArrayList<String> descontoArray,
            ArrayList<String> tipoDescontoArray,
            ArrayList<String> utilizaPacoteArray,
            ArrayList<String> pacoteArray,
            ArrayList<String> ppdArray,
            ArrayList<String> comissaoPrincipalArray,
            ArrayList<String> comissaoPrincipalBaseArray,
            ArrayList<String> encaixeArray,
            ArrayList<String> vendaArray,
            ArrayList<String> valorArray,
            ArrayList<String> pagonlineArray,
            ArrayList<String> proCodigoArray,
            ArrayList<String> serCodigoArray
    ) {
        // mList is replaced on every call, even when there are no items, so row indexes always
        // refer to the latest fetch.
        mList = new ArrayList<>();
        if (idArray.size() > 0) {
            // Switches back to content only when it is not already shown, for example after an
            // earlier empty result.
            if(!progressActivity.isContent()) {
                progressActivity.showContent();
            }
            for (int i = 0; i < idArray.size(); i++) {
                ComandaItensFinalizaLV obj = new ComandaItensFinalizaLV(
                        idArray.get(i),
                        codigoArray.get(i),
                        codigoClienteArray.get(i),
                        clienteArray.get(i),
                        descricaoArray.get(i),
                        valorItemArray.get(i),
                        valorUnitArray.get(i),
                        valorTotalArray.get(i),
                        profissionalArray.get(i),
                        dataCadastroArray.get(i),
                        usuarioCadastro.get(i),
                        quantidadeArray.get(i),
                        cortesiaArray.get(i),
                        descontoArray.get(i),
                        tipoDescontoArray.get(i),
                        utilizaPacoteArray.get(i),
                        pacoteArray.get(i),
                        ppdArray.get(i),
                        comissaoPrincipalArray.get(i),
                        comissaoPrincipalBaseArray.get(i),
                        encaixeArray.get(i),
                        vendaArray.get(i),
                        valorArray.get(i),
                        pagonlineArray.get(i),
                        proCodigoArray.get(i),
                        serCodigoArray.get(i)
                );
                mList.add(obj);
            }
            // A new adapter is built on every load with this activity as its click listener, so
            // taps reach onClickListener with indexes into the new mList.
            adapter = new ComandaItensFinalizaAdapter(this.context, mList);
            adapter.setRecyclerViewOnClickListenerHack(this);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // With no items, the empty state with nenhum_item and nao_ha_itens replaces the list.
            progressActivity.showEmpty(emptyDrawable, getString(R.string.nenhum_item), getString(R.string.nao_ha_itens));
        }

        // After every load, with items or without, the finish button is recoloured and enabled.
        btnFinalizaComanda.setBackgroundColor(getResources().getColor(R.color.primary_color));
        btnFinalizaComanda.setClickable(true);
        btnFinalizaComanda.setEnabled(true);
    }

    /**
     * Builds the payment and asks for confirmation. hasNot says whether to post a difference to
     * the client's account, isEntrada is "1" for a surplus and "0" for a shortfall, and
     * valorDiferenca is the difference text. All three are passed on to ProcessoFinalizaComanda,
     * with hasNot sent as the text "true" or "false".
     */
    public void finalizaComanda(Boolean hasNot, String isEntrada, String valorDiferenca) {
        // No selection at all, as before the payment types have loaded, shows informe_pagamento.
        if(spTipoPagamento.getSelectedItem()==null){
            Toasty.error(context, getString(R.string.informe_pagamento), Toast.LENGTH_LONG).show();
        } else if(spTipoPagamento.getSelectedItem().toString()==null && spTipoPagamento.getSelectedItem().toString().equals(getString(R.string.selecione_pagamento))){
            Toasty.error(context, getString(R.string.informe_pagamento), Toast.LENGTH_LONG).show();
        } else {
            // Clears the m-fields, then maps the spinner text back to codes. Choosing the
            // placeholder matches no tipoPagamentoClasse entry, so mTpacodigo stays empty and the
            // error below fires.
            String x = spTipoPagamento.getSelectedItem().toString();
            mCartao = "";
            mTpacodigo = "";
            mBandeira = "";
            // The amount sent is the field text without txtDinheiro and with the comma turned into
            // a dot, so text that reads "12,50" once txtDinheiro is gone is sent as "12.50".
            mValorPgto = edtValorTot.getText().toString().replace(getString(R.string.txtDinheiro), "").replace(",",".");
            // The loop has no break, so if two types share a description, the last one wins.
            for(int i = 0; i < tipoPagamentoClasse.size(); i++){
                if (tipoPagamentoClasse.get(i).getTpadescricao().equals(x)){
                    mTpacodigo = tipoPagamentoClasse.get(i).getTpacodigo();
                    mCartao = tipoPagamentoClasse.get(i).getTpacartao();
                    // Only card types (tpacartao "1") read the bandeira spinner. The try covers a
                    // spinner with nothing selected: the placeholder text is kept, so mBandeira
                    // stays empty and an empty tbacodigo is sent.
                    if(mCartao.equals("1")){
                        String bandeira = getString(R.string.selecione_bandeira);
                        try {
                            bandeira = spBandeira.getSelectedItem().toString();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        if(bandeira.equals(getString(R.string.selecione_bandeira))) {
                            mBandeira = "";
                        } else {
                            for (int h = 0; h < bandeirasClasse.size(); h++) {
                                if (bandeirasClasse.get(h).getTbadescricao().equals(bandeira)) {
                                    mBandeira = bandeirasClasse.get(h).getTbacodigo();
                                }
                            }
                        }
                    }
                }
            }
            // An empty code means the placeholder or an unknown description was chosen.
            if(mTpacodigo.equals("")) {
                Toasty.error(context, "Informe o pagamento", Toast.LENGTH_LONG).show();
            } else {
                String msg = getString(R.string.valor_total) + ": " + edtValorTot.getText();
                msg += "\n" + this.context.getString(R.string.pagamento) + ": " + spTipoPagamento.getSelectedItem().toString();
                try {
                    // Adds a bandeira line only for card types when the payment is not online; the
                    // try covers an empty bandeira spinner.
                    if(!isPagOnline) {
                        if (mCartao.equals("1")) {
                            msg += "\n" + this.context.getString(R.string.bandeira) + ": " + spBandeira.getSelectedItem().toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // msg is reassigned above, so the lambda needs this effectively final copy.
                String finalMsg = msg;
                UtilKt.showAlertYesNo(
                        this.context,
                        context.getString(R.string.confirmar_finalizar),
                        finalMsg,
                        this.context.getString(R.string.btn_sim),
                        this.context.getString(R.string.btn_nao),
                        false,
                        (dialogInterface) -> {
                            // doInBackground reads the arguments by index: 0 codigo, 1 amount, 2
                            // payment code, 3 bandeira code, 4 "true" or "false", 5 entrada flag,
                            // 6 difference. The m-fields are read when Yes is pressed, not when
                            // the dialog opens.
                            new ProcessoFinalizaComanda(this.context).execute(codigo, mValorPgto, mTpacodigo, mBandeira, hasNot.toString(), isEntrada, valorDiferenca);
                            dialogInterface.dismiss();
                            return null;
                        },
                        (dialogInterface) -> {
                            dialogInterface.dismiss();
                            return null;
                        }
                ).show();
            }
        }
    }

    /**
     * Finishes the comanda and, when asked, posts the amount difference to the client's account in
     * a second request. Its Integer result is always 1; outcomes reach the main thread only
     * through publishProgress.
     */
    public class ProcessoFinalizaComanda extends AsyncTask<String, String, Integer> {
        private Context context;
        private MaterialDialog progress;

        public ProcessoFinalizaComanda(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(this.context, getString(R.string.txt_aguarde),
                    getString(R.string.finalizando_comanda),
                    null,
                    null,
                    false,
                    null,
                    null
            );
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... values) {
            // Calls atualizaComanda with tipo=1 and inserecaixa=1, and sends the installment
            // parameters empty.
            String url = Utils.HOST_URL_SSL+ "/Service.php?metodo=atualizaComanda&comcodigo="+values[0]+"&tpacodigo="+values[2]+"&inserecaixa=1&valorpagamento="+values[1]+"&tbacodigo="+values[3]+"&parcelado=&qtdparcelas=&periodicidade=&tipo=1&id="+id;
            Log.e("atalizaComanda", url);
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            // erro starts as "1" with falha_conexao, and that pair is what gets published for a
            // null response or an empty result array.
            String erro = "1", resultado = getString(R.string.falha_conexao);
            String erroConta = null;
            if (json != null) {
                JSONArray jArray;
                try {
                    jArray = json.getJSONArray("result");
                    // For a non-empty array, the last entry's erro and resultado are the ones
                    // kept.
                    if(jArray.length() > 0) {
                        erro = "";
                        resultado = "";
                        for(int i = 0; i < jArray.length(); i++){
                            JSONObject e = jArray.getJSONObject(i);
                            erro = e.getString("erro");
                            resultado = e.getString("resultado");
                        }
                        // Lança a diferença de valor na conta do cliente
                        if(values[4].equals("true") && erro.equals("0")) {
                            Calendar mCal = Calendar.getInstance();
                            // Date and time are built by hand without zero padding. MONTH is
                            // zero-based, hence the +1, and %20 is the URL-encoded space between
                            // date and time.
                            String dataLanc = mCal.get(Calendar.DAY_OF_MONTH)+"/"+(mCal.get(Calendar.MONTH)+1)+"/"+mCal.get(Calendar.YEAR)+
                                    "%20"+mCal.get(Calendar.HOUR_OF_DAY)+":"+mCal.get(Calendar.MINUTE)+":"+mCal.get(Calendar.SECOND);
                            Log.e("dataLanc", dataLanc);
                            // entrada "0" (shortfall) uses debito_automatico and any other value
                            // credito_automatico, each formatted with codigo. The spaces are
                            // percent-encoded by hand because the text goes straight into the
                            // query.
                            String desc = values[5].equals("0") ? getString(R.string.debito_automatico, values[0]).replace(" ", "%20") : getString(R.string.credito_automatico, values[0]).replace(" ", "%20");
                            // The comma in values[6] becomes a dot, which covers a locale that
                            // formatted the difference with a comma.
                            String urlE = Utils.HOST_URL_SSL + "/Service.php?metodo=inserePessoaConta&comcodigo="+values[0]+"&descricao="+desc+"&valor="+values[6].replace(",", ".")+"&pescodigocliente="+codCliente+"&entrada="+values[5]+"&datalancamento="+dataLanc+"&id="+id;
                            Log.e("urlConta", urlE);
                            Log.e("atalizaComanda", url);
                            JSONParser jParser2 = new JSONParser();
                            JSONObject json2 = jParser2.getJSONFromUrl(urlE);
                            // erro and resultado stay those of atualizaComanda, as the order is
                            // closed; an account entry that fails has its message shown after them.
                            if (json2 != null) {
                                JSONArray jArray2;
                                try {
                                    jArray2 = json2.getJSONArray("result");
                                    if (jArray2.length() > 0) {
                                        for (int j = 0; j < jArray2.length(); j++) {
                                            JSONObject e2 = jArray2.getJSONObject(j);
                                            // Any entry whose erro is not "0" marks the account
                                            // posting as failed, and the last such message is
                                            // kept.
                                            if (!e2.getString("erro").equals("0")) {
                                                erroConta = e2.getString("resultado");
                                            }
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    erroConta = getString(R.string.falha_conexao);
                                }
                            } else {
                                erroConta = getString(R.string.falha_conexao);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    erro = "1";
                    resultado = getString(R.string.falha_conexao);
                }

            }
            // The comanda result is published first and any account error second, so
            // onProgressUpdate can run twice, with the error toast after the result.
            publishProgress(erro, resultado);
            if (erroConta != null) {
                publishProgress("1", erroConta);
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // On erro "0" the loading dialog closes, RESULT_OK (-1) is set with the row position,
            // and the activity finishes. This task does not override onPostExecute, so this method
            // is the only place where the dialog closes.
            if(values[0].equals("0")) {
                if(progress.isShowing()) {
                    progress.dismiss();
                }
                Intent it = new Intent();
                it.putExtra("erro", "0");
                it.putExtra("position", position);
                setResult(-1, it);
                Toasty.success(context, values[1], Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toasty.error(context, values[1], Toast.LENGTH_LONG).show();
                if(progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }
    }

    /**
     * Row tap. It shows options from the itensComandaItens array: choice 0 edits the item, choice
     * 1 removes it, and any other choice closes the list. The title is the service name, or the
     * product name when the service is empty.
     */
    @Override
    public void onClickListener(View view, int position) {
        String titulo = "";
        if(!mList.get(position).getServico().equals("")) {
            titulo = mList.get(position).getServico();
        } else {
            titulo = mList.get(position).getProduto();
        }
        UtilKt.showAlertItens(
                this.context,
                titulo,
                this.context.getResources().getString(R.string.txt_selecione_opcao),
                Arrays.asList(this.context.getResources().getStringArray(R.array.itensComandaItens)),
                true,
                (dialogInterface, integer, s) -> {
                    if(integer == 0) {
                        // An empty product marks a service row. Services paid online cannot be
                        // edited and show pago_online_msg; otherwise AlteraServicoComanda opens
                        // with the item's values.
                        if(mList.get(position).getProduto().equals("")) {
                            if(!mList.get(position).getPagonline().equals("1")) {
                                Intent it = new Intent();
                                it.setClass(this.context, AlteraServicoComanda.class);
                                it.putExtra("citCodigo", mList.get(position).getCodigoItem());
                                it.putExtra("valorTotal", mList.get(position).getValorItem());
                                it.putExtra("valorUnit", mList.get(position).getValorUnit());
                                it.putExtra("qtd", mList.get(position).getQuantidade());
                                it.putExtra("descricao", mList.get(position).getServico());
                                it.putExtra("cortesia", mList.get(position).getCortesia());
                                it.putExtra("pagonline", mList.get(position).getPagonline());
                                it.putExtra("serCodigo", mList.get(position).getProSerCodigo());
                                this.context.startActivity(it);
                            } else Toasty.error(this.context, R.string.pago_online_msg, Toast.LENGTH_LONG).show();
                        } else {
                            // Product rows always open AlteraProdutoComanda, paid online or not,
                            // and also pass paraUso and the product's own price.
                            Intent it = new Intent();
                            it.setClass(this.context, AlteraProdutoComanda.class);
                            it.putExtra("citCodigo", mList.get(position).getCodigoItem());
                            it.putExtra("valorTotal", mList.get(position).getValorItem());
                            it.putExtra("valorUnit", mList.get(position).getValorUnit());
                            it.putExtra("qtd", mList.get(position).getQuantidade());
                            it.putExtra("paraUso", mList.get(position).getVenda());
                            it.putExtra("descricao", mList.get(position).getProduto());
                            it.putExtra("proCodigo", mList.get(position).getProSerCodigo());
                            it.putExtra("cortesia", mList.get(position).getCortesia());
                            it.putExtra("pagonline", mList.get(position).getPagonline());
                            it.putExtra("valor", mList.get(position).getProValor());
                            this.context.startActivity(it);
                        }
                    }
                    else if(integer == 1) {
                        View newView = View.inflate(this.context, R.layout.view_cancela_comanda_item, null);
                        EditText edtMotivoComanda = (EditText)newView.findViewById(R.id.edtMotivoComandaItem);
                        TextView txtCancelaComanda = (TextView)newView.findViewById(R.id.txtCancelaComandaItem);
                        // Removal is allowed for any product and for services not paid online. The
                        // label names the product or the service.
                        if(!mList.get(position).getProduto().equals("") || !mList.get(position).getPagonline().equals("1")) {
                            String label = "";
                            txtCancelaComanda.setText(this.context.getString(R.string.informe_motivo));
                            if(!mList.get(position).getProduto().equals("") ) {
                                label = this.context.getString(R.string.excluir_produto, mList.get(position).getProduto());
                            } else {
                                label = this.context.getString(R.string.excluir_servico, mList.get(position).getServico());
                            }
                            UtilKt.showAlertCustomView(
                                    this.context,
                                    label,
                                    newView,
                                    this.context.getString(R.string.btn_sim),
                                    this.context.getString(R.string.btn_nao),
                                    false,
                                    (dialogInterface2) -> {
                                        // The reason is checked without trimming, so a reason made
                                        // only of spaces is accepted.
                                        if(edtMotivoComanda.getText().toString().equals("")) {
                                            Toasty.error(this.context, context.getString(R.string.informe_motivo), Toast.LENGTH_LONG).show();
                                        } else {
                                            // Starts the removal with the item code and the
                                            // reason, then reloads the list through onRefresh.
                                            // This handler does not dismiss the dialog itself.
                                            ProcessoRemoveComandaItem processoRemoveComandaItem = new ProcessoRemoveComandaItem(this.context);
                                            processoRemoveComandaItem.execute(mList.get(position).getCodigoItem(), edtMotivoComanda.getText().toString());
                                            onRefresh();
                                        }
                                        return null;
                                    },
                                    (dialogInterface2) -> {
                                        dialogInterface2.dismiss();
                                        return null;
                                    },
                                    true
                            ).show();
                        } else Toasty.error(this.context, R.string.pago_online_msg, Toast.LENGTH_LONG).show();
                    } else {
                        dialogInterface.cancel();
                    }
                    return null;
                }
        ).show();
    }

    /**
     * Loads the comanda's items. It reads codigo and id from the activity, collects each JSON
     * field into its own parallel list, updates the shared valor and mValorTotal, and hands all 26
     * lists to createListView on the main thread.
     */
    public class ProcessoBuscaItensComanda extends AsyncTask<String, ArrayList<String>, Integer> {
        @Override
        protected Integer doInBackground(String... values) {
            String url = Utils.HOST_URL_SSL+ "/Service.php?metodo=buscaComandaItens&comcodigo="+FinalizarComandaActivity.this.codigo+"&id="+FinalizarComandaActivity.this.id;
            Log.e("Url ComandaItens1", url);
            // The local list names do not match the keys stored in them. What counts is each
            // list's position in publishProgress, which createListView passes on in the same order
            // to ComandaItensFinalizaLV, so changing a key means keeping that position.
            ArrayList<String> id = new ArrayList<>();
            ArrayList<String> codigo = new ArrayList<>();
            ArrayList<String> codigoCliente = new ArrayList<>();
            ArrayList<String> cliente = new ArrayList<>();
            ArrayList<String> descricao = new ArrayList<>();
            ArrayList<String> valorItem = new ArrayList<>();
            ArrayList<String> valorUnit = new ArrayList<>();
            ArrayList<String> valorTotal = new ArrayList<>();
            ArrayList<String> profissional = new ArrayList<>();
            ArrayList<String> dataCadastro = new ArrayList<>();
            ArrayList<String> usuarioCadastro = new ArrayList<>();
            ArrayList<String> quantidade = new ArrayList<>();
            ArrayList<String> cortesia = new ArrayList<>();
            ArrayList<String> desconto = new ArrayList<>();
            ArrayList<String> tipoDesconto = new ArrayList<>();
            ArrayList<String> utilizaPacote = new ArrayList<>();
            ArrayList<String> pacote = new ArrayList<>();
            ArrayList<String> ppd = new ArrayList<>();
            ArrayList<String> comissaoPrincipal = new ArrayList<>();
            ArrayList<String> comissaoPrincipalBase = new ArrayList<>();
            ArrayList<String> encaixe = new ArrayList<>();
            ArrayList<String> venda = new ArrayList<>();
            ArrayList<String> valor = new ArrayList<>();
            ArrayList<String> pagonline = new ArrayList<>();
            ArrayList<String> proSerCodigo = new ArrayList<>();
            ArrayList<String> serCodigo = new ArrayList<>();
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json != null) {
                JSONArray jArray;
                try {
                    jArray = json.getJSONArray("result");
                    if(jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject e = jArray.getJSONObject(i);
                            id.add(e.getString("Com_Codigo"));
                            codigo.add(e.getString("CIt_Codigo"));
                            codigoCliente.add(e.getString("Codigo"));
                            cliente.add(e.getString("CIt_Dat_Cadastro"));
                            // Com_Vlr_Total goes into the fifth list, descricao, which is why the
                            // total is read from descricao further down.
                            descricao.add(e.getString("Com_Vlr_Total"));
                            valorItem.add(e.getString("CIt_Valor"));
                            valorUnit.add(e.getString("CIt_Vlr_Unitario"));
                            valorTotal.add(e.getString("Usu_Cadastro"));
                            profissional.add(e.getString("Cliente"));
                            dataCadastro.add(e.getString("CIt_Desconto"));
                            usuarioCadastro.add(e.getString("CIt_Quantidade"));
                            quantidade.add(e.getString("CIt_Comissao_Principal"));
                            cortesia.add(e.getString("Pro_Descricao"));
                            desconto.add(e.getString("Ser_Descricao"));
                            tipoDesconto.add(e.getString("Profissional"));
                            utilizaPacote.add(e.getString("CIt_Tip_Desconto"));
                            pacote.add(e.getString("ComissaoPrincipalBase"));
                            ppd.add(e.getString("ExistePacote"));
                            comissaoPrincipal.add(e.getString("Pac_Descricao"));
                            comissaoPrincipalBase.add(e.getString("PPD_Codigo"));
                            encaixe.add(e.getString("ComissaoPrincipal"));
                            venda.add(e.getString("Age_Encaixe"));
                            valor.add(e.getString("CIt_Venda"));
                            pagonline.add(e.getString("Pro_Valor"));
                            proSerCodigo.add(e.getString("CIt_Cortesia"));
                            serCodigo.add(e.getString("CIt_Pag_Online"));
                        }
                        // Total da comanda vem repetido em cada item
                        FinalizarComandaActivity.this.valor = descricao.get(0);

                        // Same parse as in onCreate: once moeda is removed, "25,50" becomes 25.5.
                        // An empty total leaves mValorTotal as it was.
                        if(!FinalizarComandaActivity.this.valor.equals("")) {
                            mValorTotal = Float.parseFloat(FinalizarComandaActivity.this.valor.replace(context.getString(R.string.moeda), "").replace(",", "."));
                        }
                    } else {
                        // With no items the total resets to "0,00", which is 0.0, and the empty
                        // lists make createListView show the empty state.
                        FinalizarComandaActivity.this.valor = "0,00";
                        mValorTotal = Float.parseFloat(FinalizarComandaActivity.this.valor.replace(context.getString(R.string.moeda), "").replace(",", "."));
                        msgRetorno = getString(R.string.nao_ha_registros_atualmente);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error also resets the total to "0,00" and sets falha_consulta, and
                    // the lists are still published.
                    FinalizarComandaActivity.this.valor = "0,00";
                    mValorTotal = Float.parseFloat(FinalizarComandaActivity.this.valor.replace(context.getString(R.string.moeda), "").replace(",", "."));
                    msgRetorno = getString(R.string.falha_consulta);
                }
            } else {
                // A null response is handled like a JSON error: zero total and falha_consulta.
                FinalizarComandaActivity.this.valor = "0,00";
                mValorTotal = Float.parseFloat(FinalizarComandaActivity.this.valor.replace(context.getString(R.string.moeda), "").replace(",", "."));
                msgRetorno = getString(R.string.falha_consulta);
            }
            // All 26 lists go in a single publishProgress call, in the order createListView takes
            // them.
            publishProgress(
                    id,
                    codigo,
                    codigoCliente,
                    cliente,
                    descricao,
                    valorItem,
                    valorUnit,
                    valorTotal,
                    profissional,
                    dataCadastro,
                    usuarioCadastro,
                    quantidade,
                    cortesia,
                    desconto,
                    tipoDesconto,
                    utilizaPacote,
                    pacote,
                    ppd,
                    comissaoPrincipal,
                    comissaoPrincipalBase,
                    encaixe,
                    venda,
                    valor,
                    pagonline,
                    proSerCodigo,
                    serCodigo);
            return 1;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            createListView(
                    values[0],
                    values[1],
                    values[2],
                    values[3],
                    values[4],
                    values[5],
                    values[6],
                    values[7],
                    values[8],
                    values[9],
                    values[10],
                    values[11],
                    values[12],
                    values[13],
                    values[14],
                    values[15],
                    values[16],
                    values[17],
                    values[18],
                    values[19],
                    values[20],
                    values[21],
                    values[22],
                    values[23],
                    values[24],
                    values[25]
            );
            // valor here is the activity field updated in doInBackground, not the local list with
            // the same name, so the amount field shows the fetched total.
            edtValorTot.setText(valor);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Loads the bandeiras for one card payment type, whose code arrives as values[0], and shows
     * them in spBandeira.
     */
    public class ProcessoBuscaBandeira extends AsyncTask<String, Void, Integer>{
        private Context context;
        public ProcessoBuscaBandeira(Context c) { this.context = c; }
        @Override
        protected Integer doInBackground(String... values) {
            String url = Utils.HOST_URL_SSL+ "/Service.php?metodo=buscaTipoBandeira&tpacodigo="+values[0]+"&id="+id;
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json != null) {
                JSONArray jArray;
                try {
                    jArray = json.getJSONArray("result");
                    // The lists are replaced only after a result array is found, so a null response
                    // keeps the previous bandeiras.
                    bandeiras = new ArrayList<>();
                    bandeirasClasse = new ArrayList<>();
                    // Placeholder first, so position 0 of the spinner is never a real bandeira.
                    bandeiras.add(getString(R.string.selecione_bandeira));
                    if(jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject e = jArray.getJSONObject(i);
                            ValoresComboBandeira obj = new ValoresComboBandeira();
                            obj.setTbacodigo(e.getString("TBa_Codigo"));
                            obj.setTbadescricao(e.getString("TBa_Descricao"));
                            obj.setTbataxa(e.getString("TBa_Taxa"));
                            bandeiras.add(e.getString("TBa_Descricao"));
                            bandeirasClasse.add(obj);
                        }
                    } else {
                        msgRetorno = getString(R.string.nao_ha_registros_atualmente);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msgRetorno = getString(R.string.falha_consulta);
                }
            } else {
                msgRetorno = getString(R.string.falha_consulta);
            }
            publishProgress();
            return 1;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // After any parsed response the list holds at least the placeholder, so the row is
            // shown. It stays hidden only when no response has been parsed yet, because a null
            // response keeps the previous list.
            if (bandeiras.size() > 0) {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.context,  R.layout.row_spn_align_left, bandeiras);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                spBandeira.setAdapter(dataAdapter);
                // For online payment, the spinner is set to the entry that UtilKt.getIndex finds
                // for "Pagamento Online" and then locked.
                if(isPagOnline) {
                    spBandeira.setSelection(UtilKt.getIndex(spBandeira, "Pagamento Online"));
                    spBandeira.setEnabled(false);
                }
                layout_bandeira.setVisibility(View.VISIBLE);
            } else {
                layout_bandeira.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the payment types, fills the spinner, and installs the listener that loads bandeiras
     * for card types.
     */
    public class ProcessoBuscaTipoPagamento extends AsyncTask<String, ArrayList<String>, Integer>{
        private Context context;
        public ProcessoBuscaTipoPagamento(Context c) { this.context = c; }
        @Override
        protected Integer doInBackground(String... values) {
            String url = Utils.HOST_URL_SSL+ "/Service.php?metodo=buscaTipoPagamento&id="+id;
            Log.e("buscaTipoPagamento", url);
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json != null) {
                JSONArray jArray;
                try {
                    jArray = json.getJSONArray("result");
                    // Both lists are cleared before refilling and the placeholder goes in first,
                    // so any parsed response leaves at least one spinner entry.
                    tipoPagamentoClasse.clear();
                    tipoPagamentos.clear();
                    tipoPagamentos.add(getString(R.string.selecione_pagamento));
                    if(jArray.length() > 0 ) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject e = jArray.getJSONObject(i);
                            ValoresComboTipoPagamento obj = new ValoresComboTipoPagamento();
                            obj.setTpacodigo(e.getString("TPa_Codigo"));
                            obj.setTpadescricao(e.getString("TPa_Descricao"));
                            obj.setTpacartao(e.getString("TPa_Cartao"));
                            obj.setTpapagonline(e.getString("TPa_Pag_Online"));
                            tipoPagamentos.add(e.getString("TPa_Descricao"));
                            tipoPagamentoClasse.add(obj);
                        }
                    } else {
                        msgRetorno = getString(R.string.nao_ha_registros_atualmente);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msgRetorno = getString(R.string.falha_consulta);
                }
            } else {
                msgRetorno = getString(R.string.falha_consulta);
            }
            // publishProgress carries no values; onProgressUpdate reads the shared lists instead.
            publishProgress();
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
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            if(tipoPagamentos.size() > 0) {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.context,  R.layout.row_spn_align_left, tipoPagamentos);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                spTipoPagamento.setAdapter(dataAdapter);

                // For online payment, the type spinner is preset and locked and the amount field
                // is disabled, so the amount stays at the fetched total.
                if(isPagOnline) {
                    spTipoPagamento.setSelection(UtilKt.getIndex(spTipoPagamento, "Pagamento Online"));
                    spTipoPagamento.setEnabled(false);
                    edtValorTot.setEnabled(false);
                }

                // Pagamentos com cartão carregam as bandeiras disponíveis
                spTipoPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The placeholder is ignored, so nothing loads until a real type is
                        // chosen. The first type whose description matches decides, and a non-card
                        // type hides the bandeira row.
                        if(!parent.getAdapter().getItem(position).toString().equals(getString(R.string.selecione_pagamento))) {
                            for(int i = 0; i < tipoPagamentoClasse.size(); i++) {
                                if(tipoPagamentoClasse.get(i).getTpadescricao().equals(parent.getAdapter().getItem(position).toString())) {
                                    if(tipoPagamentoClasse.get(i).getTpacartao().equals("1")) {
                                        // Each card selection starts a new ProcessoBuscaBandeira,
                                        // which replaces the bandeira lists and the spinner
                                        // adapter.
                                        new ProcessoBuscaBandeira(context).execute(tipoPagamentoClasse.get(i).getTpacodigo());
                                    } else {
                                        layout_bandeira.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }


    }
}
