/* Stand-in for the MapViewPager library (com.github.nitrico.mapviewpager), not served by Maven Central: only the members the app calls, on AndroidX types. */
package com.github.nitrico.mapviewpager;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ties a ViewPager to a map: each page has one (Adapter) or several (MultiAdapter) camera
 * positions, shown as markers. Turning a page moves the camera to that page's positions, and
 * tapping a marker turns to its page.
 */
public class MapViewPager {

    public interface Callback {
        void onMapViewPagerReady();
    }

    /** Pages with one camera position each; the page title is the marker title. */
    public abstract static class Adapter extends FragmentStatePagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public abstract CameraPosition getCameraPosition(int position);
    }

    /** Pages with a list of camera positions each, one marker per position. */
    public abstract static class MultiAdapter extends FragmentStatePagerAdapter {
        public MultiAdapter(FragmentManager fm) {
            super(fm);
        }

        public abstract List<CameraPosition> getCameraPositions(int page);

        public abstract String getMarkerTitle(int page, int marker);
    }

    public static class Builder {
        private SupportMapFragment mapFragment;
        private ViewPager viewPager;
        private int position;
        private FragmentStatePagerAdapter adapter;
        private Callback callback;

        public Builder(Context context) {
        }

        public Builder mapFragment(SupportMapFragment mapFragment) {
            this.mapFragment = mapFragment;
            return this;
        }

        public Builder viewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public Builder adapter(Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder adapter(MultiAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public MapViewPager build() {
            if (mapFragment == null || viewPager == null || adapter == null) {
                throw new IllegalStateException("mapFragment, viewPager and adapter are required");
            }
            return new MapViewPager(this);
        }
    }

    private static final int BOUNDS_PADDING_PX = 120;

    private final ViewPager viewPager;
    private final FragmentStatePagerAdapter adapter;
    private final Callback callback;
    private GoogleMap map;

    private MapViewPager(Builder builder) {
        viewPager = builder.viewPager;
        adapter = builder.adapter;
        callback = builder.callback;
        viewPager.setAdapter(adapter);
        if (builder.position > 0 && builder.position < adapter.getCount()) viewPager.setCurrentItem(builder.position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                if (map != null) showPage(page, true);
            }
        });
        builder.mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                onMap(googleMap);
            }
        });
    }

    /** The map, or null until it is ready (see Callback). */
    public GoogleMap getMap() {
        return map;
    }

    private void onMap(GoogleMap googleMap) {
        map = googleMap;
        for (int page = 0; page < adapter.getCount(); page++) {
            List<CameraPosition> positions = positions(page);
            for (int i = 0; i < positions.size(); i++) {
                CameraPosition camera = positions.get(i);
                if (camera == null) continue;
                Marker marker = map.addMarker(new MarkerOptions().position(camera.target).title(title(page, i)));
                if (marker != null) marker.setTag(page);
            }
        }
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTag() instanceof Integer) viewPager.setCurrentItem((Integer) marker.getTag());
                return false;
            }
        });
        showPage(viewPager.getCurrentItem(), false);
        if (callback != null) callback.onMapViewPagerReady();
    }

    private void showPage(int page, boolean animate) {
        List<CameraPosition> positions = new ArrayList<>(positions(page));
        positions.removeAll(Collections.singleton(null));
        if (positions.isEmpty()) return;
        CameraUpdate update;
        if (positions.size() == 1) {
            update = CameraUpdateFactory.newCameraPosition(positions.get(0));
        } else {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (CameraPosition camera : positions) bounds.include(camera.target);
            update = CameraUpdateFactory.newLatLngBounds(bounds.build(), BOUNDS_PADDING_PX);
        }
        try {
            if (animate) map.animateCamera(update); else map.moveCamera(update);
        } catch (IllegalStateException e) {
            // Bounds need a laid-out map; fall back to the page's first position.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(positions.get(0)));
        }
    }

    private List<CameraPosition> positions(int page) {
        try {
            if (adapter instanceof Adapter) {
                return Collections.singletonList(((Adapter) adapter).getCameraPosition(page));
            }
            List<CameraPosition> list = ((MultiAdapter) adapter).getCameraPositions(page);
            return list == null ? Collections.<CameraPosition>emptyList() : list;
        } catch (RuntimeException e) {
            // A page whose positions cannot be built gets no marker.
            return Collections.emptyList();
        }
    }

    private String title(int page, int marker) {
        if (adapter instanceof MultiAdapter) return ((MultiAdapter) adapter).getMarkerTitle(page, marker);
        CharSequence title = adapter.getPageTitle(page);
        return title == null ? null : title.toString();
    }
}
