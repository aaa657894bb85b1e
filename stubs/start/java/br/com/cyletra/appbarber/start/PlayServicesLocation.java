/*
 * Part of the start (see Launcher): Google Play services' fused location provider, which a device runs beside the app
 * and Robolectric lacks (play-services-location only binds to it). FusedLocationProviderClient here answers, as the
 * fused provider does, with the freshest location the device's LocationManager knows (set by a test through
 * Robolectric's ShadowLocationManager), and refuses without the location permission. Registered in
 * robolectric.properties.
 */
package br.com.cyletra.appbarber.start;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class PlayServicesLocation {

    @Implementation
    protected Task<Void> flushLocations() {
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        Context context = RuntimeEnvironment.getApplication();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return Tasks.forResult(last);
    }
}
