/*
 * Shows the items of one comanda, chosen by the "codigo" extra, in a pull-to-refresh list, and
 * lets the user open an item for editing or remove it with a typed reason. onCreate wires the
 * views and starts ProcessoBuscaItensComanda. That task calls the buscaComandaItens service on a
 * background thread, copies each JSON column into its own list and passes the lists to
 * createListView on the UI thread. Tapping a row reaches onClickListener through the adapter. From
 * there the user either starts a service or product edit screen or runs ProcessoRemoveComandaItem,
 * whose success calls onRefresh so the list is fetched again. comCodigo and IdUsuario are set in
 * onCreate and build the fetch URL on every reload.
 */
package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.ComandaItensAdapter;
import br.com.cyletra.appbarber.domain.ComandaItensLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the list's refresh listener and, through createListView, the adapter's
 * click listener, so pull-to-refresh and row taps both come back here.
 */
public class ComandaItens extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnClickListenerHack {

    /**
     * Points at this activity; the inner tasks, anonymous dialog listeners and the adapter use it
     * for dialogs, toasts and inflation.
     */
    private Context context;
    private Activity activity;
    private Funcoes funcoes;
    /**
     * Read once in onCreate from the preference stored under "id" and appended as the id parameter
     * of each fetch request.
     */
    private String IdUsuario;
    /**
     * comCodigo selects which comanda is fetched and is forwarded to NovoItemComanda; cartaoCodigo
     * only feeds the toolbar subtitle.
     */
    private String comCodigo, cartaoCodigo;
    private String msgRetorno = "";
    private SuperRecyclerView mRecyclerView;
    private ComandaItensAdapter adapter;
    /**
     * Rebuilt from scratch on each fetch and handed to a new adapter, so the position passed to
     * onClickListener indexes into the latest list.
     */
    private List<ComandaItensLV> mList;
    private TextView toolbar_title;
    private FloatingActionButton fab;
    private ImageView imgSeta;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comanda_itens);
        this.context = this;
        this.activity = this;
        this.funcoes = new Funcoes(context, this);
        this.IdUsuario = funcoes.RecuperaPreferencias("id");

        // codigo and cartao are supplied by the screen that launches this activity.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.comCodigo = extras.getString("codigo");
            this.cartaoCodigo = extras.getString("cartao");
        }

        Toolbar myToolbar = findViewById(R.id.tbComandaItens);
        Toolbar myBottomToolbar = findViewById(R.id.tbComandaItensBottom);
        toolbar_title = (TextView)findViewById(com.startapp.appbarber.R.id.toolbar_title);
        // Placeholder total shown until the first fetch replaces it in createListView.
        toolbar_title.setText(getString(R.string.total) + ": " + getString(R.string.txtDinheiro) + "0,00");
        fab = findViewById(R.id.fabNovoProdutoServico);
        imgSeta = findViewById(R.id.imgSetaDown);

        setSupportActionBar(myToolbar);
        setTitle(getString(R.string.comanda_numero) + " " + comCodigo);
        // An empty card code selects the no-card subtitle; otherwise, for card "12", the subtitle
        // is the card label followed by N° 12.
        String cartao = cartaoCodigo.equals("") ? getString(R.string.sem_cartao_associado): getString(R.string.cartao) + " N° " + cartaoCodigo;
        getSupportActionBar().setSubtitle(cartao);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On API 19 and later the toolbar gets top padding equal to the status bar height reported
        // by funcoes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myToolbar.setPadding(0, funcoes.getStatusBarHeight(), 0, 0);
        }

        mRecyclerView          = (SuperRecyclerView)findViewById(R.id.rv_comandaItens);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);


        CircleProgressBar circleProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        int[] colors = new int[]{
                Color.parseColor("#eb088d"),
                Color.parseColor("#C2185B"),
                Color.parseColor("#ff0000")
        };
        // The loading spinner cycles through these three colors.
        circleProgressBar.setColorSchemeColors(colors);

        // Pull-to-refresh calls onRefresh, which starts a new fetch task.
        mRecyclerView.setRefreshListener(this);
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);

        // Opens NovoItemComanda for the current comanda; the added item appears because onResume
        // fetches again when this activity comes back to the foreground.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent it = new Intent();
                it.setClass(ComandaItens.this, NovoItemComanda.class);
                it.putExtra("comCodigo", comCodigo);
                startActivity(it);
            }
        });

        // Initial fetch. The task reads comCodigo and IdUsuario from the fields, so no argument is
        // passed; onResume, which follows onCreate, starts another fetch as well.
        new ProcessoBuscaItensComanda(context).execute();
    }

    @Override
    public void onRefresh() {
        // The IdUsuario argument has no effect, because doInBackground reads the field, not
        // params.
        new ProcessoBuscaItensComanda(context).execute(IdUsuario);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and each time the user returns from an add or edit screen, so
        // changes made there are shown.
        new ProcessoBuscaItensComanda(context).execute(IdUsuario);
    }

    @Override
    public void onClickListener(View view, int position) {

        // The item is looked up by adapter position in the adapter built by the latest
        // createListView.
        ComandaItensAdapter adapter = (ComandaItensAdapter) mRecyclerView.getAdapter();
        ComandaItensLV comandaItens = adapter.getItem(position);

        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.txt_selecione_opcao))
                .setItems(R.array.itensComandaItens, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In the chooser, index 0 edits the item, index 1 starts its removal, and
                        // any other index just closes the dialog.
                        if (which == 0) {
                            // An empty product description marks the row as a service; services
                            // and products open different edit screens with different extras.
                            if (comandaItens.getProduto().equals("")) {
                                // A service whose online-payment flag is "1" cannot be edited;
                                // only a toast is shown.
                                if (comandaItens.getPagonline().equals("1")) {
                                    Toast.makeText(context, R.string.pago_online_msg, Toast.LENGTH_LONG).show();
                                } else {
                                    Intent it = new Intent();
                                    it.setClass(ComandaItens.this, AlteraServicoComanda.class);
                                    Log.e("valorUnit", comandaItens.getValorUnit());
                                    Log.e("valorTotal", comandaItens.getValorItem());
                                    it.putExtra("citCodigo", comandaItens.getCodigoItem());
                                    it.putExtra("valorTotal", comandaItens.getValorItem());
                                    it.putExtra("valorUnit", comandaItens.getValorUnit());
                                    it.putExtra("qtd", comandaItens.getQuantidade());
                                    it.putExtra("descricao", comandaItens.getServico());
                                    it.putExtra("cortesia", comandaItens.getCortesia());
                                    it.putExtra("pagonline", comandaItens.getPagonline());
                                    it.putExtra("serCodigo", comandaItens.getProSerCodigo());
                                    startActivity(it);
                                }
                            } else {
                                // Products also pass the venda value as paraUso and the catalog
                                // product value, which the service screen does not receive.
                                Intent it = new Intent();
                                it.setClass(ComandaItens.this, AlteraProdutoComanda.class);
                                it.putExtra("citCodigo", comandaItens.getCodigoItem());
                                it.putExtra("valorTotal", comandaItens.getValorItem());
                                it.putExtra("valorUnit", comandaItens.getValorUnit());
                                it.putExtra("qtd", comandaItens.getQuantidade());
                                it.putExtra("paraUso", comandaItens.getVenda());
                                it.putExtra("descricao", comandaItens.getProduto());
                                it.putExtra("proCodigo",comandaItens.getProSerCodigo());
                                it.putExtra("cortesia", comandaItens.getCortesia());
                                it.putExtra("pagonline", comandaItens.getPagonline());
                                it.putExtra("valor", comandaItens.getProValor());
                                startActivity(it);
                            }
                        } else if (which == 1) {

                            // The inflated view holds the reason field and the confirmation text;
                            // it is used only when the check below lets the removal continue.
                            View deleteView = View.inflate(context, R.layout.view_cancela_comanda_item, null);
                            final EditText edtMotivoComanda  = (EditText)deleteView.findViewById(R.id.edtMotivoComandaItem);
                            TextView txtCancelaComanda = (TextView)deleteView.findViewById(R.id.txtCancelaComandaItem);

                            // Same rule as editing: a service paid online cannot be removed, so
                            // the error toast is shown instead of the confirmation dialog.
                            if(comandaItens.getProduto().equals("") && comandaItens.getPagonline().equals("1")){
                                Toasty.error(context, getResources().getString(R.string.pago_online_msg), Toasty.LENGTH_LONG).show();
                            }else {
                                if (comandaItens.getProduto().equals("")) {
                                    // Both branches fill the same string resource, with the
                                    // service description here and the product description below.
                                    txtCancelaComanda.setText(getString(R.string.excluir_servico, comandaItens.getServico()));
                                } else {
                                    txtCancelaComanda.setText(getString(R.string.excluir_servico, comandaItens.getProduto()));
                                }

                                new AlertDialog.Builder(context)
                                        .setTitle(getString(R.string.confirmar_exclusao))
                                        .setView(deleteView)
                                        .setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // A reason is required. With an empty field only an
                                                // error toast appears, and because a dialog button
                                                // closes the AlertDialog, the user must start the
                                                // removal again.
                                                if (edtMotivoComanda.getText().toString().equals("")) {
                                                    Toasty.error(context, getString(R.string.informe_motivo), Toasty.LENGTH_LONG).show();
                                                } else
                                                    new ProcessoRemoveComandaItem(context).execute(comandaItens.getCodigoItem(), edtMotivoComanda.getText().toString());
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.btn_nao), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }

                        } else {
                            dialog.cancel();
                        }
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the removal request for one item. execute expects the item code and the typed reason,
     * in that order, and a success triggers a reload of the list.
     */
    public class ProcessoRemoveComandaItem extends AsyncTask<String, String , Boolean> {

        private Context context;
        private MaterialDialog progress;
        private Funcoes funcoes;

        public ProcessoRemoveComandaItem(Context c) {
            this.context = c;
            this.funcoes = new Funcoes(c);
        }

        @Override
        protected void onPreExecute() {

            // A loading dialog from UtilKt.showAlertLoading stays up while the request runs and is
            // cancelled in onPostExecute.
            progress = UtilKt.showAlertLoading(
                    context,
                    getString(R.string.txt_aguarde),
                    getString(R.string.excluindo_item),
                    null, null, false, null, null);

            progress.show();

        }
        @Override
        protected Boolean doInBackground(String... params) {

            // params[0] is the item code and params[1] the reason. The reason is percent-encoded,
            // spaces as %20, so it stays inside the query string.
            String url = Utils.HOST_URL_SSL + "/Service.php" +  "?metodo=removeComandaItens" +
                    "&citcodigo="+params[0] +
                    "&motivo="+ Uri.encode(params[1]) +
                    "&id="+funcoes.RecuperaPreferencias("id");
            Log.e("Url Remove ComandaItem" , url);
            // A null result from getJSONFromUrl is handled like a parse failure: erro becomes "1"
            // with the generic failure message.
            JSONObject json = new JSONParser().getJSONFromUrl(url);
            String erro = null;
            String resultado = null;

            if(json!=null){
                try {
                    JSONArray jsonArray = json.getJSONArray("result");
                    // If the result array holds several objects, only the last one's erro and
                    // resultado survive the loop; an empty array leaves both null.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        erro = object.getString("erro");
                        resultado = object.getString("resultado");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    resultado = getString(R.string.falha_excluir_item);
                    erro = "1";
                }
            }else{
                resultado = getString(R.string.falha_excluir_item);
                erro = "1";
            }
            // The outcome goes through publishProgress so the toast and the reload run on the UI
            // thread; the Boolean returned is always true, and onPostExecute only closes the
            // dialog.
            publishProgress(erro,resultado);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean resultado) {

            progress.cancel();

            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only erro equal to "0" counts as success and reloads the list through onRefresh;
            // "1", null or any other value only shows resultado.
            if("0".equals(values[0])){
                try {
                    Toast.makeText(context,values[1], Toast.LENGTH_LONG).show();
                    onRefresh();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(context, values[1], Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches every item of comCodigo and publishes the columns as parallel lists. The progress
     * type is ArrayList<String>, so all 26 lists travel in a single publishProgress call.
     */
    public class ProcessoBuscaItensComanda extends AsyncTask<String, ArrayList<String> , Integer> {

        private Context context;

        public ProcessoBuscaItensComanda(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Integer doInBackground(String... params) {

            // comCodigo and IdUsuario are appended to the query as they are, without encoding.
            String url = Utils.HOST_URL_SSL + "/Service.php" +  "?metodo=buscaComandaItens" +
                    "&comcodigo="+ comCodigo +
                    "&id="+IdUsuario;
            Log.e("Url ComandaItens" , url);
            // One list per JSON column; index i in every list belongs to the same row, and this
            // order must hold through publishProgress and createListView.
            ArrayList<String> comCodigos = new ArrayList<>();
            ArrayList<String> citCodigos = new ArrayList<>();
            ArrayList<String> codigos = new ArrayList<>();
            ArrayList<String> datCadastros = new ArrayList<>();
            ArrayList<String> vlrTotais = new ArrayList<>();
            ArrayList<String> valores = new ArrayList<>();
            ArrayList<String> vlrUnitarios = new ArrayList<>();
            ArrayList<String> usuCadastros = new ArrayList<>();
            ArrayList<String> clientes = new ArrayList<>();
            ArrayList<String> descontos = new ArrayList<>();
            ArrayList<String> quantidades = new ArrayList<>();
            ArrayList<String> comissoesItens = new ArrayList<>();
            ArrayList<String> proDescricoes = new ArrayList<>();
            ArrayList<String> serDescricoes = new ArrayList<>();
            ArrayList<String> profissionais = new ArrayList<>();
            ArrayList<String> tipDescontos = new ArrayList<>();
            ArrayList<String> comissoesBase = new ArrayList<>();
            ArrayList<String> existePacotes = new ArrayList<>();
            ArrayList<String> pacDescricoes = new ArrayList<>();
            ArrayList<String> ppdCodigos = new ArrayList<>();
            ArrayList<String> comissoesPrincipais = new ArrayList<>();
            ArrayList<String> ageEncaixes = new ArrayList<>();
            ArrayList<String> vendas = new ArrayList<>();
            ArrayList<String> proValores = new ArrayList<>();
            ArrayList<String> cortesias = new ArrayList<>();
            ArrayList<String> pagosOnline = new ArrayList<>();

            // A null result skips parsing, so all lists stay empty and only msgRetorno is set.
            JSONObject json = new JSONParser().getJSONFromUrl(url);

            if (json!=null){
                try {

                    JSONArray jsonArray = json.getJSONArray("result");

                    // An empty result array leaves all lists empty, which createListView shows as
                    // an empty list with the bouncing arrow.
                    if(jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // getString throws JSONException when a key is missing, which jumps to
                            // the catch; the rows already collected are still published below.
                            comCodigos.add(object.getString("Com_Codigo"));
                            citCodigos.add(object.getString("CIt_Codigo"));
                            codigos.add(object.getString("Codigo"));
                            datCadastros.add(object.getString("CIt_Dat_Cadastro"));
                            vlrTotais.add(object.getString("Com_Vlr_Total"));
                            valores.add(object.getString("CIt_Valor"));
                            vlrUnitarios.add(object.getString("CIt_Vlr_Unitario"));
                            usuCadastros.add(object.getString("Usu_Cadastro"));
                            clientes.add(object.getString("Cliente"));
                            descontos.add(object.getString("CIt_Desconto"));
                            quantidades.add(object.getString("CIt_Quantidade"));
                            comissoesItens.add(object.getString("CIt_Comissao_Principal"));
                            proDescricoes.add(object.getString("Pro_Descricao"));
                            serDescricoes.add(object.getString("Ser_Descricao"));
                            profissionais.add(object.getString("Profissional"));
                            tipDescontos.add(object.getString("CIt_Tip_Desconto"));
                            comissoesBase.add(object.getString("ComissaoPrincipalBase"));
                            existePacotes.add(object.getString("ExistePacote"));
                            pacDescricoes.add(object.getString("Pac_Descricao"));
                            ppdCodigos.add(object.getString("PPD_Codigo"));
                            comissoesPrincipais.add(object.getString("ComissaoPrincipal"));
                            ageEncaixes.add(object.getString("Age_Encaixe"));
                            vendas.add(object.getString("CIt_Venda"));
                            proValores.add(object.getString("Pro_Valor"));
                            cortesias.add(object.getString("CIt_Cortesia"));
                            pagosOnline.add(object.getString("CIt_Pag_Online"));

                        }
                    }
                    else{
                        msgRetorno = getString(R.string.nao_ha_registros_atualmente);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    msgRetorno = getString(R.string.falha_consulta);
                }
            }else{
                msgRetorno = getString(R.string.falha_consulta);
            }
            // Lists are published even after a failure, so the screen is redrawn on every fetch.
            // The argument order here must match values[0] to values[25] in onProgressUpdate and
            // the parameter order of createListView.
            publishProgress(comCodigos, citCodigos, codigos, datCadastros, vlrTotais, valores, vlrUnitarios,
                    usuCadastros, clientes, descontos, quantidades, comissoesItens, proDescricoes,
                    serDescricoes, profissionais, tipDescontos, comissoesBase, existePacotes, pacDescricoes,
                    ppdCodigos, comissoesPrincipais, ageEncaixes, vendas, proValores, cortesias, pagosOnline);

            // The Integer returned is always 1, and onPostExecute does not inspect it.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {

            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<String> ... values) {
            // Runs on the UI thread, where createListView can touch views; each values index maps
            // to the list in the same position of the publishProgress call.
            createListView(values[0], values[1], values[2], values[3], values[4], values[5],
                    values[6], values[7], values[8], values[9], values[10], values[11], values[12],
                    values[13], values[14], values[15], values[16], values[17], values[18], values[19],
                    values[20], values[21], values[22], values[23], values[24], values[25]);
        }
    }

    /**
     * Rebuilds the row list, total and adapter from the parallel lists. comCodigos sets the row
     * count, so each other list must hold at least as many entries.
     */
    private void createListView(ArrayList<String> comCodigos,
                                ArrayList<String> citCodigos,
                                ArrayList<String> codigos,
                                ArrayList<String> datCadastros,
                                ArrayList<String> vlrTotais,
                                ArrayList<String> valores,
                                ArrayList<String> vlrUnitarios,
                                ArrayList<String> usuCadastros,
                                ArrayList<String> clientes,
                                ArrayList<String> descontos,
                                ArrayList<String> quantidades,
                                ArrayList<String> comissoesItens,
                                ArrayList<String> proDescricoes,
                                ArrayList<String> serDescricoes,
                                ArrayList<String> profissionais,
                                ArrayList<String> tipDescontos,
                                ArrayList<String> comissoesBase,
                                ArrayList<String> existePacotes,
                                ArrayList<String> pacDescricoes,
                                ArrayList<String> ppdCodigos,
                                ArrayList<String> comissoesPrincipais,
                                ArrayList<String> ageEncaixes,
                                ArrayList<String> vendas,
                                ArrayList<String> proValores,
                                ArrayList<String> cortesias,
                                ArrayList<String> pagosOnline) {
        mList = new ArrayList<>();
        // The title shows the last row's Com_Vlr_Total value; for rows with "30,00" and then
        // "45,00" it shows 45,00, and with no rows it stays "0,00".
        String vlTotal = "0,00";
        for (int i = 0; i < comCodigos.size(); i++) {
            ComandaItensLV li = new ComandaItensLV(comCodigos.get(i),
                                                citCodigos.get(i),
                                                codigos.get(i),
                                                datCadastros.get(i),
                                                vlrTotais.get(i),
                                                valores.get(i),
                                                vlrUnitarios.get(i),
                                                usuCadastros.get(i),
                                                 clientes.get(i),
                                                 descontos.get(i),
                                                 quantidades.get(i),
                                                 comissoesItens.get(i),
                                                 proDescricoes.get(i),
                                                 serDescricoes.get(i),
                                                 profissionais.get(i),
                                                 tipDescontos.get(i),
                                                 comissoesBase.get(i),
                                                 existePacotes.get(i),
                                                 pacDescricoes.get(i),
                                                 ppdCodigos.get(i),
                                                 comissoesPrincipais.get(i),
                                                 ageEncaixes.get(i),
                                                 vendas.get(i),
                                                 proValores.get(i),
                                                 cortesias.get(i),
                                                 pagosOnline.get(i));
            vlTotal = vlrTotais.get(i);
            mList.add(li);
        }

        toolbar_title.setText(getString(R.string.total) +": "+getString(R.string.txtDinheiro) +" "+ vlTotal);
        // The arrow is hidden when there are rows. With no rows it is shown and bounces for 3000
        // ms.
        if(comCodigos.size() > 0){
            imgSeta.setVisibility(View.GONE);
        }else{
            imgSeta.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Bounce)
                    .duration(3000)
                    .playOn(imgSeta);
        }

        // A fresh adapter is created on each fetch instead of updating the old one; registering
        // this activity as its listener routes row taps to onClickListener.
        adapter = new ComandaItensAdapter(context, mList);
        adapter.setRecyclerViewOnClickListenerHack(this);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mRecyclerView.setClickable(true);
    }

}
