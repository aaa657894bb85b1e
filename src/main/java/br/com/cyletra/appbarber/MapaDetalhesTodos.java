/*
 * Builds a swipeable pager of place entries that is linked to a map. onCreate reads ten parallel
 * string lists from the intent extras and zips them by index into MapaDetalhesLV items. It hands
 * that list to MapaDetalhesTodosAdapter, then joins the adapter, the map fragment and the
 * ViewPager in a MapViewPager that starts at page 0. Once that MapViewPager reports ready,
 * onMapViewPagerReady pads the map around the pager and the system bars.
 */
package br.com.cyletra.appbarber;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.cyletra.appbarber.adapters.MapaDetalhesTodosAdapter;
import br.com.cyletra.appbarber.domain.MapaDetalhesLV;

import com.github.nitrico.mapviewpager.MapViewPager;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

public class MapaDetalhesTodos extends AppCompatActivity implements MapViewPager.Callback
{

    private MapViewPager mvp;

    private ViewPager viewPager;

    /**
     * Each list is filled from the extra with the same key. Index i of every list describes one
     * entry, and the size of nome sets the entry count, so each other list needs at least that
     * many items.
     */
    private ArrayList<String> nome = null, endereco = null, telefone = null, cidade = null, latitude = null, longitude = null, email = null, imagem = null, distancia = null, codigo  = null;
    private ArrayList<MapaDetalhesLV> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_detalhes_todos);

        // Initializing map fragment
        SupportMapFragment mappy = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // View pager initialization
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setPageMargin(Utils.dp(this, 20));

        // A bottom margin equal to the navigation bar height keeps the pager above that bar.
        Utils.setMargins(viewPager, 0, 0, 0, Utils.getNavigationBarHeight(this));

        Bundle bundle = getIntent().getExtras();

        list = new ArrayList<MapaDetalhesLV>();

        if (bundle != null) {

            nome = bundle.getStringArrayList("nome");
            endereco = bundle.getStringArrayList("endereco");
            telefone = bundle.getStringArrayList("telefone");
            cidade = bundle.getStringArrayList("cidade");
            latitude = bundle.getStringArrayList("latitude");
            longitude = bundle.getStringArrayList("longitude");
            email = bundle.getStringArrayList("email");
            imagem = bundle.getStringArrayList("imagem");
            distancia = bundle.getStringArrayList("distancia");
            codigo = bundle.getStringArrayList("codigo");

        }

        // Populate list with MapaDetalhesLV items
        for (int i = 0; i < nome.size(); i++)
        {
            // Entry i takes element i of each list, in the constructor's order nome, endereco,
            // telefone, cidade, latitude, longitude, email, imagem, distancia, codigo.
            MapaDetalhesLV add = new MapaDetalhesLV(nome.get(i), endereco.get(i), telefone.get(i),cidade.get(i), latitude.get(i), longitude.get(i), email.get(i), imagem.get(i), distancia.get(i), codigo.get(i));
            list.add(add);
        }

        // Initialize adapter
        MapaDetalhesTodosAdapter adapter = new MapaDetalhesTodosAdapter(getSupportFragmentManager(), list);

        // Create view pager
        mvp = new MapViewPager.Builder(this).mapFragment(mappy).viewPager(viewPager).position(0).adapter(adapter).callback(this).build();
    }

    // Callback to wait until the MapViewPager is ready
    @Override
    public void onMapViewPagerReady()
    {
        // This runs after layout, so viewPager.getHeight() holds the measured height. The bottom
        // padding is that height plus the navigation bar height, the right side gets the
        // navigation bar width, and the top gets a fixed 100 through Utils.dp.
        mvp.getMap().setPadding(0, Utils.dp(this, 100), Utils.getNavigationBarWidth(this), viewPager.getHeight() + Utils.getNavigationBarHeight(this));
    }
}
