/* Stand-in for the legacy Google Places API of play-services-places (com.google.android.gms.location.places), not served by Maven Central: only the members the app calls. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

/** With no Places service on hand, each query completes with a failed status and no results. */
final class UnavailableGeoDataApi implements GeoDataApi {

    private static Status unavailable() {
        return new Status(CommonStatusCodes.ERROR, "The Places Geo Data service is not available");
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return new DonePendingResult<>(new PlaceBuffer(unavailable(), Collections.<Place>emptyList()));
    }

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  LatLngBounds bounds, AutocompleteFilter filter) {
        return new DonePendingResult<>(new AutocompletePredictionBuffer(unavailable(),
                Collections.<AutocompletePrediction>emptyList()));
    }
}
