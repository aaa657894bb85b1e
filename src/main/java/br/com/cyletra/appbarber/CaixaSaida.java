/*
 * Records a cash-out movement for the cash session passed in the launching intent as fcacodigo.
 * onCreate builds the form and starts ProcessoDespesa to load expense types. Picking a type whose
 * vale flag is "1" starts ProcessoProfissional, which fills the professional spinner and shows its
 * layout. The insert button checks the form, maps the chosen spinner labels back to codes through
 * listClasseDespesa and listClasseProfissionais, and asks for confirmation before
 * ProcessoInsereCaixaSaida posts to the web service. On success the activity returns RESULT_OK
 * with the new movement code and finishes.
 */
package br.com.cyletra.appbarber;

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

import br.com.cyletra.appbarber.domain.ValoresComboDespesas;
import br.com.cyletra.appbarber.domain.ValoresComboProfissional;
import br.com.cyletra.appbarber.masks.MoneyMask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.yinglan.keyboard.HideUtil;

import customfonts.MyButton;
import customfonts.MyCheckBox2;
import customfonts.MyEditText2;
import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaixaSaida extends AppCompatActivity {

    /**
     * Both fields point at this activity; context is what the helpers, dialogs and the three tasks
     * receive.
     */
    private Activity activity = this;
    private Context context = this;
    private MyEditText2 edtCaixaSaidaDescricao;
    private MyEditText2 edtCaixaSaidaValor;
    private MyCheckBox2 cbSangriaSaida;
    private MyCheckBox2 cbProxCaixaSaida;
    /**
     * Read from preferences under the key "id" and sent as the id parameter in every web service
     * call made here.
     */
    private String id;

    private Spinner selFormaPagamentoEntrada;

    /**
     * Taken from the intent extras; if the activity starts without extras it stays null.
     */
    private String fcacodigo;


    /**
     * Spinner labels for expense types. The list starts with two placeholder labels that have no
     * matching record, so a spinner position cannot be used as an index into listClasseDespesa;
     * lookups match by description text instead.
     */
    private ArrayList<String> despesas = new ArrayList<String>();
    private ArrayAdapter adpDespesa;
    /**
     * Full expense records parallel to the labels, holding each type's code (tdecodigo) and vale
     * flag.
     */
    private ArrayList<ValoresComboDespesas> listClasseDespesa = new ArrayList<ValoresComboDespesas>();
    private Spinner selTipoDespesaSaida;

    private RelativeLayout saida_profissional_layout;
    /**
     * Professional labels, led by one placeholder; listClasseProfissionais holds the matching
     * records, looked up by name.
     */
    private ArrayList<String> profissionais = new ArrayList<String>();
    private ArrayAdapter adpProfissionais;
    private ArrayList<ValoresComboProfissional> listClasseProfissionais = new ArrayList<ValoresComboProfissional>();
    private Spinner selProfissionaisVale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa_saida);
        Funcoes funcoes = new Funcoes(context);
        // Read before any task starts, because each request URL concatenates this value.
        id = funcoes.RecuperaPreferencias("id");
        HideUtil.init(this);
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, hence the check before reading
        // fcacodigo.
        if(null != bundle){
            fcacodigo = bundle.getString("fcacodigo");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.tbSaidaCaixa);
        setSupportActionBar(toolbar);
        setTitle("");
        // Failures are only logged, so the screen still opens without the up arrow if there is no
        // action bar.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception exp){
            exp.printStackTrace();
        }
        // Adds top padding equal to the status bar height so the toolbar content sits below the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0,funcoes.getStatusBarHeight(),0,0);
        }
        // Locale built from two string resources and handed to MoneyMask to format the value
        // field.
        final Locale locale = new Locale(getString(R.string.locale_1),getString(R.string.locale_2));
        saida_profissional_layout = (RelativeLayout) findViewById(R.id.saida_profissional_layout);
        TextView toolbar_title = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
        toolbar_title.setText(context.getString(R.string.menuSaida));
        IconicsImageView saida_valor_icon = (IconicsImageView) findViewById(R.id.saida_valor_icon);
        IconicsImageView descricao_icon = (IconicsImageView) findViewById(R.id.descricao_icon);
        IconicsImageView tpDespesa_icon = (IconicsImageView) findViewById(R.id.tpDespesa_icon);
        IconicsImageView profissional_vale_icon = (IconicsImageView) findViewById(R.id.profissional_vale_icon);
        saida_valor_icon.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_social_usd).sizeDp(24));
        descricao_icon.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_ios_pricetag).sizeDp(24));
        tpDespesa_icon.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_arrow_graph_down_right).sizeDp(24));
        profissional_vale_icon.setIcon(new IconicsDrawable(context).icon(Ionicons.Icon.ion_person).sizeDp(24));

        edtCaixaSaidaValor = (MyEditText2) findViewById(R.id.edtCaixaSaidaValor);
        edtCaixaSaidaDescricao = (MyEditText2) findViewById(R.id.edtCaixaSaidaDescricao);
        final MyButton btnInserirSaida = (MyButton) findViewById(R.id.btnInserirSaida);
        cbSangriaSaida = (MyCheckBox2) findViewById(R.id.cbSangriaSaida);
        MyTextView2 txtSangriaSaida = (MyTextView2) findViewById(R.id.txtSangriaSaida);
        // Tapping the label toggles its checkbox, so the text works as a larger touch target.
        txtSangriaSaida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbSangriaSaida.toggle();
            }
        });
        cbProxCaixaSaida = (MyCheckBox2) findViewById(R.id.cbProxCaixaSaida);
        MyTextView2 txtProxCaixaSaida = (MyTextView2) findViewById(R.id.txtProxCaixaSaida);
        txtProxCaixaSaida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbProxCaixaSaida.toggle();
            }
        });

        selTipoDespesaSaida = (Spinner) findViewById(R.id.selTipoDespesaSaida);

        // The adapter keeps a reference to this same list object, so ProcessoDespesa later
        // refreshes the spinner by clearing and refilling the list and calling
        // notifyDataSetChanged, not by swapping adapters.
        despesas.add(getString(R.string.informe_despesa));
        despesas.add(getString(R.string.nenhuma));
        adpDespesa = new ArrayAdapter<String>(context,R.layout.row_spn_mt2,despesas);
        adpDespesa.setDropDownViewResource(R.layout.row_spn_mt2_dropdown);
        selTipoDespesaSaida.setAdapter(adpDespesa);



        selProfissionaisVale = (Spinner) findViewById(R.id.selProfissionalVale);

        // Starts with only the placeholder; real names arrive when ProcessoProfissional runs.
        profissionais.add(getString(R.string.selecione_profissional));
        adpProfissionais = new ArrayAdapter<String>(context,R.layout.row_spn_mt2,profissionais);
        adpProfissionais.setDropDownViewResource(R.layout.row_spn_mt2_dropdown);
        selProfissionaisVale.setAdapter(adpProfissionais);





        // The mask reformats the text as the user types, so the field holds formatted currency,
        // which the submit handler strips before sending.
        MoneyMask m = new MoneyMask(edtCaixaSaidaValor,locale);
        edtCaixaSaidaValor.addTextChangedListener(m);

        btnInserirSaida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expense spinner always has at least its placeholder entries, so a selection
                // exists here.
                final String despesa = selTipoDespesaSaida.getSelectedItem().toString();
                // Checks run in order, description then value; only the first missing field
                // produces an error toast.
                if(edtCaixaSaidaDescricao.getText().toString().equals("")){
                    Toasty.error(context,getString(R.string.informe_descricao),3000).show();
                }else if(edtCaixaSaidaValor.getText().toString().equals("")){
                    Toasty.error(context,getString(R.string.informe_valor),3000).show();
                }else{
                    // Checkbox states are sent as "1" or "0".
                    final String sangria = (cbSangriaSaida.isChecked() ? "1":"0");
                    final String proximocaixa = (cbProxCaixaSaida.isChecked() ? "1":"0");
                    // Removes the currency text from the string resource and turns the decimal
                    // comma into a dot; for example, that text followed by "12,50" becomes
                    // "12.50".
                    final String valor = edtCaixaSaidaValor.getText().toString().replace(getString(R.string.txtDinheiro), "").replace(",", ".");
                    // Encoded so the description is sent as a single query parameter
                    final String descricao = Uri.encode(edtCaixaSaidaDescricao.getText().toString());
                    // Defaults that go out empty when the chosen label is a placeholder, since no
                    // record's description matches a placeholder.
                    String tdecodigo = "";
                    String pescodigo = "";
                    String tdevale = "";
                    // The loop does not stop at a match, so if two records share a description,
                    // the codes come from the last one.
                    for(int i=0; i<listClasseDespesa.size(); i++){
                        Log.e("Despesa","despesa:"+despesa+" | "+listClasseDespesa.get(i).getDescricao());
                        if(listClasseDespesa.get(i).getDescricao().equals(despesa)){
                            tdecodigo = listClasseDespesa.get(i).getTdecodigo();
                            tdevale = listClasseDespesa.get(i).getTdevale();
                            // Only vale-type expenses need a professional; for other types
                            // pescodigo stays empty.
                            if(tdevale.equals("1")){
                                String profissional = getString(R.string.selecione_profissional);
                                // If reading the selection throws, profissional keeps the
                                // placeholder text and pescodigo ends up empty.
                                try{
                                    profissional = selProfissionaisVale.getSelectedItem().toString();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                if(profissional.equals(getString(R.string.selecione_profissional))){
                                    pescodigo = "";
                                }else{
                                    // Matches on display name; with duplicate names the last
                                    // matching record's code wins.
                                    for(int p=0; p<listClasseProfissionais.size(); p++){
                                        if(listClasseProfissionais.get(p).getNome().equals(profissional)){
                                            pescodigo = listClasseProfissionais.get(p).getCodigo();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The confirmation summary shows the formatted value and the raw description,
                    // not the converted or encoded strings that are sent.
                    String mensagem = "";
                    mensagem += context.getString(R.string.valor_total)+": "+edtCaixaSaidaValor.getText().toString();
                    mensagem += "\n"+context.getString(R.string.descricao)+": "+edtCaixaSaidaDescricao.getText().toString();
                    mensagem += "\n"+context.getString(R.string.despesa)+": "+selTipoDespesaSaida.getSelectedItem().toString();
                    // The professional line appears only for vale-type expenses, matching when
                    // pescodigo was resolved.
                    if(tdevale.equals("1")){
                        mensagem+="\n"+getString(R.string.profissional_resumo)+" "+selProfissionaisVale.getSelectedItem().toString();
                    }
                    if(cbSangriaSaida.isChecked()){
                        mensagem+="\n"+context.getString(R.string.sangria)+": "+getString(R.string.btn_sim);
                    }
                    if(cbProxCaixaSaida.isChecked()){
                        mensagem+="\n"+context.getString(R.string.proximo_caixa)+": "+getString(R.string.btn_sim);
                    }

                    // Final copies are needed because the lambdas below capture them and the loop
                    // variables were reassigned.
                    final String finalTdecodigo = tdecodigo;
                    final String finalPescodigo = pescodigo;
                    // Yes/no dialog: the first callback starts the insertion and the second only
                    // closes the dialog, so nothing is sent unless the user confirms.
                    UtilKt.showAlertYesNo(
                            context,
                            context.getString(R.string.btn_confirmar),
                            mensagem,
                            context.getString(R.string.btn_sim),
                            context.getString(R.string.btn_nao),
                            false,
                            o -> {
                                // Argument order sets the indexes read in doInBackground: 0 valor,
                                // 1 descricao, 2 tdecodigo, 3 pescodigo, 4 sangria, 5
                                // proximocaixa.
                                new ProcessoInsereCaixaSaida(context).execute(valor, descricao, finalTdecodigo, finalPescodigo, sangria, proximocaixa);
                                o.dismiss();
                                return null;
                            },
                            o -> {
                                o.dismiss();
                                return null;
                            }
                    ).show();

                }
            }
        });

        // Runs once at creation; until it finishes, the expense spinner shows only the two
        // placeholders and has no selection listener.
        new ProcessoDespesa(context).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the field of the same name within this method.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the movement to the web service. The loading dialog opens in onPreExecute, the outcome
     * reaches the UI thread through publishProgress as {erro, message, code}, and onPostExecute
     * only closes the dialog.
     */
    public class ProcessoInsereCaixaSaida extends AsyncTask<String, String, Integer> {

        private MaterialDialog progress;
        private Context context;

        public ProcessoInsereCaixaSaida(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progress = UtilKt.showAlertLoading(
                    context,
                    getString(R.string.txt_aguarde),
                    getString(R.string.inserindo_movimentacao),
                    null,
                    null,
                    false,
            null,
                    null
            );
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Always returned as 1; onPostExecute ignores the value.
            int resultado = 1;

            String url = "";
            // Starts as "1" so that every path without a parsed server answer is reported as an
            // error.
            String erro = "1";
            String resultadoWs = "";
            String codigo = "";

            /*Monta a url do Webservice*/
            url = Utils.HOST_URL_SSL + "/Service.php?";
            // entrada is fixed to 0 on this screen, and tpacodigo, tbacodigo and trecodigo are
            // sent empty.
            url += "metodo=insereFinanceiroCaixaMovimentacao";
            url += "&id=" + id;
            url += "&fcacodigo=" + fcacodigo;
            // Only the description was URI-encoded before reaching the task; the other values are
            // appended as they are.
            url += "&descricao=" + strings[1];
            url += "&entrada=" + 0;
            url += "&valor=" + strings[0];
            url += "&tpacodigo=";
            url += "&tbacodigo=";
            url += "&tdecodigo=" + strings[2];
            url += "&trecodigo=";
            // Indexes 3, 5 and 4 here match the execute call's order of pescodigo, proximocaixa
            // and sangria.
            url += "&pescodigoprofissional=" + strings[3];
            url += "&proximocaixa=" + strings[5];
            url += "&sangria=" + strings[4];

            Log.e("insereSaidaCaixa", url);

            /*Faz a conexao com as URLs do WebService*/
            JSONParser jParser = new JSONParser();
            // A null result means no usable response and is handled below as a connection failure.
            JSONObject json = jParser.getJSONFromUrl(url);

            /*Executa a funcao de acordo com a resposta*/
            if(json != null){
                try {

                    // If the array has several elements, the values from the last one are kept.
                    JSONArray jsonArray = json.getJSONArray("result");
                    if(jsonArray.length() > 0){
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject obj=jsonArray.getJSONObject(i);
                            erro = obj.getString("erro");
                            resultadoWs = obj.getString("resultado");
                            codigo = obj.getString("fcmcodigo");
                        }
                    }else{
                        // An empty array keeps erro at "1" and reports the connection-failure
                        // message.
                        resultadoWs = getString(R.string.falha_conexao);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reset in case an earlier element had already set erro before parsing failed.
                    erro = "1";
                    resultadoWs = getString(R.string.falha_conexao);
                }
            }else{
                resultadoWs = getString(R.string.falha_conexao);
            }

            // onProgressUpdate reads the values by position: 0 the error flag, 1 the message to
            // show, 2 the new movement code.
            String[] mProgress = {erro,resultadoWs,codigo};
            publishProgress(mProgress);



            return resultado;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // The dialog may already be closed by onProgressUpdate on success, hence the isShowing
            // check; any error while closing is only logged.
            try{
                if(progress.isShowing()){
                    progress.dismiss();
                }
            }catch(Throwable e){
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only "0" counts as success. The caller then receives RESULT_OK with erro "0" and
            // codigo set to the server's fcmcodigo. Any other value shows the message and keeps
            // the form open for another try.
            if(values[0].equals("0")){
                Toasty.success(context,values[1],2000).show();
                if(progress.isShowing()){
                    progress.dismiss();
                }
                Intent it = new Intent();
                it.putExtra("erro","0");
                it.putExtra("codigo",values[2]);
                setResult(Activity.RESULT_OK, it);
                finish();

            }else{
                Toasty.error(context,values[1],2000).show();
            }

        }
    }



    /**
     * Fetches expense types, then on the UI thread replaces the spinner's contents and attaches
     * the selection listener that decides whether the professional field is needed.
     */
    public class ProcessoDespesa extends AsyncTask<String, String, Boolean> {

        private Context context;
        /**
         * Both stay null unless parsing fully succeeds, so onProgressUpdate can tell a failed
         * fetch apart and leave the current lists untouched.
         */
        private ArrayList<String> novasDespesas = null;
        private ArrayList<ValoresComboDespesas> novaListaDespesa = null;

        public ProcessoDespesa(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... url) {



            String urlConn = "";
            /*Monta a url do Webservice*/
            urlConn = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaDespesa&id="+id;

            /*Faz a conexao com as URLs do WebService*/
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(urlConn);

            /*Executa a funcao de acordo com a resposta*/
            if(json != null){
                try {

                    JSONArray jsonArray = json.getJSONArray("result");

                    // Rebuilt with the same two placeholders as in onCreate, so positions 0 and 1
                    // keep their meaning after the refresh.
                    ArrayList<ValoresComboDespesas> listaClasse = new ArrayList<ValoresComboDespesas>();
                    ArrayList<String> listaDespesas = new ArrayList<String>();
                    listaDespesas.add(getString(R.string.informe_despesa));
                    listaDespesas.add(getString(R.string.nenhuma));

                    for(int i=0; i<jsonArray.length(); i++){
                        ValoresComboDespesas classVal;
                        JSONObject obj=jsonArray.getJSONObject(i);

                        // The record is built from the server fields Pes_Codigo, TDe_Codigo,
                        // TDe_Descricao, TDe_Vale and Vale, in that order.
                        classVal = new ValoresComboDespesas(obj.getString("Pes_Codigo"),obj.getString("TDe_Codigo"),obj.getString("TDe_Descricao"),obj.getString("TDe_Vale"),obj.getString("Vale"));

                        listaDespesas.add(obj.getString("TDe_Descricao"));
                        listaClasse.add(classVal);

                    }
                    novasDespesas = listaDespesas;
                    novaListaDespesa = listaClasse;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Publishes no values; onProgressUpdate reads the parsed lists from the task's fields
            // instead.
            publishProgress();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Contents are replaced in place because both adpDespesa and the submit handler hold
            // these same list objects.
            if(novasDespesas != null){
                listClasseDespesa.clear();
                listClasseDespesa.addAll(novaListaDespesa);
                despesas.clear();
                despesas.addAll(novasDespesas);
            }
            // Both onCreate and a successful fetch leave the two placeholders in the list, so the
            // listener is attached whenever this runs.
            if(despesas.size() > 0){
                adpDespesa.notifyDataSetChanged();
                selTipoDespesaSaida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            String cmbitem = adapterView.getAdapter().getItem(i).toString();
                            // The first placeholder is ignored. The "none" label has no record
                            // either, so choosing it changes nothing, including the professional
                            // layout's visibility.
                            if(!cmbitem.equals(getString(R.string.informe_despesa))){

                                for(int j=0; j<listClasseDespesa.size(); j++){
                                    if(listClasseDespesa.get(j).getDescricao().equals(adapterView.getAdapter().getItem(i).toString())){
                                        if(listClasseDespesa.get(j).getTdevale().equals("1")){
                                            // A fresh professional fetch starts every time a
                                            // vale-type expense is selected.
                                            new ProcessoProfissional(context).execute();
                                        }else{
                                            saida_profissional_layout.setVisibility(View.GONE);
                                        }
                                        // Setting j to the size ends the loop after the first
                                        // matching record.
                                        j=listClasseDespesa.size();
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



        /**
         * Fetches professionals for vale expenses and, on the UI thread, refreshes the shared
         * professional lists and shows the professional layout.
         */
        public class ProcessoProfissional extends AsyncTask<String, String, Boolean> {

        private Context context;
        private ArrayList<String> novosProfissionais = null;
        private ArrayList<ValoresComboProfissional> novaListaProfissionais = null;

        public ProcessoProfissional(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... url) {


            String urlConn = "";
            /*Monta a url do Webservice*/
            urlConn = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaProfissionais&id="+id;
            Log.e("buscaProfissionais",urlConn);
            /*Faz a conexao com as URLs do WebService*/
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(urlConn);

            /*Executa a funcao de acordo com a resposta*/
            if(json != null){
                try {

                    // This response uses the array key "profissionais", unlike the "result" key
                    // the other two calls read.
                    JSONArray jsonArray = json.getJSONArray("profissionais");
                    ArrayList<String> listaNomes = new ArrayList<String>();
                    // The placeholder goes first, so an empty server array leaves only the
                    // placeholder to choose.
                    listaNomes.add(context.getString(R.string.selecione_profissional));
                    ArrayList<ValoresComboProfissional> listaClasse = new ArrayList<ValoresComboProfissional>();
                    for(int i=0; i<jsonArray.length(); i++){
                        ValoresComboProfissional classVal = new ValoresComboProfissional();
                        JSONObject obj=jsonArray.getJSONObject(i);
                        classVal.setCodigo(obj.getString("Pes_Codigo"));
                        classVal.setNome(obj.getString("Pes_Nome"));
                        classVal.setFoto(obj.getString("PAF_Imagem"));
                        classVal.setTempopadrao("");

                        listaNomes.add(obj.getString("Pes_Nome"));
                        listaClasse.add(classVal);

                    }
                    novosProfissionais = listaNomes;
                    novaListaProfissionais = listaClasse;

                } catch (JSONException e) {
                    Log.e("cathcprof",""+e.getMessage());
                    e.printStackTrace();
                }
            }
            publishProgress();
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if(novosProfissionais != null){
                profissionais.clear();
                profissionais.addAll(novosProfissionais);
                listClasseProfissionais.clear();
                listClasseProfissionais.addAll(novaListaProfissionais);
            }
            // The adapter is bound to the profissionais list itself, so this notification is
            // enough to redraw the spinner.
            adpProfissionais.notifyDataSetChanged();
            // The list always holds at least the placeholder, from onCreate or from the fetch, so
            // the layout becomes visible each time this runs.
            if(profissionais.size() > 0){
                saida_profissional_layout.setVisibility(View.VISIBLE);
            }else{
                saida_profissional_layout.setVisibility(View.GONE);
            }
        }
    }
}
