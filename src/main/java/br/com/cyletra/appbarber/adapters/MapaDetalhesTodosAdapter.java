package br.com.cyletra.appbarber.adapters;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.cyletra.appbarber.domain.MapaDetalhesLV;
import br.com.cyletra.appbarber.fragments.MapaDetalhesTodosFragment;

import com.github.nitrico.mapviewpager.MapViewPager;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Multi-marker pager that gives each page a list of camera positions. Here every list holds
 * at most one.
 */
public class MapaDetalhesTodosAdapter extends MapViewPager.MultiAdapter {
    private List<LinkedList<CameraPosition>> listPage;
    /**
     * Static: building another adapter replaces this list for every user of the class.
     */
    public static List<MapaDetalhesLV> detalhesList;

    public MapaDetalhesTodosAdapter(FragmentManager fm, List<MapaDetalhesLV> d) {
        super(fm);
        detalhesList = d;
        listPage = new ArrayList<>();
        // Entries whose coordinates fail to parse are logged and get an empty list, so listPage
        // keeps the same length as detalhesList and page p always maps to entry p.
        for (int i = 0; i < detalhesList.size(); i++) {
            try {
                LinkedList<CameraPosition> list = new LinkedList<>();
                String lat = detalhesList.get(i).getLatitude();
                String lng = detalhesList.get(i).getLongitude();
                Log.e("Lat", " IDX: " + String.valueOf(i) + " - Lat: " + lat);
                Log.e("Long", " IDX: " + String.valueOf(i) + " - Long: " + lng);

                list.add(CameraPosition.fromLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 15));
                listPage.add(list);
            } catch (Exception ex) {
                ex.printStackTrace();
                listPage.add(new LinkedList<CameraPosition>());
            }
        }
    }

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
    public String getMarkerTitle(int pagePosition, int markerPosition) {
        // markerPosition is ignored because each page has a single marker, index 0.
        return detalhesList.get(pagePosition).getNome();
    }

    @Override
    public List<CameraPosition> getCameraPositions(int pagePosition) {
        // Indexed by page, so it relies on listPage keeping the same order and length as
        // detalhesList.
        return listPage.get(pagePosition);
    }
}
