/*
 * Shows the signed-in user's clients in a refreshable list with search, create and edit. onCreate
 * reads the stored user id, sets up the toolbar, drawer and list, and starts
 * ProcessoBuscaClientes. That task downloads the client records as JSON, splits each one into
 * thirteen parallel string lists and publishes them to the UI thread. There createListView turns
 * them into ClientesLV rows under a new adapter. Pull to refresh, clearing the search box, and
 * most results from the new and edit screens run the fetch again. A delete result from the edit
 * screen instead removes just that row.
 */
package br.com.cyletra.appbarber;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.adapters.ClientesAdapter;
import br.com.cyletra.appbarber.domain.ClientesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerTransition;
import br.com.cyletra.appbarber.parcelables.ClienteItemParcelable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's pull-to-refresh listener and, through each new adapter, as the
 * row click listener that opens the edit screen.
 */
public class Cliente extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewOnClickListenerTransition {
    /**
     * Set to the activity itself in the constructor and used only from onCreate onward, once the
     * activity is attached, for Funcoes, the layout manager, the adapter and intents.
     */
    private Context context;
    /**
     * Read from preferences under "id" in onCreate and passed as the only argument to every fetch.
     */
    private String IdUsuario;
    private SuperRecyclerView mRecyclerView;
    /**
     * Stays null until the first fetch publishes. Search submit and onActivityResult use it inside
     * handlers that catch NullPointerException.
     */
    private ClientesAdapter adapter;
    /**
     * Assigned when the options menu is inflated. onQueryTextChange reads the current query from
     * it.
     */
    private SearchView searchView;
    /**
     * Request codes that onActivityResult uses to tell which screen returned, the new-client
     * screen or the edit screen.
     */
    private static int INTENT_NOVO_CLIENTE = 1000;
    private static int INTENT_ALTERA_CLIENTE = 1001;
    public Cliente(){

        // The bare activity reference is stored here. Nothing that needs an attached context runs
        // until onCreate.
        context  = this;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);

        // Built once per onCreate and used only to read the user id and to attach the navigation
        // drawer.
        Funcoes funcoes            =  new Funcoes(context,this);

        Toolbar toolbar = findViewById(R.id.tbClientes);
        setSupportActionBar(toolbar);

        // Blanks the action bar title so that only the toolbar's own TextView shows the heading.
        setTitle("");

        TextView txtTitulo = findViewById(com.startapp.appbarber.R.id.toolbar_title);
        txtTitulo.setText(getResources().getString(R.string.menuClientes));

        mRecyclerView                = (SuperRecyclerView)findViewById(R.id.rv_clientes);
        LinearLayoutManager manager  = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        CircleProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setColorSchemeColors(Color.parseColor("#eb088d"),
                Color.parseColor("#C2185B"), Color.RED);

        // Pulling down the list calls onRefresh, which reloads everything from the server.
        mRecyclerView.setRefreshListener(this);
        mRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light
                , android.R.color.holo_green_light
                , android.R.color.holo_red_light);


        // Must be read before the fetch at the end of onCreate, which sends this id.
        IdUsuario    = funcoes.RecuperaPreferencias("id");


        FloatingActionButton addCustomer = this.findViewById(R.id.fab);
        addCustomer.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(this, NovoCliente.class);
            // Tagged with INTENT_NOVO_CLIENTE so that onActivityResult reloads the list only when
            // the new-client screen returns RESULT_OK.
            startActivityForResult(intent,INTENT_NOVO_CLIENTE);
        });

        funcoes.CriaNavigationDrawer(this,toolbar);

        // Initial load. Until it publishes, the recycler view has no adapter.
        new ProcessoBuscaClientes().execute(IdUsuario);
    }

    @Override
    public void onRefresh() {

        // Each refresh starts a separate task. Each finished task replaces the adapter, so the
        // last one to publish decides what is shown.
        new ProcessoBuscaClientes().execute(IdUsuario);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cliente, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // Searchable info is attached only when the search service is available. The query
        // listener below is set either way.
        if (null!=searchManager ) {

            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        }

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        Log.e("onQueryTextSubmit",query);

                        String filterstring = query;
                        try {
                            // An empty submit reloads the full list from the server. Any other
                            // text is filtered locally against the current adapter's rows.
                            // Returning false leaves the SearchView's default submit handling in
                            // place.
                            if (filterstring.equals("")){
                                new ProcessoBuscaClientes().execute(IdUsuario);
                            }
                            else{
                                adapter.getFilter().filter(query);
                            }


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // Typing does not filter; only submit does. When the box becomes empty,
                        // for example after it is cleared, a fresh server load restores the
                        // unfiltered list.
                        if (searchView.getQuery().length() == 0) {
                            new ProcessoBuscaClientes().execute(IdUsuario);
                        }

                        return false;
                    }
                });

        return true;
    }


    @Override
    public void onClickListener(View view, int position, ImageView sharedImage) {



        // Reads the adapter from the recycler view, so the position refers to the rows currently
        // displayed, which may be filtered.
        ClientesAdapter adapter           = (ClientesAdapter)mRecyclerView.getAdapter();
        ClientesLV dadosLV                = adapter.getItemProduto(position);

        Intent intent = new Intent();
        intent.setClass(context, AlteraCliente.class);

        ClienteItemParcelable cliente =  new ClienteItemParcelable();
        cliente.setDatanascimento(dadosLV.getNascimento());
        cliente.setNome(dadosLV.getNome());
        cliente.setEmail(dadosLV.getEmail());
        cliente.setDdi(dadosLV.getDdi());
        // An empty image address is replaced with a placeholder picture address before it is
        // passed to the edit screen.
        cliente.setUrlImagem(((dadosLV.getUrlFigura().equals("") ? "https://images.example/img/nopicture.png" :dadosLV.getUrlFigura())));
        cliente.setCelular(dadosLV.getCelular());
        cliente.setCodigo(dadosLV.getCodigo());

        intent.putExtra("clienteParcelable",cliente);
        intent.putExtra("sharedImageCliente",ViewCompat.getTransitionName(sharedImage));
        // The position travels as a string. The edit screen sends it back under "position" with a
        // delete result, and onActivityResult parses it back to an int.
        intent.putExtra("position",String.valueOf(position));

        // The same transition name goes into the extras and into the animation, so the edit screen
        // can match its image to the tapped one.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,sharedImage,ViewCompat.getTransitionName(sharedImage));

        startActivityForResult(intent,INTENT_ALTERA_CLIENTE,optionsCompat.toBundle());



    }

    /**
     * The lists are parallel: index i of every list belongs to the same client. The loop is
     * bounded by nomes.size(), so each list used must be at least that long. Every call builds a
     * new adapter, which drops any filter applied earlier.
     */
    private void createListView(ArrayList<String> codigos,
                               ArrayList<String> nomes,
                               ArrayList<String> cpf,
                               ArrayList<String> pontos,
                               ArrayList<String> data_nascimento,
                               ArrayList<String> email,
                               ArrayList<String> sexo,
                               ArrayList<String> telefone,
                               ArrayList<String> celular,
                               ArrayList<String> observacao,
                               ArrayList<String> imagem,
                               ArrayList<String> conectado,
                               ArrayList<String> ddi){

        List<ClientesLV> dados = new ArrayList<>();

        for (int i = 0; i < nomes.size(); i++) {

            ClientesLV dado
                    = new ClientesLV(nomes.get(i)
                    ,imagem.get(i)
                    ,email.get(i)
                    ,pontos.get(i)
                    ,codigos.get(i)
                    ,celular.get(i)
                    ,telefone.get(i)
                    ,data_nascimento.get(i)
                    ,observacao.get(i)
                    ,cpf.get(i)
                    ,ddi.get(i));
            dados.add(dado);
        }
        // Replaces any previous adapter. The click listener is registered again on each new one.
        adapter = new ClientesAdapter(context,dados);
        adapter.setRecyclerViewOnClickListenerTransition(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setClickable(true);

    }


    /**
     * Delivers its data through a single publishProgress call, not through a result. The thirteen
     * lists are passed in the same fixed order as createListView's parameters. The Integer result
     * is always 1, and no onPostExecute is defined.
     */
    public class ProcessoBuscaClientes extends AsyncTask<String, ArrayList<String>, Integer> {

        ProcessoBuscaClientes() {
        }

        @Override
        protected Integer doInBackground(String... strings) {

            // The user id is appended to the query string as is.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaClientes_v3&tipo=1&id=" + strings[0];
            Log.e("url BuscaCliente", url);


            ArrayList<String> codigo                = new ArrayList<String>();
            ArrayList<String> nome                  = new ArrayList<String>();
            ArrayList<String> cpf                   = new ArrayList<String>();
            ArrayList<String> pontos                = new ArrayList<String>();
            ArrayList<String> dat_nascimento        = new ArrayList<String>();
            ArrayList<String> email                 = new ArrayList<String>();
            ArrayList<String> sexo                  = new ArrayList<String>();
            ArrayList<String> telefone              = new ArrayList<String>();
            ArrayList<String> celular               = new ArrayList<String>();
            ArrayList<String> observacao            = new ArrayList<String>();
            ArrayList<String> imagem                = new ArrayList<String>();
            ArrayList<String> conectado             = new ArrayList<String>();
            ArrayList<String> ddi                   = new ArrayList<String>();


            JSONParser jParser              = new JSONParser();
            JSONObject json                 = jParser.getJSONFromUrl(url);


            // If no JSON came back, every list stays empty. An empty set is still published, which
            // clears the displayed list.
            if (json != null) {

                try {

                    // If the "result" key is missing, this throws into the catch below. ddi is
                    // still empty, so the trimming leaves every list empty.
                    JSONArray arr = json.getJSONArray("result");

                    if(arr.length() > 0) {
                        for (int cont = 0; cont < arr.length(); cont++) {
                            JSONObject obj = arr.getJSONObject(cont);

                            // Each field adds exactly one entry per record, even when its value is
                            // empty, which keeps all thirteen lists the same length after each
                            // complete record.
                            codigo.add(obj.getString("Pes_Codigo"));

                            if(obj.getString("Pes_Nome").isEmpty()){
                                nome.add("");
                            }
                            else{
                                nome.add(obj.getString("Pes_Nome"));
                            }

                            if(obj.getString("Paf_Cpf").isEmpty()) {
                                cpf.add("");
                            }
                            else{

                                cpf.add(obj.getString("Paf_Cpf"));
                            }
                            if(obj.getString("Total_Pontos").isEmpty()){
                                pontos.add("");
                            }
                            else{
                                pontos.add(obj.getString("Total_Pontos"));
                            }

                            if(obj.getString("PAF_Dat_Nascimento").isEmpty()){
                                dat_nascimento.add("");
                            }
                            else{
                                dat_nascimento.add(obj.getString("PAF_Dat_Nascimento"));
                            }
                            if(obj.getString("Paf_Email").isEmpty()){
                                email.add("");
                            }
                            else{
                                email.add(obj.getString("Paf_Email"));
                            }
                            if(obj.getString("Paf_Sexo").isEmpty()){
                                sexo.add("");
                            }
                            else{
                                sexo.add(obj.getString("Paf_Sexo"));
                            }
                            if(obj.getString("Paf_Telefone").isEmpty()){
                                telefone.add("");
                            }
                            else{
                                telefone.add(obj.getString("Paf_Telefone"));
                            }
                            if(obj.getString("Paf_Celular").isEmpty()){
                                celular.add("");
                            }
                            else{
                                celular.add(obj.getString("Paf_Celular"));
                            }
                            if(obj.getString("Paf_Observacao").isEmpty()){
                                observacao.add("");
                            }
                            else{
                                observacao.add(obj.getString("Paf_Observacao"));
                            }
                            if(obj.getString("Paf_Imagem").isEmpty()){
                                imagem.add("");
                            }
                            else{
                                imagem.add(obj.getString("Paf_Imagem"));
                            }
                            if(obj.getString("UDi_Conectado").isEmpty()){
                                conectado.add("");
                            }
                            else{
                                conectado.add(obj.getString("UDi_Conectado"));
                            }

                            // ddi is filled last in each record, so ddi.size() equals the number
                            // of records parsed without error.
                            if (obj.getString("DDI").isEmpty()){
                                ddi.add("");
                            }else{
                                ddi.add(obj.getString("DDI"));
                            }
                        }
                    }

                } catch (JSONException e) {

                    // A missing key or a malformed array stops the loop here. The rows completed
                    // so far are still published.
                    e.printStackTrace();
                    // Cuts every list back to ddi's length. Example: a key is missing in the third
                    // record after codigo, nome and cpf were filled. Those three lists hold 3
                    // entries and ddi holds 2. subList(2, 3).clear() drops the partial entry, so
                    // all lists hold 2.
                    for (ArrayList<String> lista : Arrays.asList(codigo, nome, cpf, pontos, dat_nascimento,
                            email, sexo, telefone, celular, observacao, imagem, conectado, ddi)) {
                        lista.subList(ddi.size(), lista.size()).clear();
                    }

                }

            }
            // Runs on success, on JSON errors and on a null response alike. onProgressUpdate
            // receives the lists on the UI thread.
            publishProgress(codigo,nome,cpf,pontos,dat_nascimento,email,sexo,telefone,celular,observacao,imagem,conectado,ddi);
            return 1;

        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            // Indices 0 to 12 follow the argument order of the publishProgress call.
            createListView(values[0],values[1],values[2],values[3],values[4],values[5],values[6],values[7],values[8],values[9],values[10],values[11],values[12]);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INTENT_NOVO_CLIENTE){
            if (resultCode == RESULT_OK){
                new ProcessoBuscaClientes().execute(IdUsuario);
            }
        }

        try {

            if (requestCode == INTENT_ALTERA_CLIENTE) {

                if( resultCode == RESULT_OK){

                    // A delete result needs the "type" extra. If it is absent, equals throws a
                    // NullPointerException, which is caught below, and nothing reloads. Any other
                    // OK result reloads from the server.
                    if(data != null && data.getStringExtra("type").equals("delete")){

                        String posicao = data.getStringExtra("position");

                        // Removes only the row at the position recorded when it was tapped,
                        // without contacting the server.
                        adapter.removeListItem(Integer.parseInt(posicao));

                    }
                    else {

                        new ProcessoBuscaClientes().execute(IdUsuario);
                    }

                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e("onDestroy","Clietne");
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        // CLEAR_TOP with SINGLE_TOP brings back an existing MenuPrincipal in this task and closes
        // the activities above it, including this one. super is not called, so Back never just
        // finishes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, MenuPrincipal.class);
        startActivity(intent);
    }
}
