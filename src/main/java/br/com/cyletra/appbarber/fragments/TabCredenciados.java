/*
 * Shows a list of salons near the device's last known location and lets the user narrow it by city
 * and name through a filter dialog. On view creation it asks for fine location permission or calls
 * findLocation. findLocation feeds coordinates to ProcessoBuscaSaloes, which fetches and parses
 * the service reply off the main thread and hands fourteen index-aligned lists to createListView
 * through publishProgress. The filter dialog runs ProcessoFiltraSaloes instead.
 * ProcessoBuscaEstados and ProcessoBuscaCidades fill the state and city autocompletes, whose
 * selections set codEstSelecionado and codCidSelecionado. mList holds the salons last shown, and
 * the list rows, the map button and item clicks all read from it.
 */
package br.com.cyletra.appbarber.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.MaisDetalhes;
import br.com.cyletra.appbarber.MapaDetalhesTodos;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.adapters.SaloesAdapter;
import br.com.cyletra.appbarber.domain.SaloesLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static br.com.cyletra.appbarber.Utils.HOST_URL_SSL;

/**
 * Acts as the swipe-refresh listener of the recycler and as the row click callback given to each
 * SaloesAdapter it creates in createListView.
 */
public class TabCredenciados extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnClickListenerHack {

    private SuperRecyclerView mRecyclerView;
    /**
     * Both autocompletes belong to viewFiltros, the filter dialog's content, not to the fragment
     * layout, so they keep their text between dialog openings.
     */
    private AutoCompleteTextView autoCompleteTextView, autoCompleteTextViewCid;
    private Context context;
    private Activity activity;
    private ProgressRelativeLayout progressActivity;


    /**
     * Two pairs of parallel lists: mEstados[i] is the name whose service code is mEstadosCod[i],
     * and likewise for mCidades and mCidadeCod. They stay null until the first state or city reply
     * is loaded.
     */
    private ArrayList<String> mEstados, mCidades,mEstadosCod, mCidadeCod;
    /**
     * Salons currently shown, rebuilt by every createListView call; it stays null until the first
     * reply arrives.
     */
    private List<SaloesLV> mList;
    /**
     * An empty string means no state or city is selected; only the city code is ever sent to the
     * filter service.
     */
    private String codEstSelecionado = "", codCidSelecionado = "";

    private FusedLocationProviderClient mFusedLocationClient;
    private Button btnVerTodosSaloes;
    private View viewFiltros;
    /**
     * Built lazily on the first filter-menu tap and reused afterwards, so viewFiltros is attached
     * to only one dialog.
     */
    private MaterialDialog mdFiltros;
    /**
     * Icons for the two empty states: the map marker for "nothing nearby" and the filter icon for
     * "no filter match".
     */
    private Drawable emptyDrawable, emptyFilterDrawable;

    private EditText filterNome;

    /**
     * Request code passed with every permission request here and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMITION_CODE = 11;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.tab_credenciado, container, false);

        // context and activity are the same host activity, captured once per view creation and
        // used by every later callback.
        context = getActivity();
        activity = getActivity();

        // Without this call onCreateOptionsMenu is not invoked and the filter menu item never
        // appears.
        setHasOptionsMenu(true);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // Clears the Facebook SDK's current access token each time the view is created.
        AccessToken.setCurrentAccessToken(null);

        // Inflated with no parent because it becomes the custom view of the filter dialog built in
        // onOptionsItemSelected.
        viewFiltros = View.inflate(getContext(), R.layout.view_filtrar_saloes, null);
        autoCompleteTextView = viewFiltros.findViewById(R.id.autocomplete_filter_estado);
        autoCompleteTextViewCid = viewFiltros.findViewById(R.id.autocomplete_filter_cidade);

        filterNome = viewFiltros.findViewById(R.id.filter_nome);

        Button btnClearNome = viewFiltros.findViewById(R.id.clearFilterNome);
        Button btnClearEstado = viewFiltros.findViewById(R.id.clearFilterEstado);
        Button btnClearCidade = viewFiltros.findViewById(R.id.clearFilterCidade);

        mRecyclerView = (SuperRecyclerView) layout.findViewById(R.id.rv_saloes);
        btnVerTodosSaloes = (Button) layout.findViewById(R.id.btnVerTodosSaloes);
        // Kept hidden until createListView receives at least one salon, which also guarantees
        // mList is set before this button can be tapped.
        btnVerTodosSaloes.setVisibility(View.GONE);

        emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_map_marker).colorRes(R.color.primary_color);
        emptyFilterDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_filter).colorRes(R.color.primary_color);

        progressActivity = layout.findViewById(R.id.progressActivitySaloes);


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);

        CircleProgressBar mProgress = layout.findViewById(R.id.progressBar);
        mProgress.setColorSchemeColors(Color.parseColor("#eb088d"), Color.parseColor("#C2185B"), Color.RED);


        // Pull-to-refresh calls onRefresh, which repeats the location-based search.
        mRecyclerView.setRefreshListener(this);

        mRecyclerView.setRefreshingColorResources(android.R.color.holo_purple, R.color.primary_color_light, R.color.primary_color, android.R.color.holo_red_light);

        // Collects the salons of mList into parallel lists, one per field, so index p in every
        // extra refers to the same salon on the map screen.
        btnVerTodosSaloes.setOnClickListener(v -> {
            ArrayList<String> mNome = new ArrayList<>();
            ArrayList<String> mEndereco = new ArrayList<>();
            ArrayList<String> mTelefone = new ArrayList<>();
            ArrayList<String> mCidade = new ArrayList<>();
            ArrayList<String> mLatitude = new ArrayList<>();
            ArrayList<String> mLongitude = new ArrayList<>();
            ArrayList<String> mEmail = new ArrayList<>();
            ArrayList<String> mImagem = new ArrayList<>();
            ArrayList<String> mDistancia = new ArrayList<>();
            ArrayList<String> mCodigo = new ArrayList<>();

            // Salons with an empty latitude are left out, since the map has nowhere to place them;
            // with three salons where one has latitude "", each list gets two entries. The
            // distance sent is the text already formatted by createListView, for example the label
            // plus " KM" after a nearby search, or "" after a filter search.
            for (int p = 0; p < mList.size(); p++) {
                if (!mList.get(p).getLatitude().equals("")) {
                    mNome.add(mList.get(p).getNome());
                    mEndereco.add(mList.get(p).getEndereco());
                    mTelefone.add(mList.get(p).getTelefone());
                    mCidade.add(mList.get(p).getCidade());
                    mLatitude.add(mList.get(p).getLatitude());
                    mLongitude.add(mList.get(p).getLongitude());
                    mEmail.add(mList.get(p).getEmail());
                    mImagem.add(mList.get(p).getImagem());
                    mDistancia.add(mList.get(p).getDistancia());
                    mCodigo.add(mList.get(p).getCodigo());
                }
            }

            Intent i = new Intent();
            i.setClass(context, MapaDetalhesTodos.class);
            i.putExtra("todos", true);
            i.putExtra("nome", mNome);
            i.putExtra("endereco", mEndereco);
            i.putExtra("telefone", mTelefone);
            i.putExtra("cidade", mCidade);
            i.putExtra("latitude", mLatitude);
            i.putExtra("longitude", mLongitude);
            i.putExtra("email", mEmail);
            i.putExtra("imagem", mImagem);
            i.putExtra("distancia", mDistancia);
            i.putExtra("codigo", mCodigo);

            startActivity(i);
        });

        btnClearNome.setOnClickListener(v -> {
            filterNome.setText("");
        });

        // Clearing the state also clears the city and both codes, because the city choices depend
        // on the state.
        btnClearEstado.setOnClickListener(v -> {
            autoCompleteTextViewCid.setText("");
            autoCompleteTextView.setText("");
            codEstSelecionado = "";
            codCidSelecionado = "";
        });

        btnClearCidade.setOnClickListener(v -> {
            autoCompleteTextViewCid.setText("");
            codCidSelecionado = "";
        });

        // Either branch sends the same request; the outcome reaches onRequestPermissionsResult
        // when the activity passes it on, and that method starts findLocation once access is
        // granted. With permission already held, the nearby search starts at once.
        if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity, new String[]{ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
            }
        } else {
            findLocation();
        }

        // The state list is fetched once per view creation, independently of location, so the
        // filter dialog can be filled while the salon search runs.
        new ProcessoBuscaEstados().execute();

        // Maps the chosen name back to its code by scanning mEstados; with duplicate names the
        // last match wins, and if nothing matches the previous code stays. A non-empty code then
        // triggers a city fetch for that state.
        autoCompleteTextView.setOnItemClickListener((parent, arg1, pos, id) -> {
            String textoEstadoDigitado = autoCompleteTextView.getText().toString();

            for (int i = 0; i < mEstados.size(); i++) {
                if (mEstados.get(i).equals(textoEstadoDigitado)) {
                    //indica em qual item da listagem foi clicado
                    codEstSelecionado = mEstadosCod.get(i);
                }
            }
            if (!codEstSelecionado.equals("")) {
                new ProcessoBuscaCidades().execute(codEstSelecionado);
            }
        });

        // On losing focus, text that is not exactly one of the adapter's entries is erased, so
        // only listed states can remain typed; with no adapter yet, any text is erased. This
        // clears the text only, not codEstSelecionado.
        autoCompleteTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String text = autoCompleteTextView.getText().toString();
                ListAdapter listAdapter = autoCompleteTextView.getAdapter();

                if (listAdapter != null) {
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        String temp = listAdapter.getItem(i).toString();
                        if (text.compareTo(temp) == 0) {
                            return;
                        }
                    }
                }
                autoCompleteTextView.setText("");
            }
        });

        // Same name-to-code lookup as for states, but for cities; it only sets codCidSelecionado
        // and starts no fetch.
        autoCompleteTextViewCid.setOnItemClickListener((parent, arg1, pos, id) -> {
            String textoCidadeDigitado = autoCompleteTextViewCid.getText().toString();
            for (int i = 0; i < mCidades.size(); i++) {
                if (mCidades.get(i).equals(textoCidadeDigitado)) {
                    //indica em qual item da listagem foi clicado
                    codCidSelecionado = mCidadeCod.get(i);
                }
            }
        });

        return layout;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_saloes, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The first tap builds the dialog around viewFiltros with a filter action and a clear
        // action; later taps show the same instance again.
        if (item.getItemId() == R.id.men_filtrar_saloes) {

            if (mdFiltros == null) {
                mdFiltros = UtilKt.showAlertCustomView(context, getString(R.string.selecione_filtros), viewFiltros, getString(R.string.filtrar), getString(R.string.limpar), true, materialDialog -> {
                    // The city code counts only while the city field has text. The option sent is
                    // "3" with city and name, "2" with a name only, and "1" otherwise; for example
                    // city code "45" with an empty name gives "1" while still sending "45". The
                    // state code is not sent.
                    String cidade = !autoCompleteTextViewCid.getText().toString().equals("") ? codCidSelecionado : "";
                    String nome = !filterNome.getText().toString().equals("") ? filterNome.getText().toString() : "";
                    String opcao = (!cidade.equals("")) && !nome.equals("") ? "3" : (!nome.equals("")) ? "2" : "1";

                    // Argument order matters: ProcessoFiltraSaloes reads params[0] as the option,
                    // params[1] as the name and params[2] as the city code.
                    new ProcessoFiltraSaloes().execute(opcao, nome, cidade);
                    return null;
                }, materialDialog -> {

                    // The clear action empties every filter field and both codes, then replaces
                    // the filtered list with a fresh nearby search.
                    try {
                        autoCompleteTextViewCid.setText("");
                        autoCompleteTextView.setText("");
                        filterNome.setText("");

                        codEstSelecionado = "";
                        codCidSelecionado = "";

                        findLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }, true);

                mdFiltros.show();
            } else {
                mdFiltros.show();
            }


            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the tapped salon from the adapter currently attached, which createListView always sets
     * to a SaloesAdapter, and passes each of its fields to the details screen as a separate extra.
     */
    @Override
    public void onClickListener(View view, int position) {
        SaloesAdapter adapter = (SaloesAdapter) mRecyclerView.getAdapter();

        SaloesLV model = adapter.getItemSalao(position);
        Intent i = new Intent();
        i.setClass(context, MaisDetalhes.class);
        i.putExtra("todos", false);
        i.putExtra("isContato", false);
        i.putExtra("nome", model.getNome());
        i.putExtra("endereco", model.getEndereco());
        i.putExtra("telefone", model.getTelefone());
        i.putExtra("cidade", model.getCidade());
        i.putExtra("latitude", model.getLatitude());
        i.putExtra("longitude", model.getLongitude());
        i.putExtra("email", model.getEmail());
        i.putExtra("imagem", model.getImagem());
        i.putExtra("distancia", model.getDistancia());
        i.putExtra("codigo", model.getCodigo());
        i.putExtra("mensagem", model.getMensagem());
        i.putExtra("sistema", model.getSiscodigo());
        i.putExtra("credenciado", model.getCredenciado());

        startActivity(i);

    }

    /**
     * Refreshing always returns to the nearby search, even if the list currently shows filter
     * results.
     */
    @Override
    public void onRefresh() {
        findLocation();

    }

    //region METODOS PARA POPULAR AUTOCOMPLETETEXTVIEW
    private void loadStates(ArrayList<String> codEstados, ArrayList<String> nomeEstados) {
        // Rebuilds both lists in step so that index i of mEstados and mEstadosCod describe the
        // same state; codEstados must hold at least as many entries as nomeEstados.
        // ProcessoBuscaEstados adds one entry to each list per row, so their sizes match.
        mEstados = new ArrayList<>();
        mEstadosCod = new ArrayList<>();

        for (int i = 0; i < nomeEstados.size(); i++) {
            mEstados.add(nomeEstados.get(i));
            mEstadosCod.add(codEstados.get(i));
        }
        // The adapter wraps mEstados itself, and the focus-loss check in onCreateView compares
        // typed text against this adapter's items.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, mEstados);
        autoCompleteTextView.setAdapter(adapter);
    }

    /**
     * Each state selection replaces the city lists and adapter, so choices from a previously
     * selected state disappear.
     */
    private void loadCities(ArrayList<String> codcidades, ArrayList<String> nomecidades) {
        mCidades = new ArrayList<>();
        mCidadeCod = new ArrayList<>();

        for (int i = 0; i < nomecidades.size(); i++) {
            mCidades.add(nomecidades.get(i));
            mCidadeCod.add(codcidades.get(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, mCidades);
        autoCompleteTextViewCid.setAdapter(adapter);
    }
    //endregion

    private void createListView(String option, ArrayList<String> mNome, ArrayList<String> mEndereco, ArrayList<String> mTelefone, ArrayList<String> mCidade, ArrayList<String> mLatitude, ArrayList<String> mLongitude, ArrayList<String> mEmail, ArrayList<String> mImagem, ArrayList<String> mDistancia, ArrayList<String> mCodigo, ArrayList<String> mAbreviatura, ArrayList<String> mCredenciado, ArrayList<String> mSsiCodigo, ArrayList<String> mMensagem) {

        // mList is replaced on every call, even when the reply is empty, so the map button and row
        // clicks only see the latest results.
        mList = new ArrayList<>();

        try {
            // An empty result hides the map button and shows an empty view only if one is not
            // already visible. Option "1" shows the nearby message with the map marker; any other
            // option shows the no-match message with the filter icon. The recycler adapter is left
            // as it was in this branch.
            if (mNome.isEmpty()) {
                btnVerTodosSaloes.setVisibility(View.GONE);
                if (option.equals("1")) {
                    if (!progressActivity.isEmpty()) {
                        progressActivity.showEmpty(emptyDrawable, getString(R.string.nenhum_salao_proximo), getString(R.string.nenhum_proximo_msg));
                    }
                } else {
                    if (!progressActivity.isEmpty()) {
                        progressActivity.showEmpty(emptyFilterDrawable, getString(R.string.nenhum_salao_encontrado), getString(R.string.nenhum_encontrado_msg));
                    }
                }
            } else {
                if (option.equals("1")) {
                    if (!progressActivity.isContent()) {
                        progressActivity.showContent();
                    }
                    for (int i = 0; i < mNome.size(); i++) {
                        // Nearby results get a display label built from the distance, so a
                        // Distancia of "2.5" becomes the distancia string followed by ": 2.5 KM";
                        // filter results get "" instead.
                        SaloesLV saloesLv = new SaloesLV(mNome.get(i), mEndereco.get(i), mTelefone.get(i), mCidade.get(i), mLatitude.get(i), mLongitude.get(i), mEmail.get(i), mImagem.get(i), getString(R.string.distancia) + ": " + mDistancia.get(i) + " KM", mCodigo.get(i), mAbreviatura.get(i), mCredenciado.get(i), mSsiCodigo.get(i), mMensagem.get(i));
                        mList.add(saloesLv);
                    }
                } else {
                    if (!progressActivity.isContent()) {
                        progressActivity.showContent();
                    }
                    for (int i = 0; i < mNome.size(); i++) {
                        SaloesLV saloesLv = new SaloesLV(mNome.get(i), mEndereco.get(i), mTelefone.get(i), mCidade.get(i), mLatitude.get(i), mLongitude.get(i), mEmail.get(i), mImagem.get(i), "", mCodigo.get(i), mAbreviatura.get(i), mCredenciado.get(i), mSsiCodigo.get(i), mMensagem.get(i));
                        mList.add(saloesLv);
                    }
                }

                // Inside this branch mNome is non-empty, so the map button becomes visible here.
                if (mNome.size() > 0) {
                    btnVerTodosSaloes.setVisibility(View.VISIBLE);
                }
                // A new adapter is created for each result set and wired to this fragment, so row
                // taps reach onClickListener.
                SaloesAdapter adapter = new SaloesAdapter(getActivity(), context, mList);
                adapter.setRecyclerViewOnClickListenerHack(this);
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.setClickable(true);

                if (mNome.size() > 0) {
                    btnVerTodosSaloes.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //region METODOS RELACIONADOS A GEOLOCALIZAÇÃO

    @SuppressLint("MissingPermission")
    public void findLocation() {

        //  Pega a localizacao atual
        mFusedLocationClient.flushLocations().addOnCompleteListener(task -> {
            // flushLocations runs first so that any batched locations are delivered before
            // getLastLocation reads the cached value.
            try {
                // The success listener is scoped to the activity, so the Tasks API drops it when
                // the activity stops and no search starts in the background.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(activity, (Location location) -> {
                            // When no location is known, nothing is fetched. The current list and
                            // the empty view stay as they are, and the refresh spinner stops.
                            if (location != null) {
                                // Coordinates travel as strings because ProcessoBuscaSaloes places
                                // them straight into the query string.
                                String latitude = String.valueOf(location.getLatitude());
                                String longitude = String.valueOf(location.getLongitude());

                                new ProcessoBuscaSaloes().execute(latitude, longitude);

                            } else {
                                mRecyclerView.getSwipeToRefresh().setRefreshing(false);
                            }
                        });
            } catch (SecurityException e) {
                // A missing permission is only printed here; no search is started.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    //endregion


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQUEST_PERMITION_CODE) {
            // This checks the live permission state rather than grantResults, so a cancelled
            // dialog with empty arrays is handled too. While permission is still denied it asks
            // again only when a rationale may be shown; once granted, it starts the nearby search.
            if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(activity, new String[]{ACCESS_FINE_LOCATION}, REQUEST_PERMITION_CODE);
                }
            } else {
                findLocation();
            }
        }
    }


    //region PROCESSO ASSINCRONO PARA BUSCAR NA API OS SALÕES PROXIMOS DE ACORDO COM A LATITUDE E LONGITUDE INFORMADAS (BUSCA INICIAL)
    public class ProcessoBuscaSaloes extends AsyncTask<String, ArrayList<String>, Integer> {
        /**
         * Queries the nearby-salon method with params[0] as latitude and params[1] as longitude,
         * both inserted without encoding. It builds one list per field and adds exactly one entry
         * to each per row of "result", so index i lines up across all fourteen lists.
         */
        @Override
        protected Integer doInBackground(String... params) {
            String serviceUrl = HOST_URL_SSL + "/Service.php?metodo=buscaClientesRaio&latitude=" + params[0] + "&longitude=" + params[1];

            // Logs the full request URL at error level under the method name.
            Log.e("buscaClientesRaio", serviceUrl);

            JSONParser jParser = new JSONParser();

            ArrayList<String> mCodigo = new ArrayList<>();
            ArrayList<String> mNome = new ArrayList<>();
            ArrayList<String> mEndereco = new ArrayList<>();
            ArrayList<String> mTelefone = new ArrayList<>();
            ArrayList<String> mCidade = new ArrayList<>();
            ArrayList<String> mLatitude = new ArrayList<>();
            ArrayList<String> mLongitude = new ArrayList<>();
            ArrayList<String> mEmail = new ArrayList<>();
            ArrayList<String> mImagem = new ArrayList<>();
            ArrayList<String> mDistancia = new ArrayList<>();
            ArrayList<String> mAbreviatura = new ArrayList<>();
            ArrayList<String> mCredenciado = new ArrayList<>();
            ArrayList<String> mSsiCodigo = new ArrayList<>();
            ArrayList<String> mMensagem = new ArrayList<>();

            // A null reply, a missing "result" array or an empty array all end in empty lists
            // being published, which createListView shows as the nearby empty state.
            JSONObject json = jParser.getJSONFromUrl(serviceUrl);
            if (json != null) {
                try {
                    JSONArray jArray = json.getJSONArray("result");
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);
                            // getString throws JSONException for a missing key; the catch below
                            // then ends parsing, and only the entries added until then are
                            // published.
                            if (!c.getString("Codigo").isEmpty()) {
                                mCodigo.add(c.getString("Codigo"));
                            } else {
                                mCodigo.add("");
                            }
                            if (!c.getString("Nome").isEmpty()) {
                                mNome.add(c.getString("Nome"));
                            } else {
                                mNome.add("");
                            }
                            if (!c.getString("Endereco").isEmpty()) {
                                mEndereco.add(c.getString("Endereco"));
                            } else {
                                mEndereco.add("");
                            }
                            if (!c.getString("Telefone").isEmpty()) {
                                mTelefone.add(c.getString("Telefone"));
                            } else {
                                mTelefone.add("");
                            }
                            if (!c.getString("Cidade").isEmpty()) {
                                mCidade.add(c.getString("Cidade"));
                            } else {
                                mCidade.add("");
                            }
                            if (!c.getString("Latitude").isEmpty()) {
                                mLatitude.add(c.getString("Latitude"));
                            } else {
                                mLatitude.add("");
                            }
                            if (!c.getString("Longitude").isEmpty()) {
                                mLongitude.add(c.getString("Longitude"));
                            } else {
                                mLongitude.add("");
                            }
                            if (!c.getString("Email").isEmpty()) {
                                mEmail.add(c.getString("Email"));
                            } else {
                                mEmail.add("");
                            }
                            // An empty image becomes a fixed placeholder URL string rather than
                            // "", so consumers always get a non-empty value.
                            if (!c.getString("Imagem").isEmpty()) {
                                mImagem.add(c.getString("Imagem"));
                            } else {
                                mImagem.add("http://about:blank");
                            }
                            if (!c.getString("Distancia").isEmpty()) {
                                mDistancia.add(c.getString("Distancia"));
                            } else {
                                mDistancia.add("");
                            }
                            if (!c.getString("Abreviatura").isEmpty()) {
                                mAbreviatura.add(c.getString("Abreviatura"));
                            } else {
                                mAbreviatura.add("");
                            }
                            // In this search an empty Credenciado stays "", while
                            // ProcessoFiltraSaloes defaults it to "1".
                            if (!c.getString("Credenciado").isEmpty()) {
                                mCredenciado.add(c.getString("Credenciado"));
                            } else {
                                mCredenciado.add("");
                            }
                            // An empty Sis_Codigo defaults to "2" here, whereas
                            // ProcessoFiltraSaloes defaults it to "1".
                            if (!c.getString("Sis_Codigo").isEmpty()) {
                                mSsiCodigo.add(c.getString("Sis_Codigo"));
                            } else {
                                mSsiCodigo.add("2");
                            }
                            if (!c.getString("Mensagem").isEmpty()) {
                                mMensagem.add(c.getString("Mensagem"));
                            } else {
                                mMensagem.add("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This order, name first and code tenth, differs from the order the lists were
            // declared; onProgressUpdate passes values[0] to values[13] positionally to
            // createListView, so both must change together.
            ArrayList<String>[] arrays = new ArrayList[]{mNome, mEndereco, mTelefone, mCidade, mLatitude, mLongitude, mEmail, mImagem, mDistancia, mCodigo, mAbreviatura, mCredenciado, mSsiCodigo, mMensagem};

            // Results go through publishProgress so that createListView runs on the main thread in
            // onProgressUpdate; the task never touches views from the background.
            publishProgress(arrays);

            return 1;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            // Option "1" selects the nearby formatting: distance labels and the map-marker empty
            // view.
            createListView("1", values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], values[10], values[11], values[12], values[13]);
        }
    }

    /**
     * Runs the filter search; params are the option ("1", "2" or "3"), the name text and the city
     * code, as built by the filter dialog's positive action.
     */
    public class ProcessoFiltraSaloes extends AsyncTask<String, ArrayList<String>, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            String desc = "";

            try {
                // The name is URL-encoded with UTF-8, so "Ana & Co" becomes "Ana+%26+Co". If
                // encoding throws, the fallback escapes only spaces and ampersands, giving
                // "Ana%20%26%20Co".
                desc = URLEncoder.encode(params[1], "UTF8");
            } catch (Exception er) {
                desc = params[1].replace(" ", "%20").replace("&", "%26");
            }

            // The city code is appended as is; with no city selected the URL ends in "cidcodigo="
            // with nothing after it.
            String serviceUrl = HOST_URL_SSL + "/Service.php?metodo=buscaClientesFiltro&tipo=" + params[0] + "&descricao=" + desc + "&cidcodigo="+params[2];

            // Logs the built filter URL, including the encoded name, at error level.
            Log.e("url filtrar", serviceUrl);

            JSONParser jParser = new JSONParser();

            ArrayList<String> mCodigo = new ArrayList<>();
            ArrayList<String> mNome = new ArrayList<>();
            ArrayList<String> mEndereco = new ArrayList<>();
            ArrayList<String> mTelefone = new ArrayList<>();
            ArrayList<String> mCidade = new ArrayList<>();
            ArrayList<String> mLatitude = new ArrayList<>();
            ArrayList<String> mLongitude = new ArrayList<>();
            ArrayList<String> mEmail = new ArrayList<>();
            ArrayList<String> mImagem = new ArrayList<>();
            ArrayList<String> mDistancia = new ArrayList<>();
            ArrayList<String> mAbreviatura = new ArrayList<>();
            ArrayList<String> mCredenciado = new ArrayList<>();
            ArrayList<String> mSsiCodigo = new ArrayList<>();
            ArrayList<String> mMensagem = new ArrayList<>();

            // Parsing mirrors ProcessoBuscaSaloes: one entry per list per row, with the same key
            // names and the same placeholder image URL.
            JSONObject json = jParser.getJSONFromUrl(serviceUrl);
            if (json != null) {
                try {
                    JSONArray jArray = json.getJSONArray("result");
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);
                            if (!c.getString("Codigo").isEmpty()) {
                                mCodigo.add(c.getString("Codigo"));
                            } else {
                                mCodigo.add("");
                            }
                            if (!c.getString("Nome").isEmpty()) {
                                mNome.add(c.getString("Nome"));
                            } else {
                                mNome.add("");
                            }
                            if (!c.getString("Endereco").isEmpty()) {
                                mEndereco.add(c.getString("Endereco"));
                            } else {
                                mEndereco.add("");
                            }
                            if (!c.getString("Telefone").isEmpty()) {
                                mTelefone.add(c.getString("Telefone"));
                            } else {
                                mTelefone.add("");
                            }
                            if (!c.getString("Cidade").isEmpty()) {
                                mCidade.add(c.getString("Cidade"));
                            } else {
                                mCidade.add("");
                            }
                            if (!c.getString("Latitude").isEmpty()) {
                                mLatitude.add(c.getString("Latitude"));
                            } else {
                                mLatitude.add("");
                            }
                            if (!c.getString("Longitude").isEmpty()) {
                                mLongitude.add(c.getString("Longitude"));
                            } else {
                                mLongitude.add("");
                            }
                            if (!c.getString("Email").isEmpty()) {
                                mEmail.add(c.getString("Email"));
                            } else {
                                mEmail.add("");
                            }
                            if (!c.getString("Imagem").isEmpty()) {
                                mImagem.add(c.getString("Imagem"));
                            } else {
                                mImagem.add("http://about:blank");
                            }
                            if (!c.getString("Distancia").isEmpty()) {
                                mDistancia.add(c.getString("Distancia"));
                            } else {
                                mDistancia.add("");
                            }
                            if (!c.getString("Abreviatura").isEmpty()) {
                                mAbreviatura.add(c.getString("Abreviatura"));
                            } else {
                                mAbreviatura.add("");
                            }
                            if (!c.getString("Credenciado").isEmpty()) {
                                mCredenciado.add(c.getString("Credenciado"));
                            } else {
                                // Unlike the nearby search, empty Credenciado and Sis_Codigo
                                // values both default to "1" here.
                                mCredenciado.add("1");
                            }
                            if (!c.getString("Sis_Codigo").isEmpty()) {
                                mSsiCodigo.add(c.getString("Sis_Codigo"));
                            } else {
                                mSsiCodigo.add("1");
                            }
                            if (!c.getString("Mensagem").isEmpty()) {
                                mMensagem.add(c.getString("Mensagem"));
                            } else {
                                mMensagem.add("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Same positional order as in ProcessoBuscaSaloes, so createListView receives each
            // field in the same parameter slot for both searches.
            ArrayList<String>[] arrays = new ArrayList[]{mNome, mEndereco, mTelefone, mCidade, mLatitude, mLongitude, mEmail, mImagem, mDistancia, mCodigo, mAbreviatura, mCredenciado, mSsiCodigo, mMensagem};

            publishProgress(arrays);

            return 1;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            // Option "2" means filter formatting: no distance label and the filter-icon empty
            // view, whatever option was sent to the service.
            createListView("2", values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], values[10], values[11], values[12], values[13]);
        }
    }
    //endregion


    //region PROCESSO ASSINCRONO PARA BUSCAR NA API OS ESTADOS
    public class ProcessoBuscaEstados extends AsyncTask<String, ArrayList<String>, Integer> {
        /**
         * Fetches the states for the fixed paicodigo value 1; it takes no parameters.
         */
        @Override
        protected Integer doInBackground(String... params) {
            String serviceUrl = HOST_URL_SSL + "/Service.php?metodo=buscaEstados_v2&paicodigo=1";

            JSONParser jParser = new JSONParser();

            ArrayList<String> mCode = new ArrayList<>();
            ArrayList<String> mNome = new ArrayList<>();
            ArrayList<String> mSiglas = new ArrayList<>();

            JSONObject json = jParser.getJSONFromUrl(serviceUrl);
            if (json != null) {
                try {
                    JSONArray jArray = json.getJSONArray("result");
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);

                            // Every row adds one entry to each of the three lists, keeping codes,
                            // names and abbreviations index-aligned; an empty field is stored as
                            // "".
                            if (!c.getString("Est_Codigo").isEmpty()) {
                                mCode.add(c.getString("Est_Codigo"));
                            } else {
                                mCode.add("");
                            }
                            if (!c.getString("Est_Nome").isEmpty()) {
                                mNome.add(c.getString("Est_Nome"));
                            } else {
                                mNome.add("");
                            }
                            if (!c.getString("Est_Sigla").isEmpty()) {
                                mSiglas.add(c.getString("Est_Sigla"));
                            } else {
                                mSiglas.add("");
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Published in the order code, name, abbreviation; loadStates reads only the first
            // two.
            ArrayList<String>[] arrays = new ArrayList[]{mCode, mNome, mSiglas};

            // An empty or failed reply still publishes empty lists, so loadStates installs an
            // empty adapter and the focus check then erases any typed state.
            publishProgress(arrays);

            return 1;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            // Runs on the main thread, where the autocomplete adapter may be replaced.
            loadStates(values[0], values[1]);
        }
    }

    //endregion


    //region PROCESSO ASSINCRONO PARA BUSCAR NA API AS CIDADES
    public class ProcessoBuscaCidades extends AsyncTask<String, ArrayList<String>, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is codEstSelecionado from the state item click, inserted into the URL as
            // is.
            String serviceUrl = HOST_URL_SSL + "/Service.php?metodo=buscaCidades_v2&estcodigo=" + params[0];

            JSONParser jParser = new JSONParser();

            ArrayList<String> mCode = new ArrayList<>();
            ArrayList<String> mNome = new ArrayList<>();

            JSONObject json = jParser.getJSONFromUrl(serviceUrl);
            if (json != null) {
                try {
                    JSONArray jArray = json.getJSONArray("result");
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);

                            // Code and name lists grow together per row, so loadCities can pair
                            // mCidades[i] with mCidadeCod[i].
                            if (!c.getString("Cid_Codigo").isEmpty()) {
                                mCode.add(c.getString("Cid_Codigo"));
                            } else {
                                mCode.add("");
                            }
                            if (!c.getString("Cid_Nome").isEmpty()) {
                                mNome.add(c.getString("Cid_Nome"));
                            } else {
                                mNome.add("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Published as code first, then name, matching the argument order of loadCities.
            ArrayList<String>[] arrays = new ArrayList[]{mCode, mNome};

            publishProgress(arrays);

            return 1;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {
            // Replaces the city adapter on the main thread; any city code chosen earlier stays in
            // codCidSelecionado until cleared or changed.
            loadCities(values[0], values[1]);
        }
    }
    //endregion

}
