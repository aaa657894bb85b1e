/*
 * Shows the establishment's open cash register with its movements and totals, and lets the manager
 * open or close it and add entries or exits through CaixaEntrada and CaixaSaida.
 * ProcessoBuscaCaixa makes two chained requests, first the open register and then its movements,
 * and its onPostExecute chooses between the error, no-register and open-register layouts. The
 * shared field fcacodigo holds the open register's code and gates the entry, exit and close
 * actions. createListView fills the adapter and the valores map, from which atualizaTotais derives
 * entradas, saídas and saldo, and ProcessoAtualizaCaixa sends the open or close request and
 * reloads on success.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.CaixaAdapter;
import br.com.cyletra.appbarber.domain.CaixaLV;
import br.com.cyletra.appbarber.interfaces.OnChangeItemListListener;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import customfonts.MyButton;
import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caixa do estabelecimento (gestor). Mostra o caixa aberto, suas movimentações e os totais, e abre
 * CaixaEntrada e CaixaSaida para lançar movimentações nele. Sem caixa aberto, oferece abrir um; com
 * caixa aberto, permite fechá-lo.
 */
public class CaixaActivity extends AppCompatActivity implements RecyclerViewOnClickListenerHack, OnChangeItemListListener {

    /**
     * Request codes for the two movement screens; onActivityResult reloads only for these.
     */
    private static final int REQUEST_ENTRADA = 1801;
    private static final int REQUEST_SAIDA = 1802;
    // Outcomes of ProcessoBuscaCaixa.
    private static final int FALHA = 0, SEM_CAIXA = 1, OK = 2;

    private Context context = this;
    private Funcoes funcoes;
    /**
     * Account key appended to every service URL.
     */
    private String id;
    // Code of the open cash register; "" while none is open or before the first load.
    private String fcacodigo = "";

    /**
     * layout_caixa_fechado is shown when no register is open; layout_caixa_aberto holds the
     * movements and totals, and layout_caixa_botoes is made visible only after a successful load
     * of an open register.
     */
    private LinearLayout layout_caixa_aberto, layout_caixa_fechado, layout_caixa_botoes;
    private MyTextView2 txtCaixaAbertura, txtCaixaEntradas, txtCaixaSaidas, txtCaixaSaldo;
    private RecyclerView rv_caixa;
    private ProgressLinearLayout progressActivity;
    private SwipeRefreshLayout swipeContainerCaixa;
    private Drawable emptyDrawable, errorDrawable;
    private View.OnClickListener errorClickListener;

    /**
     * Null before the first load and after a no-register answer; atualizaTotais,
     * onChangeItemListListener and onClickListener all check for it.
     */
    private CaixaAdapter adapter;
    // Numeric value of each movement by code, for the totals; the rows carry formatted text.
    private HashMap<String, Float> valores = new HashMap<>();
    /**
     * Currency formatter used for the row values and all three totals.
     */
    private NumberFormat mFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa);

        funcoes = new Funcoes(context, this);
        id = funcoes.RecuperaPreferencias("id");

        Toolbar toolbar = findViewById(R.id.tbCaixa);
        setSupportActionBar(toolbar);
        setTitle("");
        funcoes.CriaNavigationDrawer(this, toolbar);

        TextView tvToolbar = findViewById(com.startapp.appbarber.R.id.toolbar_title);
        tvToolbar.setText(getString(R.string.menu_caixa));

        // Language and country of the currency format are read from string resources.
        mFormatter = NumberFormat.getCurrencyInstance(new Locale(getString(R.string.locale_1), getString(R.string.locale_2)));

        layout_caixa_aberto = findViewById(R.id.layout_caixa_aberto);
        layout_caixa_fechado = findViewById(R.id.layout_caixa_fechado);
        layout_caixa_botoes = findViewById(R.id.layout_caixa_botoes);
        txtCaixaAbertura = findViewById(R.id.txtCaixaAbertura);
        txtCaixaEntradas = findViewById(R.id.txtCaixaEntradas);
        txtCaixaSaidas = findViewById(R.id.txtCaixaSaidas);
        txtCaixaSaldo = findViewById(R.id.txtCaixaSaldo);
        progressActivity = findViewById(R.id.progressActivity);
        swipeContainerCaixa = findViewById(R.id.swipeContainerCaixa);
        rv_caixa = findViewById(R.id.rv_caixa);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_caixa.setLayoutManager(layoutManager);

        emptyDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_local_atm).colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);
        // Retry reloads the whole register, running both requests again.
        errorClickListener = view -> buscaCaixa();

        swipeContainerCaixa.setOnRefreshListener(this::buscaCaixa);

        MyButton btnCaixaEntrada = findViewById(R.id.btnCaixaEntrada);
        MyButton btnCaixaSaida = findViewById(R.id.btnCaixaSaida);
        MyButton btnFecharCaixa = findViewById(R.id.btnFecharCaixa);
        MyButton btnAbrirCaixa = findViewById(R.id.btnAbrirCaixa);

        // Both buttons go through abreMovimentacao, which refuses while no register is open.
        btnCaixaEntrada.setOnClickListener(v -> abreMovimentacao(CaixaEntrada.class, REQUEST_ENTRADA));
        btnCaixaSaida.setOnClickListener(v -> abreMovimentacao(CaixaSaida.class, REQUEST_SAIDA));

        btnAbrirCaixa.setOnClickListener(v -> UtilKt.showAlertYesNo(
                context,
                getString(R.string.caixa_abrir),
                getString(R.string.caixa_abrir_msg),
                getString(R.string.btn_sim),
                getString(R.string.btn_nao),
                false,
                dialog -> {
                    // Opening sends only the method name, and the task appends id; returning null
                    // satisfies the callback's return type.
                    new ProcessoAtualizaCaixa(R.string.caixa_abrindo).execute("insereFinanceiroCaixa");
                    return null;
                },
                null).show());

        btnFecharCaixa.setOnClickListener(v -> {
            // fcacodigo is empty after a failed or no-register load, so there is nothing to close.
            if (fcacodigo.equals("")) {
                Toasty.error(context, getString(R.string.caixa_nao_aberto), Toast.LENGTH_LONG).show();
                return;
            }
            // The confirmation quotes the saldo exactly as currently displayed, taken from
            // txtCaixaSaldo's text.
            UtilKt.showAlertYesNo(
                    context,
                    getString(R.string.caixa_fechar),
                    getString(R.string.caixa_fechar_msg, txtCaixaSaldo.getText().toString()),
                    getString(R.string.btn_sim),
                    getString(R.string.btn_nao),
                    false,
                    dialog -> {
                        // The method and its parameters travel as one string, so the task can
                        // append &id= and still form a valid query.
                        new ProcessoAtualizaCaixa(R.string.caixa_fechando).execute("atualizaFinanceiroCaixa&tipo=1&fcacodigo=" + fcacodigo);
                        return null;
                    },
                    null).show();
        });

        buscaCaixa();
    }

    /**
     * tela is the movement screen to open; the register code goes along as the fcacodigo extra.
     */
    private void abreMovimentacao(Class<?> tela, int requestCode) {
        if (fcacodigo.equals("")) {
            Toasty.error(context, getString(R.string.caixa_nao_aberto), Toast.LENGTH_LONG).show();
            return;
        }
        Intent it = new Intent();
        it.setClass(context, tela);
        it.putExtra("fcacodigo", fcacodigo);
        startActivityForResult(it, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the two movement screens are considered.
        if ((requestCode == REQUEST_ENTRADA || requestCode == REQUEST_SAIDA) && resultCode == RESULT_OK) {
            // Reloads when the screen returned no data or an erro of "0"; any other erro value,
            // including a missing extra, leaves the list untouched.
            if (data == null || "0".equals(data.getStringExtra("erro"))) {
                buscaCaixa();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void buscaCaixa() {
        if (funcoes.verificaConexao()) {
            new ProcessoBuscaCaixa().execute();
        } else {
            // Offline, no request is made and the error view offers a retry.
            mostraErro(getString(R.string.sem_conexao_msg));
        }
    }

    private void mostraErro(String mensagem) {
        // Stops a pull refresh that may have started this load.
        swipeContainerCaixa.setRefreshing(false);
        layout_caixa_fechado.setVisibility(View.GONE);
        layout_caixa_aberto.setVisibility(View.VISIBLE);
        // The action buttons are hidden while the error view is shown, so no movement is started
        // from this state.
        layout_caixa_botoes.setVisibility(View.GONE);
        progressActivity.showError(errorDrawable, getString(R.string.sem_conexao), mensagem,
                getString(R.string.tentar_novamente), errorClickListener);
    }

    /**
     * Called by the adapter after it removed a movement, so the totals follow the list.
     */
    @Override
    public void onChangeItemListListener() {
        // Totals are recomputed from the remaining rows; valores still holds the removed code, but
        // only codes still on screen are summed.
        atualizaTotais();
        // Removing the last row switches to the same empty state that a load with no movements
        // shows.
        if (adapter != null && adapter.getItemCount() == 0) {
            progressActivity.showEmpty(emptyDrawable, getString(R.string.caixa_nenhuma_movimentacao), getString(R.string.caixa_nenhuma_movimentacao_msg));
        }
    }

    /**
     * Entradas, saídas and saldo of the rows on screen. Movements marked for the next register
     * (proxcaixa "1") are listed but do not count here.
     */
    private void atualizaTotais() {
        // Example: an entrada of 50, a saída of 20 and an entrada of 10 marked proxcaixa "1" give
        // entradas 50, saídas 20 and saldo 30.
        float entradas = 0f, saidas = 0f;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                CaixaLV mov = adapter.getItem(i);
                if (mov.getProxcaixa().equals("1")) continue;
                Float valor = valores.get(mov.getCodigo());
                // Rows whose code is missing from valores are skipped.
                if (valor == null) continue;
                // Any entrada flag other than "1" counts as an exit.
                if (mov.getEntrada().equals("1")) {
                    entradas += valor;
                } else {
                    saidas += valor;
                }
            }
        }
        txtCaixaEntradas.setText(getString(R.string.caixa_entradas, mFormatter.format(entradas)));
        txtCaixaSaidas.setText(getString(R.string.caixa_saidas, mFormatter.format(saidas)));
        txtCaixaSaldo.setText(getString(R.string.caixa_saldo, mFormatter.format(entradas - saidas)));
    }

    @Override
    public void onClickListener(View view, int position) {
        // Clicks that arrive without an adapter are ignored.
        if (adapter == null) return;
        CaixaLV mov = adapter.getItem(position);

        // The message starts with the formatted value and adds payment, comanda and next-register
        // lines only when they apply.
        String msg = mov.getValor();
        if (!mov.getPagamento().equals("")) {
            msg += "\n" + getString(R.string.pagamento) + ": " + mov.getPagamento();
        }
        msg += "\n" + getString(R.string.caixa_mov_data, mov.getDatacadastro());
        if (!mov.getComcodigo().equals("")) {
            msg += "\n" + getString(R.string.comanda_numero) + " " + mov.getComcodigo();
        }
        if (mov.getProxcaixa().equals("1")) {
            msg += "\n" + getString(R.string.caixa_mov_proximo_caixa);
        }
        // A single button labelled fechar, no second button, and the dialog can be cancelled.
        UtilKt.showAlertYesNo(context, mov.getDescricao(), msg, getString(R.string.fechar), null, true, null, null).show();
    }

    private float converteValor(String valor) {
        try {
            // Accepts a comma as the decimal separator, e.g. "12,50" becomes 12.5; any failure, a
            // null value included, yields 0.
            return Float.parseFloat(valor.replace(",", ".").trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Busca o caixa aberto do estabelecimento e, se houver, as suas movimentações.
     */
    public class ProcessoBuscaCaixa extends AsyncTask<String, String, Integer> {
        /**
         * A new task is created per load, so these fields and lists start empty; they carry the
         * results from doInBackground to onPostExecute.
         */
        private String codigoCaixa = "", dataAbertura = "";
        private ArrayList<String> codigos = new ArrayList<>();
        private ArrayList<String> descricoes = new ArrayList<>();
        private ArrayList<String> valoresMov = new ArrayList<>();
        private ArrayList<String> entradas = new ArrayList<>();
        private ArrayList<String> datas = new ArrayList<>();
        private ArrayList<String> proxCaixas = new ArrayList<>();
        private ArrayList<String> comCodigos = new ArrayList<>();
        private ArrayList<String> pagamentos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Skipped during pull-to-refresh, whose spinner already shows progress.
            if (!swipeContainerCaixa.isRefreshing()) {
                layout_caixa_fechado.setVisibility(View.GONE);
                layout_caixa_aberto.setVisibility(View.VISIBLE);
                progressActivity.showLoading();
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            String URL = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaFinanceiroCaixa&id=" + id;
            Log.e("buscaFinanceiroCaixa", URL);

            JSONObject json = new JSONParser().getJSONFromUrl(URL);
            if (json == null) return FALHA;
            try {
                JSONArray jsonArray = json.getJSONArray("result");
                // An empty array means no open cash register.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    // If several rows arrive, the last one wins; with none, codigoCaixa stays
                    // empty.
                    codigoCaixa = c.getString("FCa_Codigo");
                    dataAbertura = c.getString("FCa_Dat_Abertura");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return FALHA;
            }
            // With no open register, the movement request is skipped.
            if (codigoCaixa.equals("")) return SEM_CAIXA;

            // The second request is made only once the register code is known.
            URL = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaFinanceiroCaixaMovimentacao&fcacodigo=" + codigoCaixa + "&id=" + id;
            Log.e("buscaCaixaMovimentacao", URL);

            json = new JSONParser().getJSONFromUrl(URL);
            if (json == null) return FALHA;
            try {
                JSONArray jsonArray = json.getJSONArray("result");
                // All eight lists grow together per row, so the same index describes the same
                // movement.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    codigos.add(c.getString("FCM_Codigo"));
                    descricoes.add(c.getString("FCM_Descricao"));
                    valoresMov.add(c.getString("FCM_Valor"));
                    entradas.add(c.getString("FCM_Entrada"));
                    datas.add(c.getString("FCM_Dat_Cadastro"));
                    proxCaixas.add(c.getString("FCM_Proximo_Caixa"));
                    comCodigos.add(c.getString("Com_Codigo"));
                    pagamentos.add(c.getString("Pagamento"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error drops every movement and reports failure instead of showing a
                // partial list.
                return FALHA;
            }
            return OK;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The spinner stops whatever the outcome.
            swipeContainerCaixa.setRefreshing(false);

            if (result == FALHA) {
                // Clearing the code makes the entry, exit and close buttons refuse until a later
                // load succeeds.
                fcacodigo = "";
                mostraErro(getString(R.string.falha_consulta));
                return;
            }
            if (result == SEM_CAIXA) {
                fcacodigo = "";
                // Dropping the adapter keeps atualizaTotais and clicks from reading rows of the
                // previous register.
                adapter = null;
                layout_caixa_aberto.setVisibility(View.GONE);
                layout_caixa_fechado.setVisibility(View.VISIBLE);
                return;
            }

            // The code is stored before the list is built, so the actions work as soon as the open
            // layout appears.
            fcacodigo = codigoCaixa;
            layout_caixa_fechado.setVisibility(View.GONE);
            layout_caixa_aberto.setVisibility(View.VISIBLE);
            layout_caixa_botoes.setVisibility(View.VISIBLE);
            txtCaixaAbertura.setText(getString(R.string.caixa_aberto_em, fcacodigo, dataAbertura));
            createListView(codigos, descricoes, valoresMov, entradas, datas, proxCaixas, comCodigos, pagamentos);
        }
    }

    private void createListView(ArrayList<String> codigos, ArrayList<String> descricoes, ArrayList<String> valoresMov,
                                ArrayList<String> entradas, ArrayList<String> datas, ArrayList<String> proxCaixas,
                                ArrayList<String> comCodigos, ArrayList<String> pagamentos) {
        ArrayList<CaixaLV> lista = new ArrayList<>();
        // Cleared first so codes from a previous load do not linger in the totals lookup.
        valores.clear();
        for (int i = 0; i < codigos.size(); i++) {
            // The row shows the parsed value reformatted, so the displayed amount and the summed
            // amount are the same number; an unparseable value shows as zero.
            float valor = converteValor(valoresMov.get(i));
            valores.put(codigos.get(i), valor);
            lista.add(new CaixaLV(codigos.get(i), descricoes.get(i), mFormatter.format(valor), entradas.get(i),
                    datas.get(i), proxCaixas.get(i), comCodigos.get(i), pagamentos.get(i)));
        }

        // A new adapter per load, wired to both listeners so clicks open the detail dialog and
        // removals update the totals.
        adapter = new CaixaAdapter(context, lista);
        adapter.setRecyclerViewOnClickListenerHack(this);
        adapter.setOnChangeItemListListener(this);
        rv_caixa.setAdapter(adapter);

        // Totals are set before the content or empty state is shown, so either state shows current
        // numbers.
        atualizaTotais();

        if (lista.size() > 0) {
            progressActivity.showContent();
        } else {
            progressActivity.showEmpty(emptyDrawable, getString(R.string.caixa_nenhuma_movimentacao), getString(R.string.caixa_nenhuma_movimentacao_msg));
        }
    }

    /**
     * Abre (insereFinanceiroCaixa) ou fecha (atualizaFinanceiroCaixa tipo=1) o caixa: recebe o método e seus
     * parâmetros, mostra o título enquanto espera e, com sucesso, recarrega o caixa.
     */
    public class ProcessoAtualizaCaixa extends AsyncTask<String, String, Integer> {
        /**
         * String resource id shown as the message of the waiting dialog.
         */
        private final int titulo;
        private MaterialDialog progress;

        ProcessoAtualizaCaixa(int titulo) {
            this.titulo = titulo;
        }

        @Override
        protected void onPreExecute() {
            // The waiting dialog stays up until onProgressUpdate dismisses it.
            progress = UtilKt.showAlertLoading(context, getString(R.string.txt_aguarde), getString(titulo),
                    null, null, false, null, null);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // strings[0] is the method name plus any extra query parameters already joined with &,
            // so appending &id keeps the query valid.
            String URL = Utils.HOST_URL_SSL + "/Service.php?metodo=" + strings[0] + "&id=" + id;
            Log.e(strings[0], URL);
            // The status pair reaches the UI thread through publishProgress; the returned 1 is not
            // read.
            publishProgress(statusRow(new JSONParser().getJSONFromUrl(URL)));
            return 1;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progress.dismiss();
            // values hold erro then resultado; erro "0" means success, and resultado is shown as
            // the message either way.
            if (values[0].equals("0")) {
                Toasty.success(context, values[1], Toast.LENGTH_LONG).show();
                // A successful open or close reloads, which switches between the open and closed
                // layouts.
                buscaCaixa();
            } else {
                Toasty.error(context, values[1], Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * erro and resultado of the last row of a status answer; a missing or empty answer is a
     * failure with falha_conexao.
     */
    private String[] statusRow(JSONObject json) {
        // Defaults kept when the answer is null or has no rows.
        String erro = "1", resultado = getString(R.string.falha_conexao);
        if (json != null) {
            try {
                JSONArray jsonArray = json.getJSONArray("result");
                // Only the last row counts, since each iteration overwrites both values.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    erro = c.getString("erro");
                    resultado = c.getString("resultado");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Both are reset, so a row read halfway does not mix its erro with the default
                // message.
                erro = "1";
                resultado = getString(R.string.falha_conexao);
            }
        }
        return new String[]{erro, resultado};
    }
}
