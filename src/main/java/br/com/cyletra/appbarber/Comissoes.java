/*
 * An Android screen that lists a user's commissions for a chosen date range and shows a total.
 * onCreate reads stored values and sets the range to the last seven days up to today. It wires two
 * date pickers that limit each other and runs a first search. buscaComissoes starts
 * ProcessoComissoes, which fetches JSON in the background, splits each row into seven parallel
 * string lists and passes them to createListView on the UI thread, where the adapter and total are
 * built. When the stored "gestor" value is "1", ProcessoProfissional also loads the professionals
 * into profissionais and profissionaisClasse and builds adpProf from them.
 */
package br.com.cyletra.appbarber;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.cyletra.appbarber.adapters.ComissoesAdapter;
import br.com.cyletra.appbarber.domain.ComissoesItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comissoes extends AppCompatActivity implements RecyclerViewOnClickListenerHack {

    /**
     * Holds the activity itself; it is passed to Funcoes, the adapter, the date dialogs and both
     * tasks.
     */
    private Context context;
    private Funcoes funcoes;

    private SuperRecyclerView listViewV;
    private ProgressLinearLayout progressActivity;
    private Drawable emptyDrawable, errorDrawable;
    private View.OnClickListener errorClickListener;

    private ComissoesAdapter comissoesAdapter;
    private ArrayList<ComissoesItemLV> itensV;
    /**
     * id and profCodigo are read once in onCreate and sent with every commission request; isGestor
     * is assigned in onCreate and read again when the options menu is built.
     */
    private String id, profCodigo, nomeProfissional, isGestor;
    private DatePickerDialog datePickerDialogStart, datePickerDialogEnd;
    /**
     * Both calendars start at the current moment; onCreate moves startTime back seven days. The
     * request reads the spinner text, not these calendars, so the two must be kept in step, as the
     * date listeners do.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();
    private boolean isFirstClick = true;
    private MaterialSpinner edtDataIni, edtDataFim;
    private ArrayAdapter<String> adpProf;
    /**
     * profissionais holds the nicknames the adapter shows, and profissionaisClasse holds the id
     * and name pair for the entry at the same index.
     */
    private ArrayList<String> profissionais = new ArrayList<String>();
    private ArrayList<ValoresComboProfissional> profissionaisClasse= new ArrayList<ValoresComboProfissional>();

    private TextView totalValorComissao, txtNomeProfissional;
    private Button btnPesquisarComissoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comissoes);

        context = this;
        funcoes = new Funcoes(context,this);

        // Values read under the keys "id" and "pescodigo" become the id and professional code
        // query parameters of every commission search.
        id = funcoes.RecuperaPreferencias("id");
        profCodigo = funcoes.RecuperaPreferencias("pescodigo");

        Toolbar toolbar = (Toolbar)findViewById(R.id.tbComissoes);
        setSupportActionBar(toolbar);
        setTitle("");
        funcoes.CriaNavigationDrawer(this, toolbar);

        nomeProfissional = funcoes.RecuperaPreferencias("usunome");

        TextView mtitle = (TextView)findViewById(com.startapp.appbarber.R.id.toolbar_title);
        mtitle.setText(getResources().getString(R.string.menuComissoes));

        listViewV = (SuperRecyclerView)findViewById(R.id.comissoesList);
        progressActivity = (ProgressLinearLayout) findViewById(R.id.progressActivity);

        //totais
        totalValorComissao = (TextView)findViewById(R.id.toolbar_total_valor);

        txtNomeProfissional = (TextView)findViewById(R.id.txtNomeProfissional);
        btnPesquisarComissoes = (Button)findViewById(R.id.btnPesquisarComissoes);
        txtNomeProfissional.setText(nomeProfissional);

        // A vertical LinearLayoutManager stacks the commission rows one per line.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listViewV.setLayoutManager(llm);

        // Sets the default range. For example, if today is the 15th, the start becomes the 8th and
        // the end stays on the 15th.
        startTime.add(Calendar.DAY_OF_MONTH, -7);

        edtDataIni = (MaterialSpinner)findViewById(R.id.selDataIni);
        edtDataFim = (MaterialSpinner)findViewById(R.id.selDataFim);

        // A null key listener blocks typing, so the date text can only change through the picker
        // dialogs, always in dd/MM/yyyy form.
        edtDataIni.setKeyListener(null);
        edtDataIni.setText(new SimpleDateFormat("dd/MM/yyyy").format(startTime.getTime()));

        edtDataFim.setKeyListener(null);
        edtDataFim.setText(new SimpleDateFormat("dd/MM/yyyy").format(endTime.getTime()));

        // The start dialog opens on startTime's date. On a pick it updates the calendar and the
        // spinner text, closes the spinner and applies the date limits again.
        datePickerDialogStart = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                startTime.set(year, monthOfYear, dayOfMonth);
                edtDataIni.setText(new SimpleDateFormat("dd/MM/yyyy").format(startTime.getTime()));
                edtDataIni.collapse();
                // Both limits are set again after every pick, because moving one end of the range
                // changes what the other dialog may accept. The start date can't pass the end, and
                // the end can't come before the start.
                datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
                datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());
            }
        }, startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));

        datePickerDialogEnd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                endTime.set(year, monthOfYear, dayOfMonth);
                edtDataFim.setText(new SimpleDateFormat("dd/MM/yyyy").format(endTime.getTime()));
                edtDataFim.collapse();
                datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
                datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());
            }
        }, endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH));

        // Limits before any pick: the start can go no later than today, and the end no earlier
        // than seven days back.
        datePickerDialogStart.getDatePicker().setMaxDate(endTime.getTimeInMillis());
        datePickerDialogEnd.getDatePicker().setMinDate(startTime.getTimeInMillis());

        // Tapping either date spinner opens its own dialog, not a dropdown.
        edtDataIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialogStart.show();
            }
        });

        edtDataFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialogEnd.show();
            }
        });

        // The search button runs a new query with whatever dates the spinners show.
        btnPesquisarComissoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buscaComissoes();
            }
        });

        // Icons for the empty and no-connection states of progressActivity, tinted with the
        // primary color.
        emptyDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_account_balance).colorRes(R.color.primary_color);
        errorDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_wifi_lock).colorRes(R.color.primary_color);

        // The retry button in the no-connection state runs the same search again.
        errorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {buscaComissoes();}
        };

        // The first search runs right away with the default seven-day range, before the manager
        // check below.
        buscaComissoes();

        isGestor = funcoes.RecuperaPreferencias("gestor");
        // Only the exact string "1" shows the name label and loads the professionals list. Any
        // other value hides the label.
        if(isGestor.equals("1")){
            txtNomeProfissional.setVisibility(View.VISIBLE);
            ProcessoProfissional processoProfissional = new ProcessoProfissional(context);
            processoProfissional.execute();
        }else{
            txtNomeProfissional.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comissoes, menu);
        // The first item of menu_comissoes is shown only in the manager case. It relies on
        // isGestor having been set in onCreate.
        if(isGestor.equals("1")){
            menu.getItem(0).setVisible(true);
        }else{
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than icAltProf go to the default handling; icAltProf is consumed by
        // returning true.
        if (item.getItemId() != R.id.icAltProf) {
            return super.onOptionsItemSelected(item);
        }
        isGestor.equals("1");
        return true;
    }

    /**
     * When verificaConexao returns true, this starts a task with its arguments in the order id,
     * start, end, profCodigo. Otherwise it shows the no-connection state with a retry button and
     * fetches nothing.
     */
    private void buscaComissoes(){
        if(funcoes.verificaConexao()) {
            progressActivity.showContent();
            ProcessoComissoes processoComissoes = new ProcessoComissoes(context);
            // "%20" is a URL-encoded space, so the start becomes "dd/MM/yyyy 00:00" and the end
            // "dd/MM/yyyy 23:59". Every hour of both boundary days falls inside the range.
            processoComissoes.execute(id, edtDataIni.getText().toString() + "%2000:00", edtDataFim.getText().toString() + "%2023:59", profCodigo);
        }else{
            progressActivity.showError(errorDrawable, getString(R.string.sem_conexao),
                    getString(R.string.sem_conexao_msg),
                    getString(R.string.tentar_novamente),
                    errorClickListener);
        }
    }

    /**
     * The lists run in parallel, with index i in each list describing the same commission.
     * nomeList's size drives the loop, so the other lists must be at least as long. An empty
     * nomeList shows the empty state and hides the total.
     */
    private void createListView(ArrayList<String> nomeList, ArrayList<String> descricaoList,
                                ArrayList<String> valorList, ArrayList<String> comissaoPrincipalList,
                                ArrayList<String> porcentagemList, ArrayList<String> dataServicoList,
                                ArrayList<String> valorTotalList) {

        // A new list and adapter are made on each call, so rows from an earlier search are
        // replaced, not added to.
        itensV = new ArrayList<ComissoesItemLV>();

        if(nomeList.size() > 0) {
            if (!progressActivity.isContent()) {
                progressActivity.showContent();
            }

            for (int i = 0; i < nomeList.size(); i++) {
                // Fields this screen doesn't use are passed as empty strings; the positions follow
                // ComissoesItemLV's constructor.
                ComissoesItemLV e = new ComissoesItemLV(nomeList.get(i),
                        descricaoList.get(i), valorList.get(i), "", comissaoPrincipalList.get(i), "", porcentagemList.get(i), "", dataServicoList.get(i), "","","", valorTotalList.get(i), "", "");
                itensV.add(e);
            }

            comissoesAdapter = new ComissoesAdapter(Comissoes.this, itensV);
            comissoesAdapter.setRecyclerViewOnClickListenerHack(Comissoes.this);

            listViewV.setAdapter(comissoesAdapter);

            totalValorComissao.setVisibility(View.VISIBLE);
            // The total shown comes from the TotalPrincipal field of the first row only.
            totalValorComissao.setText(getString(R.string.total) + ": " + valorTotalList.get(0));
        }else{
            progressActivity.showEmpty(emptyDrawable,
                    getString(R.string.nenhuma_comissao),
                    getString(R.string.altere_periodo));
            totalValorComissao.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter reports item clicks here, and they do nothing.
     */
    @Override
    public void onClickListener(View view, int position) {}

    /**
     * The String parameters must come in buscaComissoes's order: id, start, end, professional
     * code. Progress values are the seven parallel lists, and the Integer result is never used.
     */
    public class ProcessoComissoes extends AsyncTask<String, ArrayList<String>, Integer> {
        private Context context;

        public ProcessoComissoes(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, switching the screen to its loading state.
            progressActivity.showLoading();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Slashes become dashes before the dates go into the query, so "dd/MM/yyyy%2000:00"
            // becomes "dd-MM-yyyy%2000:00". The query also carries the method name
            // relatorioAdministradorComissao and tipo=7.
            String urlComissoes = Utils.HOST_URL_SSL + "/Service.php?metodo=relatorioAdministradorComissao&tipo=7&dataini=" + strings[1].replace("/","-") + "&datafim=" + strings[2].replace("/","-") + "&pescodigoprofissional=" + strings[3] + "&id=" + strings[0];
            Log.e("url comissoes", urlComissoes);
            ArrayList<String> nomeLista = new ArrayList<String>();
            ArrayList<String> descricaoLista = new ArrayList<String>();
            ArrayList<String> valorLista = new ArrayList<String>();
            ArrayList<String> comissaoPrincipalLista = new ArrayList<String>();
            ArrayList<String> porcentagemLista = new ArrayList<String>();
            ArrayList<String> dataInicioLista = new ArrayList<String>();
            ArrayList<String> valorTotalLista = new ArrayList<String>();


            JSONParser jParser1 = new JSONParser();
            JSONObject json1 = jParser1.getJSONFromUrl(urlComissoes);

            // If no JSON comes back, nothing is published. onPostExecute then swaps loading for
            // content, and the list keeps whatever adapter it had before.
            if (json1 != null) {
                try {
                    // getJSONArray and each getString throw JSONException when a key is missing.
                    // The whole parse is then dropped, and rows already read are not published.
                    JSONArray responseArray = json1.getJSONArray("result");
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject Comissao = responseArray.getJSONObject(i);

                        nomeLista.add(Comissao.getString("Pes_Nome"));
                        descricaoLista.add(Comissao.getString("Descricao"));
                        valorLista.add(Comissao.getString("Valor"));
                        comissaoPrincipalLista.add(Comissao.getString("CIt_Comissao_Principal"));
                        porcentagemLista.add(Comissao.getString("Porcentagem"));
                        dataInicioLista.add(Comissao.getString("Data_Inicio"));
                        valorTotalLista.add(Comissao.getString("TotalPrincipal"));
                    }
                    // Sends the lists to onProgressUpdate on the UI thread, in the same order as
                    // createListView's parameters.
                    publishProgress(nomeLista, descricaoLista, valorLista, comissaoPrincipalLista, porcentagemLista, dataInicioLista, valorTotalLista);

                    try {
                        // Holds the background thread for 200 ms after publishing and before
                        // onPostExecute can run.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns 1 whatever happened above.
            return 1;
        }

        @Override
        protected void onPostExecute(final Integer i) {
            try{
                // Only a screen still in the loading state is switched to content. If
                // createListView already showed the empty state, isLoading is false and that state
                // remains.
                if (progressActivity.isLoading()) {
                    progressActivity.showContent();
                }
                this.finalize();
            }catch (Throwable t){
                t.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            // Unpacks the seven published lists by position into createListView.
            createListView(values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
        }
    }

    /**
     * Fetches the professionals for the stored id. It fills the two outer lists in the background,
     * then publishes with no values so the adapter is built on the UI thread.
     */
    public class ProcessoProfissional extends AsyncTask<String, String, Boolean> {
        private Context context;
        public ProcessoProfissional(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Reads the outer activity's id field, not the unused varargs.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id=" + id;
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);


            if (json != null) {
                try {
                    JSONArray jArray = json.getJSONArray("profissionais");

                    profissionais.add(getString(R.string.todos));
                    profissionais.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        ValoresComboProfissional valoresComboProfissional = new ValoresComboProfissional();
                        JSONObject e = jArray.getJSONObject(i);

                        // Each entry's Pes_Codigo and Pes_Apelido go into one pair, and the
                        // nickname also goes into profissionais. This keeps the two lists aligned
                        // by index.
                        valoresComboProfissional.setId(e.getString("Pes_Codigo"));
                        valoresComboProfissional.setNome(e.getString("Pes_Apelido"));

                        profissionais.add(e.getString("Pes_Apelido"));
                        profissionaisClasse.add(valoresComboProfissional);
                    }
                } catch (JSONException e) {
                    Log.e("retorno catch", e.getMessage() + "");
                    e.printStackTrace();
                }
            }
            // Runs even when the request returned nothing, so the adapter may be built over an
            // empty list.
            publishProgress();
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            //region ADAPTER SPINNER PROFISSIONAIS
            adpProf = new ArrayAdapter<String>(context,android.R.layout.simple_dropdown_item_1line,profissionais);{
                // The ArrayAdapter wraps the profissionais list directly, and its dropdown rows
                // use the same one-line layout as its closed view.
                adpProf.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            }
            //endregion
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {}
    }

    /**
     * Holds the id and nickname of one professional for the combo, plus a photo URL that this
     * screen never sets.
     */
    public class ValoresComboProfissional {
        private String nome;
        private String id;
        private String urlFoto;

        public String getId() {
            return id;
        }

        /**
         * The parameter named estCodigo is stored as the id, which the task fills from Pes_Codigo.
         */
        public void setId(String estCodigo) {
            this.id = estCodigo;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getUrlFoto() {
            return urlFoto;
        }

        public void setUrlFoto(String urlFoto) {
            this.urlFoto = urlFoto;
        }
    }
}
