/*
 * Shows salons on a Google map, either every salon passed in as parallel string lists or one salon
 * together with its opening hours. onCreate copies the intent extras into fields, wires the hours
 * button and the map-type toggle, then requests the map asynchronously. onMapReady later reads
 * those same fields to place markers and install an info-window adapter that fills the info_window
 * layout. For a single salon, ProcessoHorarioFuncionamento fetches the hours in the background and
 * fills layoutHorarios, the view the hours dialog displays.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalhesSalao extends FragmentActivity implements OnMapReadyCallback{

	private String codigo = "";
	private String nome = "";
	private String endereco = "";
	private String telefone = "";
	private String cidade = "";
    private String latitude = "";
    private String longitude = "";
    private String email = "";
    private String imagem = "";
    private String distancia = "";

    /**
     * Multi-salon data: parallel lists where index i in every list describes the same salon; the
     * extras replace these empty initial lists.
     */
    private ArrayList<String> salNome        	= new ArrayList<>();
    private ArrayList<String> salEndereco 	 	= new ArrayList<>();
    private ArrayList<String> salTelefone    	= new ArrayList<>();
    private ArrayList<String> salCidade      	= new ArrayList<>();
    private ArrayList<String> salLatitude    	= new ArrayList<>();
    private ArrayList<String> salLongitude   	= new ArrayList<>();
    private ArrayList<String> salEmail    		= new ArrayList<>();
    private ArrayList<String> salImagem    		= new ArrayList<>();
    private ArrayList<String> salDistancia      = new ArrayList<>();
    private ArrayList<String> salCodigo    		= new ArrayList<>();

    /**
     * Built on the first tap of the hours button and reused on later taps.
     */
    private AlertDialog mdHorarioFuncionamento;
    /**
     * Created in onCreate and filled later by ProcessoHorarioFuncionamento.onProgressUpdate;
     * because the dialog shows this same view, rows added after the dialog exists still appear in
     * it.
     */
    private LinearLayout layoutHorarios;
    private FloatingActionButton fab;
    private GoogleMap mMap;
    private Context context;
    private Boolean isTodos;
    private TextView txtTitleHorario;
    /**
     * Request code that onRequestPermissionsResult must see before it enables the my-location
     * layer.
     */
    private static final int REQUEST_PERMITION_CODE = 12;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes_salao);
        context = this;
        Bundle extras = getIntent().getExtras();

        layoutHorarios = new LinearLayout(this);
        txtTitleHorario = new TextView(this);
        layoutHorarios.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutHorarios.setOrientation(LinearLayout.VERTICAL);

		fab = findViewById(R.id.fabHorarioFuncionamento);
		fab.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// The dialog is built once with setView(layoutHorarios) and then only shown again,
				// so the same layout is never attached to a second parent.
				if(mdHorarioFuncionamento == null) {
					mdHorarioFuncionamento = new AlertDialog.Builder(context)
							.setTitle(getString(R.string.horario_funcionamento))
							.setView(layoutHorarios)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
				}else{
					mdHorarioFuncionamento.show();
				}
			}
        });

        // recupera os dados via bundle
        if(extras != null) {
            isTodos = extras.getBoolean("todos");
            // Multi mode hides the hours button and starts no hours request, so the hours dialog
            // is never built.
            if (isTodos) {
                salNome = extras.getStringArrayList("nome");
                salEndereco = extras.getStringArrayList("endereco");
                salTelefone = extras.getStringArrayList("telefone");
                salCidade = extras.getStringArrayList("cidade");
                salLatitude = extras.getStringArrayList("latitude");
                salLongitude = extras.getStringArrayList("longitude");
                salEmail = extras.getStringArrayList("email");
                salImagem = extras.getStringArrayList("imagem");
                salDistancia = extras.getStringArrayList("distancia");
                salCodigo = extras.getStringArrayList("codigo");
                // desabilita o botao de horario
                fab.setVisibility(View.GONE);
            } else {
                nome = extras.getString("nome");
                // recupera os dados de um unico salao
                endereco = extras.getString("endereco");
                telefone = extras.getString("telefone");
                cidade = extras.getString("cidade");
                latitude = extras.getString("latitude");
                longitude = extras.getString("longitude");
                email = extras.getString("email");
                imagem = extras.getString("imagem");
                distancia = extras.getString("distancia");
                codigo = extras.getString("codigo");

                // Picasso rejects an empty path, so an empty image is replaced by a URL that fails
                // to load, which makes the logo error drawable show instead.
                if (imagem.isEmpty() || imagem.equals("")) imagem = "http://about:blank";
                // habilita o botao de horario
                fab.setVisibility(View.VISIBLE);
                // Fetches the hours off the main thread, passing this salon's codigo as the only
                // argument.
                new ProcessoHorarioFuncionamento(context).execute(codigo);
            }
        }
        // adiciona o click no botao para mudar o tipo de mapa
        final Button btnChangeTypeMap = findViewById(R.id.btnChangeTypeMap);
        btnChangeTypeMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps before onMapReady are ignored. The button text names the type the next tap
                // switches to: while satellite is shown it reads "normal", and the reverse.
                if (mMap == null) return;
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    btnChangeTypeMap.setText(getString(R.string.satelite));
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    btnChangeTypeMap.setText(getString(R.string.normal));
                }
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on the main thread, after the extras above have been copied
        // into the fields it reads.
        mapFragment.getMapAsync(this);
    }

    /**
     * Info-window adapter that shows the same six strings, given once to the constructor, for
     * whichever marker is tapped; because getInfoWindow returns a view, the Maps API uses it as
     * the whole window and does not call getInfoContents.
     */
    public class MapaSnippet implements GoogleMap.InfoWindowAdapter {
        /**
         * One inflated view, refilled on every getInfoWindow call.
         */
        private final View mymarkerview = getLayoutInflater().inflate(R.layout.info_window, null);
        private String endereco, telefone, cidade, email, distancia, imagem;

        MapaSnippet(String mTituloMapa, String mSnippetMapa, String mCidade, String mEmail, String mDistancia, String mImagem) {
            endereco = mTituloMapa; telefone = mSnippetMapa; cidade = mCidade; email = mEmail; distancia = mDistancia; imagem = mImagem;
        }

        private void render(Marker marker, View view) {
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mymarkerview);

            // Getting references to the views
            TextView txtEndereco = mymarkerview.findViewById(R.id.infoWindowEndereco);
            TextView txtTelefone = mymarkerview.findViewById(R.id.infoWindowTelefone);
            TextView txtCidade = mymarkerview.findViewById(R.id.infoWindowCidade);
            TextView txtEmail = mymarkerview.findViewById(R.id.infoWindowEmail);
            TextView txtDist = mymarkerview.findViewById(R.id.infoWindowDist);
            ImageView imgFoto = mymarkerview.findViewById(R.id.infoWindowImg);

            // Filling in the salon data
            txtEndereco.setText(endereco);
            txtTelefone.setText(telefone);
            txtCidade.setText(cidade);
            txtEmail.setText(email);
            txtDist.setText(distancia);
            // The logo shows while the image loads and again if loading fails.
            Picasso.get().load(imagem).error(R.drawable.logo).placeholder(R.drawable.logo).into(imgFoto);
            // Returning the view containing InfoWindow contents
            Log.e("Marker Info", "getInfoWindow");
            return mymarkerview;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        
        // Multi mode: one marker per salon, all sharing one adapter that rebuilds the contents
        // from each marker's title and snippet.
        if (isTodos) {
            final View infoView = getLayoutInflater().inflate(R.layout.info_window, null);
            // Kept only when the lists are empty; otherwise the loop overwrites it and the camera
            // ends on the last salon placed.
            LatLng latLng = new LatLng(-27.102296, -52.618729);
            // informacoes em mapa
            mMap.setInfoWindowAdapter (new GoogleMap.InfoWindowAdapter(){
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the default window frame and makes the Maps API ask
                    // getInfoContents for the inner view.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    Log.e("marker", marker.getTitle());
                    // Getting references to the views
                    TextView txtEndereco = infoView.findViewById(R.id.infoWindowEndereco);
                    TextView txtTelefone = infoView.findViewById(R.id.infoWindowTelefone);
                    TextView txtCidade = infoView.findViewById(R.id.infoWindowCidade);
                    TextView txtEmail = infoView.findViewById(R.id.infoWindowEmail);
                    TextView txtDist = infoView.findViewById(R.id.infoWindowDist);
                    ImageView imgFoto = infoView.findViewById(R.id.infoWindowImg);

                    // snippet: telefone;cidade;email;distancia;imagem
                    String[] dados = marker.getSnippet().split(";", -1);
                    txtEndereco.setText(marker.getTitle());
                    txtTelefone.setText(dados[0]);
                    txtCidade.setText(dados[1]);
                    txtEmail.setText(dados[2]);
                    txtDist.setText(dados[3]);
                    // Same empty-path guard as in onCreate, applied per marker.
                    Picasso.get().load(dados[4].isEmpty() ? "http://about:blank" : dados[4]).error(R.drawable.logo).placeholder(R.drawable.logo).into(imgFoto);
                    // Returning the view containing InfoWindow contents
                    return infoView;
                }
            });

            //define os marcadores e as posicoes
            for (int i = 0; i < salNome.size(); i++) {
                // Every list must hold at least salNome.size() entries, and each latitude and
                // longitude must parse as a double.
                latLng = new LatLng(Double.parseDouble(salLatitude.get(i)), Double.parseDouble(salLongitude.get(i)));
                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).title(salNome.get(i)));
                String enderecoItem = salEndereco.get(i);
                String telefoneItem = salTelefone.get(i);
                String cidadeItem = salCidade.get(i);
                String emailItem = salEmail.get(i);
                String distanciaItem = salDistancia.get(i);
                String imagemItem = salImagem.get(i);
                // The name given to addMarker is replaced by the address, which the adapter shows
                // in the endereco field.
                marker.setTitle(enderecoItem);
                // Packs the five remaining fields in the order getInfoContents unpacks them; none
                // may contain ';' or the positions shift.
                marker.setSnippet(telefoneItem +';'+ cidadeItem +';'+ emailItem +';'+ distanciaItem +';'+ imagemItem);
            }

            //Verifica se foi concedida a permissao
            if(ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                // Enabled only if the permission is already granted; nothing is requested here.
                mMap.setMyLocationEnabled(true);
            }

            // Zoom 15 centred on latLng, which is the last salon placed or the starting point when
            // there were none.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        } else if(!latitude.equals("") && !longitude.equals("")){
            // Single mode adds a marker only when both coordinates are non-empty; otherwise no
            // marker, adapter or camera move is set.
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            // The snippet is set, but the adapter below ignores it and reads the activity fields
            // directly.
            Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).title(nome).snippet(endereco + "\n" + telefone));

            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Inflates a fresh view on every call, unlike the shared view used in multi
                    // mode.
                    View infoView = getLayoutInflater().inflate(R.layout.info_window, null);
                    TextView txtEndereco = infoView.findViewById(R.id.infoWindowEndereco);
                    TextView txtTelefone = infoView.findViewById(R.id.infoWindowTelefone);
                    TextView txtCidade = infoView.findViewById(R.id.infoWindowCidade);
                    TextView txtEmail = infoView.findViewById(R.id.infoWindowEmail);
                    TextView txtDist = infoView.findViewById(R.id.infoWindowDist);
                    ImageView imgFoto = infoView.findViewById(R.id.infoWindowImg);

                    txtEndereco.setText(endereco);
                    txtTelefone.setText(telefone);
                    txtCidade.setText(cidade);
                    txtEmail.setText(email);
                    txtDist.setText(distancia);
                    Picasso.get().load(imagem).error(R.drawable.logo).placeholder(R.drawable.logo).into(imgFoto);
                    return infoView;
                }
            });

            //Verifica se foi concedida a permissao
            if(ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                mMap.setMyLocationEnabled(true);
            }
            // Opens the info window at once so the salon details show without a tap.
            marker.showInfoWindow();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {//recebe os resultados da requisicao
        // Enables my-location only for request code 12 answered with exactly the fine-location
        // permission granted.
        if(requestCode == REQUEST_PERMITION_CODE &&
                //faz if para verificar se for sim
                permissions.length == 1 &&
                android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED){
            //e ativa a mylocation
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Loads the opening hours for one salon code and renders them into layoutHorarios on the main
     * thread.
     */
    public class ProcessoHorarioFuncionamento extends AsyncTask<String, ArrayList<String>, Integer> {
        private Context context;

        public ProcessoHorarioFuncionamento(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... args) {
            // args[0] is the codigo passed to execute, appended as pescodigo.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaHorarioFuncionamento&pescodigo=" + args[0];
            // Five parallel lists, one entry per day, in the order of the "result" array.
            ArrayList<String> salDia = new ArrayList<>();
            ArrayList<String> salHora1 = new ArrayList<>();
            ArrayList<String> salHora2 = new ArrayList<>();
            ArrayList<String> salHora3 = new ArrayList<>();
            ArrayList<String> salHora4 = new ArrayList<>();

            JSONParser jParser = new JSONParser();
            // When this returns null nothing is published, so layoutHorarios stays empty and the
            // dialog shows no rows.
            JSONObject json = jParser.getJSONFromUrl(url);
            // Getting the result array
            if (json != null) {
                try {
                    JSONArray contacts = json.getJSONArray("result");
                    // looping through all opening hours
                    for(int i = 0; i < contacts.length(); i++){
                        JSONObject c = contacts.getJSONObject(i);
                        // Storing each json item in variable
                        salDia.add(c.getString("Dia"));
                        salHora1.add(c.getString("PHF_Hora1"));
                        salHora2.add(c.getString("PHF_Hora2"));
                        salHora3.add(c.getString("PHF_Hora3"));
                        salHora4.add(c.getString("PHF_Hora4"));
                    }
                    // Hands all five lists to onProgressUpdate; a JSONException inside the loop
                    // skips this call, so a partial list is never shown.
                    publishProgress(salDia, salHora1, salHora2, salHora3, salHora4);
                    try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The result is always 1, and onPostExecute does not read it.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(ArrayList<String>... valueRecebidos) {
            // Clearing first keeps rows from repeating if progress is published more than once.
            layoutHorarios.removeAllViews();
            if (valueRecebidos[0] != null && !valueRecebidos[0].isEmpty()) {
                if (valueRecebidos[0].size() > 0) {
                    // One inflated row per day; the four hours form two ranges, e.g. 08:00, 12:00,
                    // 13:30, 18:00 gives "08:00 - 12:00 | 13:30 - 18:00".
                    for(int x = 0; x < valueRecebidos[0].size(); x++) {
                        View regLayout = View.inflate(context, R.layout.view_horario_funcionamento, null);
                        TextView txtDia = regLayout.findViewById(R.id.txtFuncDia);
                        TextView txtHora = regLayout.findViewById(R.id.txtFuncHora);
                        Log.e(valueRecebidos[0].get(x), valueRecebidos[1].get(x));
                        txtDia.setText(valueRecebidos[0].get(x));
                        txtHora.setText(valueRecebidos[1].get(x) + " - " + valueRecebidos[2].get(x) + " | " + valueRecebidos[3].get(x) + " - " + valueRecebidos[4].get(x));
                        layoutHorarios.addView(regLayout);
                    }
                } else {
                    Log.e("else", "size 0");
                    View regLayout = View.inflate(context, R.layout.view_horario_funcionamento, null);
                    TextView txtDia = regLayout.findViewById(R.id.txtFuncDia);
                    txtDia.setText(getString(R.string.detalhes_lembrete_informado));
                    layoutHorarios.addView(regLayout);
                }
            } else {
                // A null or empty day list yields a single row with the
                // detalhes_lembrete_informado string in the day field.
                Log.e("else", "size 0");
                View regLayout = View.inflate(context, R.layout.view_horario_funcionamento, null);
                TextView txtDia = regLayout.findViewById(R.id.txtFuncDia);
                txtDia.setText(getString(R.string.detalhes_lembrete_informado));
                layoutHorarios.addView(regLayout);
            }
        }
    }

}
