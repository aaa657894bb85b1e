/*
 * Centres a map on nearby salons fetched from a server. onCreate asks for the map asynchronously
 * and, when the location providers setting is unset, opens the system location settings.
 * onMapReady turns on the my-location layer and waits for the first position fix, which starts
 * ProcessoSaloesCred with that latitude and longitude. The task downloads the salons in range and
 * posts a camera move to the UI thread for each one, so the camera ends on the last salon in the
 * reply. A failed download or parse ends in an error toast.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaTodos extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * Activity reference handed to Funcoes and to ProcessoSaloesCred, whose toast needs a Context.
     */
    public Context contexto = this;

    // Constantes com os nomes das variaveis de preferencia
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";

    private SharedPreferences sharedPreferences;

    /**
     * This stays null until onMapReady runs. setUpMap is only reached from that callback's chain,
     * so it never sees a null map.
     */
    private GoogleMap mMap;

    private Funcoes funcoes;

    private Toolbar toolbar;

    private TextView txtMapaNome, txtMapaEndereco, txtMapaTelefone, txtMapaEmail, txtMapaFacebook, txtMapaInstagram, txtMapaTwitter;

    private TextView tbTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mapa_todos);

        funcoes = new Funcoes(contexto, this);

        // Instantiate the custom Toolbar
        toolbar = (Toolbar) findViewById(R.id.tbMapa);
        tbTitle = (TextView) findViewById(com.startapp.appbarber.R.id.toolbar_title);
        tbTitle.setText(getResources().getString(R.string.menuSaloes));

        // Map
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.e("GPS", String.valueOf(provider));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapTodos);
        mapFragment.getMapAsync(this);

        // A null, empty or "0" setting sends the user to the location settings screen, with request
        // code 1.
        if (provider == null || provider.isEmpty() || (provider.equals("0"))) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The Up arrow acts as Back, and returning true marks the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpMap(Double lat, Double longt){

        LatLng coordinate = new LatLng(lat, longt);
        // Zoom 15, tilt 30 degrees and bearing 0 (north up) around the given coordinate.
        CameraPosition cameraPosition = new CameraPosition(coordinate, 15, 30, 0);
        // animateCamera starts a smooth move, and a later call during the animation replaces it,
        // so with several salons the camera settles on the last one posted.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        try {
            // Enabling the my-location layer throws SecurityException without location permission.
            // Catching it leaves the map usable, but then no location change arrives and no salons
            // load.
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Unregistering at once makes only the first fix trigger a server query; otherwise
                // every movement would start another task.
                mMap.setOnMyLocationChangeListener(null);
                Double latitude = location.getLatitude();
                Double longitude = location.getLongitude();

                // Processo de recebimento dos saloes cadastrados
                ProcessoSaloesCred p = new ProcessoSaloesCred(contexto);
                p.execute(latitude, longitude);
            }
        });

    }


    /**
     * AsyncTask whose inputs are latitude and longitude as params[0] and params[1]. Its Boolean
     * result is true only when the reply was parsed.
     */
    public class ProcessoSaloesCred extends AsyncTask<Double, String, Boolean> {

        private Context c;

        public ProcessoSaloesCred(Context c) {

            this.c = c;

        }

        @Override
        protected Boolean doInBackground(Double ... params) {

            Double lati, longi;
            String nome, endereco, telefone, cidade, latitude, longitude, email, facebook, twitter, instagram;

            Boolean v = false;

            // Instancia o JSONObject buscado do servidor
            JSONObject json = null;

            JSONParser jParser = new JSONParser();

            // The coordinates are appended through Double's toString, so -23.5 and -46.6 give
            // latitude=-23.5&longitude=-46.6.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaClientesRaio&latitude=" + params[0] + "&longitude=" + params[1];

            Log.e("Url Saloes", url);

            // Busca do JSON
            json = jParser.getJSONFromUrl(url);

            // A null reply skips parsing and leaves v false, which leads to the error toast.
            if (json != null) {

                try {

                    // A reply without a result array throws JSONException, which is caught below
                    // with v still false.
                    JSONArray temp_filter = json.getJSONArray("result");

                    for (int i = 0; i < temp_filter.length(); i++)
                    {
                        JSONObject c = temp_filter.getJSONObject(i);

                        // getString throws when a key is absent, which ends the loop, but camera
                        // moves already posted for earlier entries still run.
                        nome = c.getString("Nome_Fantasia");

                        endereco = c.getString("Endereco");

                        telefone = c.getString("Telefone");

                        cidade = c.getString("Cidade");

                        latitude = c.getString("Latitude");

                        longitude = c.getString("Longitude");

                        email = c.getString("Email");

                        facebook = c.getString("Facebook");

                        twitter = c.getString("Twitter");

                        instagram = c.getString("Instagram");

                        lati = Double.valueOf(latitude);

                        longi = Double.valueOf(longitude);

                        // O mapa so pode ser alterado na thread de UI
                        final Double latMarcador = lati, longMarcador = longi;
                        // The Runnable can capture only final locals, hence the copies, because
                        // lati and longi are reassigned on each pass.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpMap(latMarcador, longMarcador);
                            }
                        });

                    }

                    // Boolean confirma a leitura dos dados
                    v = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // An empty result array still returns true, with no camera move.
            return v;
        }

        /**
         * Expects ten values ordered nome, endereco, telefone, cidade, latitude, longitude, email,
         * facebook, twitter, instagram. The two coordinates are only parsed and throw
         * NumberFormatException when they are not numeric.
         */
        @Override
        protected void onProgressUpdate(String ... values) {

            String nome = values[0];
            String endereco = values[1];
            String telefone = values[2];
            String cidade = values[3];
            Double.valueOf(values[4]);
            Double.valueOf(values[5]);
            String email = values[6];
            String facebook = values[7];
            String twitter = values[8];
            String instagram = values[9];

        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (!result)
            {
                Toasty.error(c, getString(R.string.falha_buscar_informacao)).show();
            }

            try
            {
                this.finalize();
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }

        }

    }


    /**
     * Reads a string from the private PREFS_PRIVATE preferences file and returns an empty string
     * when the key is absent.
     */
    public String RecuperaPreferencias(String chave) {

        sharedPreferences = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        String valor = sharedPreferences.getString(chave, "");
        sharedPreferences = null;
        return (valor);

    }

}
