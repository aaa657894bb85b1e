/* Stand-in for the legacy Google Places API of play-services-places (com.google.android.gms.location.places), not served by Maven Central: only the members the app calls. */
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * GEO_DATA_API is a real Api that GoogleApiClient.Builder.addApi accepts; its client connects
 * locally. There is no Places service behind it, so every query completes with a failed status.
 */
public final class Places {

    /** Options of GEO_DATA_API; none are needed. */
    public static final class PlacesOptions implements Api.ApiOptions.NotRequiredOptions {
        private PlacesOptions() {
        }
    }

    public static final Api<PlacesOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<LocalPlacesClient, PlacesOptions>() {
                @Override
                public LocalPlacesClient buildClient(Context context, Looper looper, ClientSettings settings, PlacesOptions options,
                                                     GoogleApiClient.ConnectionCallbacks callbacks,
                                                     GoogleApiClient.OnConnectionFailedListener failed) {
                    return new LocalPlacesClient(context, looper, callbacks);
                }
            },
            new Api.ClientKey<LocalPlacesClient>());

    public static final GeoDataApi GeoDataApi = new UnavailableGeoDataApi();

    private Places() {
    }
}
