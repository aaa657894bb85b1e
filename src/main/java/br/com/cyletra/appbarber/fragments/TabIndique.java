/*
 * Lets the user recommend an establishment found through Places autocomplete and shows it on a
 * map. onCreateView builds the auto-managed Google API client, the views and the map, reads the
 * user's own name, email and phone from preferences and starts location updates. The first network
 * fix installs an autocomplete adapter biased to that point. Picking a suggestion fetches the
 * place by id, and mUpdatePlaceDetailsCallback stores its fields in the *Salao strings, fills a
 * card that slides up over the map and places a marker. The send button passes those strings with
 * the user's data to ProcessoEnviaIndicacao, which calls the service off the main thread and
 * reports the outcome in a dialog. mMap stays null until onMapReady, so each map call sits inside
 * a try.
 */
package br.com.cyletra.appbarber.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.adapters.PlaceAutocompleteAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import customfonts.MyTextView2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabIndique extends Fragment implements OnMapReadyCallback,
                                                    GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Built with only the Places GEO_DATA_API and auto-managed under id 0, so the activity
     * connects and disconnects it.
     */
    protected GoogleApiClient mGoogleApiClient;
    private Button btnClear;
    /**
     * Null until the first location fix, when onLocationChanged creates it.
     */
    private PlaceAutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutocompleteView;
    private GoogleMap mMap;
    private View viewIndique;
    /**
     * Holds only the first fix; once it is non-null, later fixes are only logged.
     */
    private Location localizacao;
    private Funcoes funcoes;

    /**
     * The recommender's own data, read once per view creation and sent with every recommendation.
     */
    private String nomeIndicacao, emailIndicacao, telIndicacao;

    private Toolbar tbSearchSalao;
    private LinearLayout layout_address;

    private LinearLayout layout_telefone_indique;
    private MyTextView2 nomeIndique, telefoneIndique, enderecoIndique;
    private IconicsImageView iconNome, iconTelefone, iconEndereco;
    /**
     * These six strings are written only by mUpdatePlaceDetailsCallback and start empty, so
     * sending before any pick submits empty values.
     */
    private String nomeSalao = ""; //Nome do estabelecimento
    private String enderecoSalao = ""; //Endereço do estabelecimento
    private String telefoneSalao = ""; //Telefone do estabelecimento
    private String placeIdSalao = ""; //ID do estabelecimento na google
    private String latSalao = ""; //Latitude do estabelecimento
    private String longSalao = ""; //Longitude do estabelecimento

    private Boolean isNetworkEnabled;

    /**
     * Passed with the permission request; location updates start only inside findLocation, so a
     * grant takes effect the next time it runs.
     */
    private static final int REQUEST_PERMITION_CODE = 12;
    /**
     * Minimum distance in meters between location updates; the minimum time passed with it is 0.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewIndique = inflater.inflate(R.layout.tab_indique, container, false);
        setHasOptionsMenu(false);
        funcoes = new Funcoes(getContext());
        // Id 0 is the auto-manage slot in the hosting activity; onDestroyView stops it so a new
        // view of this tab can claim it again.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
           .enableAutoManage(getActivity(), 0, this)
           .addApi(Places.GEO_DATA_API)
           .build();

        mAutocompleteView = (AutoCompleteTextView) viewIndique.findViewById(R.id.autocomplete_places);
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        // mAdapter is still null here, so suggestions appear only after onLocationChanged installs
        // the real adapter.
        mAutocompleteView.setAdapter(mAdapter);

        btnClear = (Button) viewIndique.findViewById(R.id.clearIndicar);

        tbSearchSalao = (Toolbar) viewIndique.findViewById(R.id.tbSearchSalao);
        layout_address = (LinearLayout) viewIndique.findViewById(R.id.layoutAddress);
        layout_telefone_indique = (LinearLayout) viewIndique.findViewById(R.id.layout_telefone_indique);
        nomeIndique = (MyTextView2) viewIndique.findViewById(R.id.txtNomeSalaoIndique);
        telefoneIndique = (MyTextView2) viewIndique.findViewById(R.id.txtTelefoneSalaoIndique);
        enderecoIndique = (MyTextView2) viewIndique.findViewById(R.id.txtEnderecoSalaoIndique);
        iconNome = (IconicsImageView) viewIndique.findViewById(R.id.iconNomeSalaoIndique);
        iconTelefone = (IconicsImageView) viewIndique.findViewById(R.id.iconTelefoneSalaoIndique);
        iconEndereco = (IconicsImageView) viewIndique.findViewById(R.id.iconEnderecoSalaoIndique);

        Button envia = (Button) viewIndique.findViewById(R.id.btnEnviaIndicacao);

        // The keys under which the user's name, email and mobile number were saved.
        nomeIndicacao = funcoes.RecuperaPreferencias("pcanome");
        emailIndicacao = funcoes.RecuperaPreferencias("pcaemail");
        telIndicacao = funcoes.RecuperaPreferencias("pcacelular");

        envia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters: doInBackground reads args[0] as the place name, 1 to 3 as the
                // user's data, 4 as the place id, 5 address, 6 phone, 7 latitude and 8 longitude.
                new ProcessoEnviaIndicacao(getContext()).execute(nomeSalao,nomeIndicacao,emailIndicacao,telIndicacao,placeIdSalao,enderecoSalao,telefoneSalao,latSalao,longSalao);
            }
        });

        iconNome.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_building));
        iconEndereco.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_street_view));
        iconTelefone.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_phone));

        // The map is requested only after this, so a fix can arrive before mMap is set; the try in
        // onLocationChanged catches the camera call then, after the adapter is already installed.
        findLocation();

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mMap can still be null here, and the catch swallows that case together with any
                // animation failure.
                try{
                    mAutocompleteView.setText("");
                    mMap.clear();
                    // Moving the card down by its own height plus 50 pixels puts it fully below
                    // its resting place; the same offset hides it from the map click and the
                    // result dialog.
                    layout_address.animate().translationY(layout_address.getHeight()+50).setInterpolator(new AccelerateInterpolator(2)).start();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // MAPA
        mMapView = (MapView) viewIndique.findViewById(R.id.mapView);
        // The hosting fragment must forward lifecycle calls to a MapView; it gets no saved state
        // and is resumed at once so it renders, and only onDestroy is forwarded later.
        mMapView.onCreate(null);
        mMapView.onResume();
        try {
            // Prepares the Maps classes such as CameraUpdateFactory before the camera is moved.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map arrives asynchronously through onMapReady.
        mMapView.getMapAsync(this);

        return viewIndique;
    }

    /**
     * Handles a suggestion pick: hides the keyboard, shows the toolbar, and asks Places for the
     * full details of the picked prediction.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (viewIndique != null) {
                Log.e("onItemClick", "not null");
                // The keyboard is hidden through the window token of this tab's root view.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewIndique.getWindowToken(), 0);
            } else {
                Log.e("onItemClick", "null");
            }
            // Resets any translation and fade of the search toolbar so it is fully visible again.
            tbSearchSalao.animate().translationY(0).alpha(1);
            // Get the place ID of the selected item.
            final String placeId = mAdapter.getItem(position).getPlaceId();
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    /**
     * Called through auto-manage when the client cannot connect; the user sees the numeric error
     * code.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("onConnectionFailed", "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        Toast.makeText(getActivity(), "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback for results from a Places Geo Data API query that shows the first place result in
     * the details view on screen.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        // Copies the picked place into the shared fields and on-screen card, then marks it on the
        // map.
        @Override
        public void onResult(PlaceBuffer places) {
            // On a failed lookup the buffer is released and the fields keep the values of the
            // previous pick.
            if (!places.getStatus().isSuccess()) {
                Log.e("onResult", "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // Selecting the first object buffer.
            final com.google.android.gms.location.places.Place place = places.get(0);

            nomeSalao = place.getName().toString();
            enderecoSalao = place.getAddress().toString();
            telefoneSalao = place.getPhoneNumber().toString();
            placeIdSalao = place.getId();
            latSalao = String.valueOf(place.getLatLng().latitude);
            longSalao = String.valueOf(place.getLatLng().longitude);
            nomeIndique.setText(nomeSalao);
            enderecoIndique.setText(enderecoSalao);
            telefoneIndique.setText(telefoneSalao);

            // The phone row is hidden when the place has no phone text, so the card shows only
            // name and address.
            if(telefoneSalao.equals("")){
                layout_telefone_indique.setVisibility(View.GONE);
            }else{
                layout_telefone_indique.setVisibility(View.VISIBLE);
            }

            // The card is shown only when any place type equals 45 or 10; otherwise it is hidden,
            // yet the fields are still stored and the marker is still drawn.
            Boolean isBarber = false;

            // The scan goes on after a match, which leaves the result the same.
            for(int i=0; i<place.getPlaceTypes().size(); i++){
                if(place.getPlaceTypes().get(i)==45 || place.getPlaceTypes().get(i)==10){
                    isBarber = true;
                }
            }

            if(isBarber){
                layout_address.setVisibility(View.VISIBLE);
                layout_address.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }else{
                layout_address.setVisibility(View.GONE);
            }

            try{
                // Add a marker for the selected place, with an info window
                // showing information about that place.
                mMap.clear();
                // Because the map was cleared just before, this is the only marker on it.
                final Marker mark = mMap.addMarker(new MarkerOptions()
                        .position(place.getLatLng())
                        .title(nomeSalao));

                // Tapping the map slides the card out of view; tapping the marker brings it back.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        layout_address.animate().translationY(layout_address.getHeight()+50).setInterpolator(new AccelerateInterpolator(2)).start();
                    }
                });

                // Returning true consumes the tap, which skips the default marker behaviour, so
                // the info window is opened explicitly.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        layout_address.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                        return true;
                    }
                });

                mark.showInfoWindow();
                // Zoom 14 matches the zoom used when the first fix centres the map.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 14));

                mMap.getUiSettings().setMapToolbarEnabled(false);
                places.release();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix builds the adapter and moves the camera; updates keep coming until
        // onDestroyView removes this listener.
        if(localizacao == null) {
            try {
                Log.e("onLocationChanged", "onLocationChanged");
                this.localizacao = location;

                List<Integer> filter = new ArrayList<Integer>();
                filter.add(34);
                // Only this type filter reaches the adapter; the list built above is not passed
                // on.
                AutocompleteFilter filt = new AutocompleteFilter.Builder().setTypeFilter(34).build();
                // A bounds whose two corners are the same point biases predictions toward the
                // user's position without a wider area.
                LatLngBounds bounds = new LatLngBounds(
                        new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
                mAdapter = new PlaceAutocompleteAdapter(getActivity(), mGoogleApiClient, bounds, filt);
                mAutocompleteView.setAdapter(mAdapter);

                // Throws while mMap is still null; the adapter has already been set by then.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.e("Lat/Long", "Lat:"+localizacao.getLatitude()+" Lon:"+localizacao.getLongitude());
        }
    }

    /**
     * Required by LocationListener; status and provider changes are ignored.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) { }

    @Override
    public void onProviderEnabled(String s) { }

    @Override
    public void onProviderDisabled(String s) { }

    public void findLocation(){
        // Both branches make the same request, so the rationale check changes nothing; without the
        // permission the method only asks for it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMITION_CODE);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMITION_CODE);
            }
        }else {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // Only the network provider is used; GPS is never requested.
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); //recupero dos dados por meio de torres

            if (isNetworkEnabled) { //verifico se o provedor de rede está ativo para recuperar os dados
                // Registered from the main thread, so callbacks arrive on its looper; minimum time
                // 0 means distance alone throttles updates.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        0,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }else{
                // When the network provider is off, the user is offered the settings instead and
                // no updates are registered.
                funcoes.showSettingsAlert();
            }
        }
    }

    /**
     * Only stores the map; the first location fix moves the camera.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what onCreateView started: the map, the location updates and the client
        // auto-managed under id 0, which a new view of this tab manages again.
        mMapView.onDestroy();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    /**
     * Sends one recommendation: onPreExecute shows a loading dialog, doInBackground calls the
     * service and reduces the reply to an error code and a message, onProgressUpdate shows the
     * outcome, and onPostExecute closes the loading dialog.
     */
    public class ProcessoEnviaIndicacao extends AsyncTask<String, String, Integer> {

        private MaterialDialog progress;
        private Context context;

        public ProcessoEnviaIndicacao(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            // Created and shown on the main thread before the request starts.
            progress = UtilKt.showAlertLoading(context,context.getResources().getString(R.string.txt_aguarde),context.getResources().getString(R.string.enviando_indicacao),null,null,false,null,null);
            progress.show();
        }

        protected Integer doInBackground(String... args) {
            // The texts are URL-encoded (for example, "Rua A 10" becomes "Rua+A+10"). In the
            // address, "|" becomes "-" first. The place id, latitude and longitude are appended as
            // they are, and siscodigo is fixed at 2.
            String url = Utils.HOST_URL_SSL+"/Service.php?metodo=insereIndicacao&nome="+URLEncoder.encode(args[0])+"&nomeindicacao="+URLEncoder.encode(args[1])+"&emailindicacao="+URLEncoder.encode(args[2])+"&telefoneindicacao="+URLEncoder.encode(args[3])+"&placeid="+args[4]+"&endereco="+URLEncoder.encode(args[5].replace("|", "-"))+"&telefone="+URLEncoder.encode(args[6])+"&siscodigo=2&latitude="+args[7]+"&longitude="+args[8];
            Log.e("URL Indique",url);

            // The encoding above already covers the text fields. This pass only affects
            // spaces left in the values appended as they are.
            JSONObject json = new JSONParser().getJSONFromUrl(url.replace(" ","%20"));

            // erro starts at "1", so a null reply, a parse failure or an empty result array count
            // as failure. With a non-empty array it is reset to "" and the last non-empty erro
            // wins: for example [{"erro":"0","resultado":"ok"}] leaves "0", which is success,
            // while entries whose erro are all empty leave "", which is failure.
            String erro = "1";
            String resultado = "";

            if(json != null){
                try {
                    JSONArray result = json.getJSONArray("result");
                    if( result.length() > 0){
                        erro = "";
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject res = result.getJSONObject(i);
                            // getString throws when a key is missing, which ends the loop; erro
                            // keeps what it held at that point.
                            if(!res.getString("erro").isEmpty()){
                                erro=res.getString("erro");
                            }
                            if(!res.getString("resultado").isEmpty()){
                                resultado=res.getString("resultado");
                            }
                        }
                    }else{
                        resultado = context.getString(R.string.falha_indicacao);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultado = context.getString(R.string.falha_indicacao);
                }
            }else{
                resultado = context.getString(R.string.falha_indicacao);
            }

            // The outcome reaches the main thread through publishProgress; the Integer returned is
            // always 1.
            publishProgress(erro,resultado);

            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                // publishProgress was queued before this runs, so the result dialog is handled
                // before the loading dialog is closed.
                progress.cancel();
                finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values){
            // A tab the user has left shows no outcome.
            if (!isAdded()) {
                return;
            }

            String retornoTitulo = "";
            String retornoTexto = "";

            // Only the code "0" counts as success; null, "" and any other value show the failure
            // texts.
            if(values[0] != null){
                if(values[0].equals("0")){
                    retornoTitulo = getString(R.string.enviado_sucesso);
                    retornoTexto = getString(R.string.agradecemos_indicacao);
                }else{
                    retornoTitulo = getString(R.string.falha_indicacao);
                    retornoTexto = getString(R.string.tente_novamente);
                }
            }else{
                retornoTitulo = getString(R.string.falha_indicacao);
                retornoTexto = getString(R.string.tente_novamente);
            }

            // The first action clears the search text, the marker and the card for a fresh
            // recommendation; the second only closes the dialog.
            UtilKt.showAlertYesNo(getActivity(),
                    retornoTitulo,
                    retornoTexto,
                    getActivity().getResources().getString(android.R.string.ok),
                    null,
                    false,
                    dialog -> {
                        mAutocompleteView.setText("");
                        mMap.clear();
                        layout_address.animate().translationY(layout_address.getHeight()+50).setInterpolator(new AccelerateInterpolator(2)).start();
                        dialog.dismiss();
                        return null;
                    },
                    dialog -> {
                        dialog.dismiss();
                        return null;
                    }).show();
        }
    }

}
