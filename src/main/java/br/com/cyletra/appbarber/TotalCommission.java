/*
 * Shows a professional's commission report for a date range, filling the Ser, Prod, Pacote, Vale,
 * Comanda and Saldo text views with the Bruto, Liquido and Descontado values from one server
 * report. onCreate reads the user's id, professional code, name and manager flag from stored
 * preferences, sets the range to the last seven days and calls atualizaComissoes, which runs
 * ProcessoComissaoTotal to fetch the report and fill the views. For managers, ProcessoProfissional
 * also loads a professional list into a FilterAdapter. The toolbar menu then opens a searchable
 * dialog, and picking a professional replaces profCodigo and reloads the totals. The details
 * button passes the same code and range to CommissionDetails.
 */
package br.com.cyletra.appbarber;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.cyletra.appbarber.adapters.FilterAdapter;
import br.com.cyletra.appbarber.domain.ComissoesTotalLV;
import br.com.cyletra.appbarber.domain.FilterLV;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import customfonts.MyTextView2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalCommission extends AppCompatActivity {
    /**
     * The activity itself, kept as a field so the inner tasks, dialogs and listeners can reach
     * resources and build views from it.
     */
    private Context context = this;
    private MaterialSpinner edtDataIni, edtDataFim;
    private MyTextView2 txtServicoLiquido, txtServicoDescontado,
            txtProdutoLiquido, txtProdutoDescontado, txtSaldoDescontado,
            txtPacoteLiquido, txtPacoteDescontado, txtValeBruto, txtSaldoBruto,
        txtSaldoLiquido, txtServicoBruto, txtProdutoBruto,
            txtPacoteBruto, txtComandaBruto,txtValeDescontado,
            txtComandaDescontado, txtValeLiquido, txtComandaLiquido;
    private TextView txtNomeProfissional;

    /**
     * startTime and endTime hold the selected range and both start at the current moment. onCreate
     * moves startTime back seven days, and the picker listeners both write these and bound each
     * other's picker with them.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();
    private DatePickerDialog datePickerDialogStart ,datePickerDialogEnd ;

    private Toolbar toolbar;
    /**
     * Filled on the background thread by ProcessoProfissional, then wrapped by
     * adpFilterProfissional on the UI thread.
     */
    private ArrayList filterListProfissional = new ArrayList();

    /**
     * Stays null until ProcessoProfissional publishes, so only managers ever get one;
     * onOptionsItemSelected checks for null before opening the dialog.
     */
    private FilterAdapter adpFilterProfissional;

    private String nomeProfissional;
    /**
     * Starts as the logged-in user's own code and is replaced when a manager picks another
     * professional; every report request sends it.
     */
    private String profCodigo;
    private String isGestor;

    /**
     * Account id sent with both the professional-list request and the report request.
     */
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_total);
        final Funcoes funcoes = new Funcoes(context, TotalCommission.this);

        toolbar = (Toolbar) findViewById(R.id.tbComissoes);
        setSupportActionBar(toolbar);
        setTitle("");
        TextView title = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
        title.setText(this.getResources().getString(R.string.menuComissoes));
        funcoes.CriaNavigationDrawer(TotalCommission.this,toolbar);

        txtServicoBruto = (MyTextView2) findViewById(R.id.txtServicoBruto);
        txtServicoLiquido = (MyTextView2) findViewById(R.id.txtServicoLiquido);
        txtServicoDescontado = (MyTextView2) findViewById(R.id.txtServicoDescontado);
        txtProdutoBruto = (MyTextView2) findViewById(R.id.txtProdutoBruto);
        txtProdutoLiquido = (MyTextView2) findViewById(R.id.txtProdutoLiquido);
        txtProdutoDescontado = (MyTextView2) findViewById(R.id.txtProdutoDescontado);
        txtPacoteBruto = (MyTextView2) findViewById(R.id.txtPacoteBruto);
        txtPacoteLiquido = (MyTextView2) findViewById(R.id.txtPacoteLiquido);
        txtPacoteDescontado = (MyTextView2) findViewById(R.id.txtPacoteDescontado);
        txtComandaBruto =(MyTextView2) findViewById(R.id.txtComandaBruto);
        txtValeBruto = (MyTextView2) findViewById(R.id.txtValesBruto);
        txtSaldoBruto =(MyTextView2) findViewById(R.id.txtSaldoBruto);
        txtSaldoLiquido = (MyTextView2) findViewById(R.id.txtSaldoLiquido);
        txtSaldoDescontado = (MyTextView2) findViewById(R.id.txtSaldoDescontado);
        // All four values come from stored preferences. isGestor is compared to "1" to decide
        // manager behaviour here and in the options menu.
        id = funcoes.RecuperaPreferencias("id");
        profCodigo = funcoes.RecuperaPreferencias("pescodigo");
        nomeProfissional = funcoes.RecuperaPreferencias("usunome");
        isGestor = funcoes.RecuperaPreferencias("gestor");

        txtNomeProfissional = (TextView) findViewById(R.id.txtNomeProfissional);
        txtNomeProfissional.setText(nomeProfissional);
        // Default range is seven days before now through now: the start field shows the date a
        // week ago and the end field shows today.
        startTime.add(Calendar.DAY_OF_MONTH, -7);

        edtDataIni = (MaterialSpinner) findViewById(R.id.selDataIni);
        edtDataFim = (MaterialSpinner) findViewById(R.id.selDataFim);
        // Removing the key listener stops typed input, so the date text changes only through the
        // picker listeners below.
        edtDataIni.setKeyListener(null);
        edtDataIni.setText(new SimpleDateFormat("dd/MM/yyyy").format(startTime.getTime()));

        edtDataFim.setKeyListener(null);
        edtDataFim.setText(new SimpleDateFormat("dd/MM/yyyy").format(endTime.getTime()));

        datePickerDialogStart = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar's month, so it is passed straight
                // through; the time of day keeps whatever it was when the activity opened.
                startTime.set(year, monthOfYear, dayOfMonth);
                edtDataIni.setText(new SimpleDateFormat("dd/MM/yyyy").format(startTime.getTime()));
                edtDataIni.collapse();
                // After either pick, both bounds are reset so the start picker cannot go past the
                // end date and the end picker cannot go before the start date. For example, moving
                // the start forward raises the end picker's minimum to match.
                datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
                datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());
            }

        }, startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));

        datePickerDialogEnd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                endTime.set(year, monthOfYear, dayOfMonth);
                edtDataFim.setText(new SimpleDateFormat("dd/MM/yyyy").format(endTime.getTime()));
                edtDataFim.collapse();
                datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
                datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());
            }

        }, endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH));

        // Applies the same mutual bounds to the initial seven-day range before either dialog is
        // shown.
        datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
        datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());
        edtDataIni.setOnClickListener(view -> datePickerDialogStart.show());

        edtDataFim.setOnClickListener(view -> datePickerDialogEnd.show());

        final MaterialButton btnPesquisarComissoes = findViewById(R.id.btnPesquisarComissoes);
        btnPesquisarComissoes.setOnClickListener(view -> atualizaComissoes());

        final MaterialButton btnVerDetalhesComissao = findViewById(R.id.btnVerDetalhesComissao);
        btnVerDetalhesComissao.setText(context.getResources().getString(R.string.detalhes).toUpperCase());

        btnVerDetalhesComissao.setOnClickListener(view -> {
            final Intent intent = new Intent();
            intent.putExtra("profcodigo", profCodigo);
            intent.putExtra("profnome", nomeProfissional);
            // "%20" is a URL-encoded space, so the extras read like "dd/MM/yyyy%2000:00" and
            // "dd/MM/yyyy%2023:59". These cover the whole first and last day and match the strings
            // atualizaComissoes sends.
            intent.putExtra("dataIni", edtDataIni.getText().toString() + "%2000:00");
            intent.putExtra("dataFim", edtDataFim.getText().toString() + "%2023:59");
            intent.setClass(TotalCommission.this, CommissionDetails.class);
            startActivity(intent);
        });

        // Only a manager flag of "1" shows the selected name and starts loading the professional
        // list. Otherwise the name is hidden and the report always uses the user's own code.
        if (isGestor.equals("1")) {
            txtNomeProfissional.setVisibility(View.VISIBLE);
            new ProcessoProfissional(context).execute();
        } else {
            txtNomeProfissional.setVisibility(View.GONE);
        }
        // First report load with the default seven-day range and the user's own code.
        atualizaComissoes();
    }

    /**
     * Builds a dialog around the shared adpFilterProfissional, so it must only be called once the
     * adapter exists. Text typed in the search field filters the adapter, and tapping a row hands
     * the position to clickFilterListProfissional.
     */
    public void openDialogProfissional() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(TotalCommission.this).inflate(R.layout.filter_general, null);

        final SuperRecyclerView rvProf = view.findViewById(R.id.rv_filter_any);
        final TextView edtFilterProf = view.findViewById(R.id.edt_filter_any);
        final MyTextView2 titlePick = view.findViewById(R.id.toolbar_title_filter);
        titlePick.setText(context.getResources().getString(R.string.selecione_profissional));

        edtFilterProf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                adpFilterProfissional.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvProf.setLayoutManager(llm);
        rvProf.setAdapter(adpFilterProfissional);

        dialog.setPositiveButton(context.getResources().getString(R.string.fechar), null);
        dialog.setView(view);
        final AlertDialog alert = dialog.show();
        // The tap listener is set after show() so it can capture this dialog and dismiss it. Each
        // opening replaces the previous dialog's listener on the same adapter.
        adpFilterProfissional.setRecyclerViewOnClickListenerHack((view1, position) -> clickFilterListProfissional(position, alert));
    }

    /**
     * Takes the name and code from the adapter item at the tapped position, reloads the report
     * with the current dates, then closes the dialog.
     */
    public void clickFilterListProfissional(int position, AlertDialog alert) {
        nomeProfissional = adpFilterProfissional.getItem(position).getFilter_text();
        txtNomeProfissional.setText(nomeProfissional);
        profCodigo = adpFilterProfissional.getItem(position).getFilter_cod();
        atualizaComissoes();
        alert.dismiss();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comissoes, menu);
        // Menu item 0 is the professional switch and is visible only to managers.
        if (isGestor.equals("1")) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.icAltProf) {
            if (isGestor.equals("1")) {
                // Before the list has loaded, the tap does nothing but is still consumed by
                // returning true.
                if (adpFilterProfissional != null) {

                    try {
                        openDialogProfissional();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the professionals for this account off the UI thread. It then creates the adapter from
     * onProgressUpdate, which runs on the UI thread.
     */
    public class ProcessoProfissional extends AsyncTask<String, String, Boolean> {
        private Context context;

        public ProcessoProfissional(Context context) {
            this.context = context;
        }

        protected Boolean doInBackground(String... params) {

            String url =  Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id=" + id;
            JSONObject json = new JSONParser().getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray profissionais = json.getJSONArray("profissionais");
                    // Each entry becomes a FilterLV with its code, nickname and image. If a
                    // JSONException occurs midway, the entries added before it stay in the list.
                    for (int c = 0; c < profissionais.length(); c++) {
                        FilterLV item = new FilterLV();
                        JSONObject c2 = profissionais.getJSONObject(c);

                        item.setFilter_cod(c2.getString("Pes_Codigo"));
                        item.setFilter_text(c2.getString("Pes_Apelido"));
                        item.setFilter_image(c2.getString("PAF_Imagem"));
                        filterListProfissional.add(item);
                    }
                } catch (JSONException e) {
                    Log.e("retorno catch", "" + e.getMessage());
                    e.printStackTrace();
                }

            }
            // Called even when the response was null or failed to parse, so the adapter is still
            // created, possibly over an empty list.
            publishProgress();

            return true;

        }

        @Override
        protected void onProgressUpdate(String... values) {

            adpFilterProfissional = new FilterAdapter(context, filterListProfissional);

        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    public void atualizaComissoes() {
        // Parameters are passed in the order doInBackground reads them: professional code, start
        // text and end text, with the same "%20" time suffixes as the details intent.
        new ProcessoComissaoTotal(context).execute(profCodigo, edtDataIni.getText().toString() + "%2000:00", edtDataFim.getText().toString() + "%2023:59");
    }

    /**
     * Fetches the commission report and pushes one ComissoesTotalLV to the UI thread, showing a
     * loading dialog while it runs.
     */
    public class ProcessoComissaoTotal extends AsyncTask<String, ComissoesTotalLV, Boolean> {
        private Context context;
        private MaterialDialog progress;

        public ProcessoComissaoTotal(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            this.progress = UtilKt.showAlertLoading(context,
                context.getResources().getString(R.string.txt_aguarde),
                context.getResources().getString(R.string.carregando_informacoes), null, null,
                        false, null, null);

            this.progress.show();
        }

        protected Boolean doInBackground(String... params) {

            // params[0], params[1] and params[2] are the professional code, start and end strings
            // from atualizaComissoes, inserted without further encoding.
            String url = Utils.API_APP + "relatorioGerencialComissoes?id=" + id + "&api_key=" + Utils.API_KEY + "&tipo=10&profissional=" + params[0] + "&dataini=" + params[1] + "&datafim=" + params[2] + "&pago=0";

            JSONObject json = new JSONParser().getJSONFromUrl(url);
            // Stays null if the response is null, the "result" array is empty, or parsing fails
            // before the first entry is built. In those cases onProgressUpdate leaves the previous
            // values on screen.
            ComissoesTotalLV item = null;
            if (json != null) {
                try {
                    Log.e("jsonTotal", "" + json.toString());
                    JSONArray comissoesTotal = json.getJSONArray("result");
                    // Each pass overwrites item, so only the last entry in "result" is shown; with
                    // two entries, the second one's values are displayed.
                    for (int c = 0; c < comissoesTotal.length(); c++) {
                        JSONObject c2 = comissoesTotal.getJSONObject(c);
                        item = new ComissoesTotalLV(c2.getString("SerBruto"),c2.getString("SerLiq"),c2.getString("SerDescontado"),c2.getString("ProdBruto"),c2.getString("ProdLiq"),c2.getString("ProdDescontado"),c2.getString("ValorVale"),c2.getString("ValorComanda"),c2.getString("SaldoBruto"),c2.getString("SaldoLiq"),c2.getString("SaldoDescontado"),c2.getString("TotalVale"),c2.getString("TotalComanda"),c2.getString("TotalPacote"),c2.getString("TotalPacoteLiq"),c2.getString("TotalPacoteDescontado"),c2.getString("AuxiliarBruto"),c2.getString("AuxiliarLiquido"),c2.getString("AuxiliarDescontado"));

                    }
                } catch (JSONException e) {
                    Log.e("retorno catch", "" + e.getMessage());
                    e.printStackTrace();
                }

            }

            publishProgress(item);

            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Closes the loading dialog opened in onPreExecute once the background work ends,
            // whether or not data arrived.
            this.progress.cancel();
            try {
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Maps report fields onto the views. The Pacote row reads the TotalPacote fields, the
         * Comanda and Vale views read TotalComanda and TotalVale, and the Auxiliar, ValorVale and
         * ValorComanda fields are not displayed.
         */
        protected void onProgressUpdate(ComissoesTotalLV... item) {

            if (item[0] != null) {
                txtServicoBruto.setText(item[0].getSerBruto());
                txtServicoLiquido.setText(item[0].getSerLiq());
                txtServicoDescontado.setText(item[0].getSerDescontado());

                txtProdutoBruto.setText(item[0].getProdBruto());
                txtProdutoLiquido.setText(item[0].getProdLiq());
                txtProdutoDescontado.setText(item[0].getProdDescontado());

                txtPacoteBruto.setText(item[0].getTotalPacote());
                txtPacoteLiquido.setText(item[0].getTotalPacoteLiq());
                txtPacoteDescontado.setText(item[0].getTotalPacoteDescontado());

                txtComandaBruto.setText(item[0].getTotalComanda());
                txtValeBruto.setText(item[0].getTotalVale());
                txtSaldoBruto.setText(item[0].getSaldoBruto());

                txtSaldoLiquido.setText(item[0].getSaldoLiq());
                txtSaldoDescontado.setText(item[0].getSaldoDescontado());

            }

        }
    }

}
