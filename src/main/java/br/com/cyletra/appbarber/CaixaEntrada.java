/*
 * Records a cash-register entry: the user enters an amount and a description, picks an income
 * type, a payment method and, for card payments, a card brand, confirms a summary dialog, and the
 * entry is sent to the remote service. Three background tasks fill the spinners from the service,
 * and a fourth performs the insert. Each spinner is backed by two parallel lists: display strings
 * that feed its adapter, and domain objects that map a chosen description back to its code. The
 * payment-method listener is only installed once the payment list arrives, and it triggers the
 * brand fetch, so brands load on demand and never at startup.
 */
package br.com.cyletra.appbarber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.cyletra.appbarber.domain.ValoresComboBandeira;
import br.com.cyletra.appbarber.domain.ValoresComboReceitas;
import br.com.cyletra.appbarber.domain.ValoresComboTipoPagamento;
import br.com.cyletra.appbarber.masks.MoneyMask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.yinglan.keyboard.HideUtil;

import customfonts.MyButton;
import customfonts.MyEditText2;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaixaEntrada extends AppCompatActivity {

    /**
     * Both fields point at the activity itself; the inner tasks receive this context for dialogs
     * and toasts.
     */
    private Context context = this;
    private Activity activity = this;
    /**
     * Value read from preferences under the key "id" in onCreate and appended to every service
     * URL.
     */
    private String id;
    /**
     * Taken from the launching intent's extras; it stays null when the intent carries no extras
     * and is then concatenated into the insert URL as the text "null".
     */
    private String fcacodigo;
    private MyEditText2 edtCaixaEntradaValor;
    private MyEditText2 edtCaixaEntradaDescricao;

    private Spinner selTipoReceitaEntrada;
    /**
     * Display strings for the income spinner; index 0 is the placeholder label and index 1 the
     * "none" label, and both are kept when the list is refreshed.
     */
    private ArrayList<String> receitas = new ArrayList<String>();
    /**
     * Income objects matched against the selected spinner text by description to find the code
     * sent to the service.
     */
    private ArrayList<ValoresComboReceitas> listClasseReceitas = new ArrayList<>();
    private ArrayAdapter adpReceita;

    private Spinner selFormaPagamentoEntrada;
    /**
     * Display strings for the payment spinner, with the selection placeholder at index 0.
     */
    private ArrayList<String> tipoPagamentos = new ArrayList<String>();
    /**
     * Payment objects; besides the code, each carries a card flag where "1" means the method needs
     * a card brand.
     */
    private ArrayList<ValoresComboTipoPagamento> listClasseTipoPagamento = new ArrayList<>();
    private ArrayAdapter adpTipoPagamento;

    private Spinner selBandeiraEntrada;
    /**
     * Display strings for the brand spinner, with the brand placeholder at index 0.
     */
    private ArrayList<String> bandeiras = new ArrayList<String>();
    private ArrayList<ValoresComboBandeira> listClasseBandeiras = new ArrayList<>();
    private ArrayAdapter adpBandeiras;

    /**
     * Container of the brand spinner, shown or hidden by the payment listener and by the brand
     * task.
     */
    private RelativeLayout entrada_bandeira_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa_entrada);

        // The preference id must be read before the fetch tasks at the end of onCreate are
        // started, since they build their URLs from it.
        Funcoes f = new Funcoes(this.context);
        id = f.RecuperaPreferencias("id");

        HideUtil.init(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            fcacodigo = extras.getString("fcacodigo");
        }

        Toolbar toolbar = findViewById(R.id.tbEntradaCaixa);
        setSupportActionBar(toolbar);
        setTitle("");


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // Pads the toolbar top by the status bar height on KitKat and later, so its content sits
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, f.getStatusBarHeight(), 0, 0);
        }

        // Locale built from two string resources and passed to the money mask, so the amount is
        // formatted for that locale while the user types.
        final Locale locale = new Locale(getString(R.string.locale_1), getString(R.string.locale_2));

        entrada_bandeira_layout = findViewById(R.id.entrada_bandeira_layout);

        TextView toolbar_title = findViewById(com.startapp.appbarber.R.id.toolbar_title);
        toolbar_title.setText(context.getString(R.string.menuEntrada));

        IconicsImageView caixa_entrada_valor_icon = findViewById(R.id.entrada_valor_icon);
        IconicsImageView caixa_entrada_descricao_icon = findViewById(R.id.descricao_icon);
        IconicsImageView caixa_entrada_tipo_receita_icon = findViewById(R.id.tpReceita_icon);
        IconicsImageView caixa_entrada_forma_pagamento_icon = findViewById(R.id.formaPagamento_icon);
        IconicsImageView caixa_entrada_bandeira_icon = findViewById(R.id.bandeira_icon);

        caixa_entrada_valor_icon.setIcon(new IconicsDrawable(this.context).icon(Ionicons.Icon.ion_social_usd).sizeDp(24));
        caixa_entrada_descricao_icon.setIcon(new IconicsDrawable(this.context).icon(Ionicons.Icon.ion_ios_pricetag).sizeDp(24));
        caixa_entrada_tipo_receita_icon.setIcon(new IconicsDrawable(this.context).icon(Ionicons.Icon.ion_arrow_graph_up_right).sizeDp(24));
        caixa_entrada_forma_pagamento_icon.setIcon(new IconicsDrawable(this.context).icon(Ionicons.Icon.ion_card).sizeDp(24));
        caixa_entrada_bandeira_icon.setIcon(new IconicsDrawable(this.context).icon(Ionicons.Icon.ion_card).sizeDp(24));


        edtCaixaEntradaValor = findViewById(R.id.edtCaixaEntradaValor);
        edtCaixaEntradaDescricao = findViewById(R.id.edtCaixaEntradaDescricao);
        MyButton btnInserirEntrada = findViewById(R.id.btnInserirEntrada);

        //Receita
        selTipoReceitaEntrada =  findViewById(R.id.selTipoReceitaEntrada);
        // Seeded with the two fixed labels so the spinner has content before the service responds;
        // ProcessoReceita rebuilds the list with the same two labels first.
        receitas.add(getString(R.string.receita));
        receitas.add(getString(R.string.nenhuma));

        adpReceita = new ArrayAdapter<String>(this.context, R.layout.row_spn_mt2, receitas);
        adpReceita.setDropDownViewResource(R.layout.row_spn_mt2_dropdown);
        selTipoReceitaEntrada.setAdapter(adpReceita);



        //FormaPagamento
        selFormaPagamentoEntrada =  findViewById(R.id.selFormaPagamentoEntrada);
        // Only the placeholder is shown until ProcessoBuscaTipoPagamento replaces the list.
        tipoPagamentos.add(getString(R.string.selecione_pagamento));

        adpTipoPagamento = new ArrayAdapter<String>(this.context, R.layout.row_spn_mt2, tipoPagamentos);
        adpTipoPagamento.setDropDownViewResource(R.layout.row_spn_mt2_dropdown);
        selFormaPagamentoEntrada.setAdapter(adpTipoPagamento);


        //Bandeira Cartao
        selBandeiraEntrada = findViewById(R.id.selBandeiraEntrada);
        // Only the placeholder is shown until a card payment method is chosen and
        // ProcessoBuscaBandeira fills the list.
        bandeiras.add(getString(R.string.selecione_bandeira));

        adpBandeiras = new ArrayAdapter<String>(this.context, R.layout.row_spn_mt2, bandeiras);
        adpBandeiras.setDropDownViewResource(R.layout.row_spn_mt2_dropdown);
        selBandeiraEntrada.setAdapter(adpBandeiras);

        // The mask rewrites the field as the user types; the click handler later strips the
        // currency prefix back out.
        MoneyMask mask = new MoneyMask(edtCaixaEntradaValor, locale);
        edtCaixaEntradaValor.addTextChangedListener(mask);

        // Validation runs in order (amount, description, payment placeholder, payment code); the
        // first failure shows an error toast and stops, and only input that passes every check
        // reaches the confirmation dialog.
        btnInserirEntrada.setOnClickListener(v -> {
            String formaPagamento = selFormaPagamentoEntrada.getSelectedItem().toString();
            String receita = selTipoReceitaEntrada.getSelectedItem().toString();

            if (edtCaixaEntradaValor.getText() != null && edtCaixaEntradaValor.getText().toString().equals("")) {
                Toasty.error(this.context, getString(R.string.informe_valor), 3000).show();
            } else if (edtCaixaEntradaDescricao.getText() != null && edtCaixaEntradaDescricao.getText().toString().equals("")) {
                Toasty.error(this.context, getString(R.string.informe_descricao), 3000).show();
            } else {
                // Catches the placeholder early, before any lookup, so no code search runs for it.
                if (formaPagamento.equals(getString(R.string.selecione_pagamento))) {
                    Toasty.error(this.context, getString(R.string.informe_pagamento), 2000).show();
                    return;
                }
                // Turns the masked text into a dot-decimal string: the currency prefix from the
                // string resource is removed and commas become dots, so a trailing amount of 12,50
                // is sent as 12.50.
                String valor = edtCaixaEntradaValor.getText().toString().replace(getString(R.string.txtDinheiro), "").replace(",", ".");
                // The description is percent-encoded before it is concatenated into the query
                // string.
                String descricao = Uri.encode(edtCaixaEntradaDescricao.getText().toString());
                String trecodigo = "";
                String tpacodigo = "";
                String tpacartao = "";
                String tbacodigo = "";


                // Finds the income code by exact description match. The placeholder and "none"
                // labels normally have no match, so trecodigo stays empty and the entry is sent
                // without an income type.
                for (int i = 0; i < listClasseReceitas.size(); i++) {
                    if (listClasseReceitas.get(i).getDescricao().equals(receita)) {
                        trecodigo = listClasseReceitas.get(i).getTrecodigo();
                        break;
                    }
                }

                // The outer loop does not break, so if two payment objects share a description the
                // last one's code and card flag win.
                for (int i = 0; i < listClasseTipoPagamento.size(); i++) {
                    if (listClasseTipoPagamento.get(i).getTpadescricao().equals(formaPagamento)) {
                        tpacodigo = listClasseTipoPagamento.get(i).getTpacodigo();
                        tpacartao = listClasseTipoPagamento.get(i).getTpacartao();

                        // For card methods the brand spinner is read; a failure to read it leaves
                        // the placeholder value, which yields an empty brand code.
                        if (tpacartao.equals("1")) {
                            String bandeira = getString(R.string.selecione_bandeira);

                            try {
                                bandeira = selBandeiraEntrada.getSelectedItem().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Choosing a brand is optional: when the placeholder is selected,
                            // tbacodigo stays empty and the insert still goes ahead.
                            if (bandeira.equals(getString(R.string.selecione_bandeira))) {
                                tbacodigo = "";
                            } else {
                                // No break here either, so the last brand whose description
                                // matches supplies the code.
                                for (int k = 0; k < listClasseBandeiras.size(); k++) {
                                    if (listClasseBandeiras.get(k).getTbadescricao().equals(bandeira)) {
                                        tbacodigo = listClasseBandeiras.get(k).getTbacodigo();
                                    }
                                }
                            }
                        }
                    }
                }

                // Empty when the selected text matched no loaded payment object, for example if
                // the list came back empty; the insert is refused.
                if (tpacodigo.equals("")) {
                    Toasty.error(this.context, getString(R.string.informe_pagamento), 3000).show();
                    return;
                }

                // The summary shows the amount as masked on screen, not the converted value that
                // will be sent, and the brand line only appears for card methods.
                String msg = getString(R.string.valor_total) + ": " + edtCaixaEntradaValor.getText().toString();
                msg+= "\n"+ getString(R.string.descricao) +": "+ edtCaixaEntradaDescricao.getText().toString();
                msg+= "\n"+ getString(R.string.receita) +": "+selTipoReceitaEntrada.getSelectedItem().toString();
                msg+= "\n"+ getString(R.string.pagamento) +": "+selFormaPagamentoEntrada.getSelectedItem().toString();
                if(tpacartao.equals("1")) {
                    msg+= "\n"+ getString(R.string.bandeira) +": "+selBandeiraEntrada.getSelectedItem().toString();
                }

                // Copies the reassigned locals into variables that are never reassigned, because
                // the dialog lambda can only capture effectively final values.
                String finalTrecodigo = trecodigo;
                String finalTpacodigo = tpacodigo;
                String finalTbacodigo = tbacodigo;
                // The first callback starts the insert with its arguments in the order amount,
                // description, income code, payment code, brand code, which is the order
                // doInBackground reads them by index; the second callback only closes the dialog.
                UtilKt.showAlertYesNo(this.context, this.context.getString(R.string.btn_confirmar), msg, this.context.getString(R.string.btn_sim), this.context.getString(R.string.btn_nao), false, dialog -> {
                    new ProcessoInsereCaixaEntrada(this.context).execute(valor, descricao, finalTrecodigo, finalTpacodigo, finalTbacodigo);
                    dialog.dismiss();
                    return null;
                }, dialog -> {
                    dialog.dismiss();
                    return null;
                }).show();
            }
        });

        // Both lists load in parallel at startup; their results reach the UI through
        // onProgressUpdate on the main thread.
        new ProcessoReceita(this.context).execute();
        new ProcessoBuscaTipoPagamento(this.context).execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow act like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends one entry to the service and, on success, returns its new code to the calling activity
     * as the result.
     */
    @SuppressLint("StaticFieldLeak")
    public class ProcessoInsereCaixaEntrada extends AsyncTask<String, String, Integer> {
        private Context context;
        private MaterialDialog progress;

        public ProcessoInsereCaixaEntrada(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable loading dialog that stays open while the request runs;
            // onProgressUpdate or onPostExecute close it.
            progress = UtilKt.showAlertLoading(this.context, getString(R.string.txt_aguarde), getString(R.string.inserindo_movimentacao), null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Parameters are used by index: 0 amount, 1 description (already percent-encoded by
            // the caller), 2 income code, 3 payment code, 4 brand code; the fixed entrada=1 marks
            // the movement as an entry, and the other empty fields are sent blank.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereFinanceiroCaixaMovimentacao&id=" + id + "&fcacodigo=" + fcacodigo + "&descricao=" + params[1] + "&entrada=1&valor=" + params[0] + "&tpacodigo=" + params[3] + "&tbacodigo=" + params[4] + "&tdecodigo=&trecodigo=" + params[2] + "&pescodigoprofissional=&proximocaixa=&sangria=";
            Log.e("insereEntradaCaixa", url);
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            // erro starts as "1" so every path that does not parse a server row counts as a
            // failure.
            String erro = "1";
            String msg = "";
            String fcmcodigo = "";
            if (json != null) {
                try {
                    JSONArray arrayResult = json.getJSONArray("result");
                    if (arrayResult.length() > 0) {
                        // When the result array holds several rows, the values of the last row
                        // win.
                        for (int i = 0; i < arrayResult.length(); i++) {
                            JSONObject c = arrayResult.getJSONObject(i);
                            erro = c.getString("erro");
                            msg = c.getString("resultado");
                            fcmcodigo = c.getString("fcmcodigo");
                        }
                    } else {
                        msg = getString(R.string.falha_conexao);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    erro = "1";
                    msg = getString(R.string.falha_conexao);
                }
            } else {
                msg = getString(R.string.falha_conexao);
            }
            // Moves the outcome to the main thread as erro, message and new code; onProgressUpdate
            // runs before onPostExecute, so the dialog may already be closed when onPostExecute
            // checks it.
            publishProgress(erro, msg, fcmcodigo);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Closes the loading dialog on the failure path, where onProgressUpdate leaves it
            // open; exceptions from dismissing are printed and ignored.
            try {
                if(progress.isShowing()){
                    progress.dismiss();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the string "0" counts as success; on success the activity returns RESULT_OK
            // with extras erro "0" and codigo set to the new code, then closes, while on failure
            // it stays open so the user can retry.
            if (values[0].equals("0")) {
                Toasty.success(this.context, values[1], 2000).show();
                if(progress.isShowing()){
                    progress.dismiss();
                }
                Intent i = new Intent();
                i.putExtra("erro", "0");
                i.putExtra("codigo", values[2]);
                setResult(RESULT_OK, i);
                finish();
            } else {
                Toasty.error(this.context, values[1], 2000).show();
            }
        }

    }

    /**
     * Fetches the income types and replaces the income spinner's contents.
     */
    @SuppressLint("StaticFieldLeak")
    public class ProcessoReceita extends AsyncTask<String, String, Boolean> {
        private Context context;
        private ArrayList<String> novasReceitas;
        private ArrayList<ValoresComboReceitas> novaListaReceitas;

        public ProcessoReceita(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Only the preference id is sent; the service decides which income types belong to it.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaReceita&id=" + id;

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray arrayResult = json.getJSONArray("result");
                    // Fresh lists are built here and swapped in on the main thread, so the
                    // adapter's list is never changed from the background thread.
                    novaListaReceitas = new ArrayList<>();
                    novasReceitas = new ArrayList<>();
                    novasReceitas.add(getString(R.string.receita));
                    novasReceitas.add(getString(R.string.nenhuma));

                    for (int i = 0; i < arrayResult.length(); i++) {
                        JSONObject c = arrayResult.getJSONObject(i);

                        // Each row yields a display string and a matching object in the same
                        // order, keeping the two parallel lists aligned by index.
                        ValoresComboReceitas receita = new ValoresComboReceitas(c.getString("Pes_Codigo"),
                                c.getString("TRe_Codigo"), c.getString("TRe_Descricao"));

                        novasReceitas.add(c.getString("TRe_Descricao"));
                        novaListaReceitas.add(receita);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            publishProgress();
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // When the request returned nothing, the new lists are still null and the current
            // spinner contents are kept.
            if (novasReceitas != null) {
                listClasseReceitas.clear();
                listClasseReceitas.addAll(novaListaReceitas);
                receitas.clear();
                receitas.addAll(novasReceitas);
            }
            if (receitas.size()>0){
                adpReceita.notifyDataSetChanged();
                // Selecting index 1 and then index 0 leaves the placeholder selected after the
                // refresh; both indices exist because the two fixed labels are always present.
                selTipoReceitaEntrada.setSelection(1);
                selTipoReceitaEntrada.setSelection(0);
            }
        }

        @Override
        protected void onPostExecute(Boolean b) {
        }
    }

    /**
     * Fetches the payment methods, fills the payment spinner and wires up its selection listener.
     */
    @SuppressLint("StaticFieldLeak")
    public class ProcessoBuscaTipoPagamento extends AsyncTask<String, ArrayList<String>, Integer> {
        private Context context;
        private ArrayList<String> novosTipoPagamentos;
        private ArrayList<ValoresComboTipoPagamento> novaListaTipoPagamento;

        public ProcessoBuscaTipoPagamento(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(String... params) {

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaTipoPagamento&id=" + id;
            ArrayList<String> paramAppointments = new ArrayList<>();
            ArrayList<String> paramAttQuestions = new ArrayList<>();
            ArrayList<String> paramServices = new ArrayList<>();
            ArrayList<String> paramProducts = new ArrayList<>();
            ArrayList<String> paramSerOfAtd = new ArrayList<>();
            ArrayList<String> paramProOfAtd = new ArrayList<>();

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray arrayResult = json.getJSONArray("result");
                    novaListaTipoPagamento = new ArrayList<>();
                    novosTipoPagamentos = new ArrayList<>();
                    // The placeholder goes first so that index 0 stays the selection placeholder
                    // the click handler checks for.
                    novosTipoPagamentos.add(getString(R.string.selecione_pagamento));

                    if (arrayResult.length() > 0) {
                        for (int i = 0; i < arrayResult.length(); i++) {

                            JSONObject c = arrayResult.getJSONObject(i);

                            ValoresComboTipoPagamento tipoPagamento = new ValoresComboTipoPagamento();
                            tipoPagamento.setTpacodigo(c.getString("TPa_Codigo"));
                            tipoPagamento.setTpadescricao(c.getString("TPa_Descricao"));
                            tipoPagamento.setTpacartao(c.getString("TPa_Cartao"));

                            novosTipoPagamentos.add(c.getString("TPa_Descricao"));
                            novaListaTipoPagamento.add(tipoPagamento);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only moves control to the main thread, where onProgressUpdate reads this task's own
            // fields rather than the arrays passed here.
            publishProgress(paramAppointments, paramAttQuestions, paramServices, paramProducts, paramSerOfAtd, paramProOfAtd);
            return 1;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            // On a failed request the lists stay null and the spinner keeps its current contents.
            if (novosTipoPagamentos != null) {
                listClasseTipoPagamento.clear();
                listClasseTipoPagamento.addAll(novaListaTipoPagamento);
                tipoPagamentos.clear();
                tipoPagamentos.addAll(novosTipoPagamentos);
            }
            if (tipoPagamentos.size() > 0) {
                adpTipoPagamento.notifyDataSetChanged();

                // The listener is installed only after the list has loaded, so selection changes
                // before then trigger no brand fetch.
                selFormaPagamentoEntrada.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Selecting the placeholder does nothing, so the brand section keeps
                        // whatever visibility it already had.
                        if (!parent.getAdapter().getItem(position).toString().equals(getString(R.string.selecione_pagamento))) {

                            for (int i = 0; i < listClasseTipoPagamento.size(); i++) {
                                if (listClasseTipoPagamento.get(i).getTpadescricao().equals(parent.getAdapter().getItem(position).toString())) {
                                    // Card methods start a brand fetch for that method's code, and
                                    // that task shows the brand section; other methods hide it.
                                    // The loop stops at the first description match.
                                    if (listClasseTipoPagamento.get(i).getTpacartao().equals("1")) {
                                        new ProcessoBuscaBandeira(context).execute(listClasseTipoPagamento.get(i).getTpacodigo());
                                    } else {
                                        entrada_bandeira_layout.setVisibility(View.GONE);
                                    }

                                    break;
                                }
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    /**
     * Fetches the card brands for one payment method and shows the brand section.
     */
    @SuppressLint("StaticFieldLeak")
    public class ProcessoBuscaBandeira extends AsyncTask<String, Void, Integer> {
        private Context context;
        private ArrayList<String> novasBandeiras;
        private ArrayList<ValoresComboBandeira> novaListaBandeiras;

        public ProcessoBuscaBandeira(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... params) {

            // params[0] is the payment method code passed in by the payment listener.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaTipoBandeira&tpacodigo="+ params[0] +"&id=" + id;

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray arrayResult = json.getJSONArray("result");
                    novasBandeiras = new ArrayList<>();
                    novaListaBandeiras = new ArrayList<>();
                    // The placeholder goes first, so an unchosen brand can be recognized by text
                    // in the click handler.
                    novasBandeiras.add(getString(R.string.selecione_bandeira));

                    if (arrayResult.length() > 0) {
                        for (int i = 0; i < arrayResult.length(); i++) {

                            JSONObject c = arrayResult.getJSONObject(i);

                            ValoresComboBandeira bandeira = new ValoresComboBandeira();
                            bandeira.setTbacodigo(c.getString("TBa_Codigo"));
                            bandeira.setTbadescricao(c.getString("TBa_Descricao"));
                            // The rate is stored on the object, but nothing in this activity reads
                            // it.
                            bandeira.setTbataxa(c.getString("TBa_Taxa"));

                            novasBandeiras.add(c.getString("TBa_Descricao"));
                            novaListaBandeiras.add(bandeira);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress();
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            // On a failed request the previous brands are kept, including ones loaded for an
            // earlier payment method.
            if (novasBandeiras != null) {
                listClasseBandeiras.clear();
                listClasseBandeiras.addAll(novaListaBandeiras);
                bandeiras.clear();
                bandeiras.addAll(novasBandeiras);
            }
            adpBandeiras.notifyDataSetChanged();
            // The list always contains at least the placeholder, whether from onCreate or from a
            // completed fetch, so this branch makes the brand section visible after each fetch.
            if(bandeiras.size()>0) {
                entrada_bandeira_layout.setVisibility(View.VISIBLE);
            } else {
                entrada_bandeira_layout.setVisibility(View.GONE);
            }

        }


    }
}
