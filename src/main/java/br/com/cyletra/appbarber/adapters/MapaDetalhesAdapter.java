/*
 * Feeds a map-backed view pager with one page per entry of the detail list, titling each page with
 * the entry's name and centering its map camera on the entry's coordinates. The constructor must
 * run first, since every count, title and camera lookup reads the list it stores.
 */
package br.com.cyletra.appbarber.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.cyletra.appbarber.domain.MapaDetalhesLV;
import br.com.cyletra.appbarber.fragments.MapaDetalhesTodosFragment;

import com.github.nitrico.mapviewpager.MapViewPager;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class MapaDetalhesAdapter extends MapViewPager.Adapter {
    public MapaDetalhesAdapter(FragmentManager fm, List<MapaDetalhesLV> d) {
        super(fm);
        detalhesList = d;
    }

    /**
     * Static, so each new adapter replaces the list seen through this field everywhere.
     */
    public static List<MapaDetalhesLV> detalhesList;

    @Override
    public int getCount() {
        return detalhesList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return MapaDetalhesTodosFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return detalhesList.get(position).getNome();
    }


    @Override
    public CameraPosition getCameraPosition(int position) {
        String lat = detalhesList.get(position).getLatitude();
        String lng = detalhesList.get(position).getLongitude();
        // Latitude and longitude arrive as text and must parse as doubles, or
        // NumberFormatException is thrown; zoom 15 is the same for every page.
        return CameraPosition.fromLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 15);
    }
}
