/* Stand-in for the legacy Google Places API of play-services-places (com.google.android.gms.location.places), not served by Maven Central: only the members the app calls. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

/** The predictions a getAutocompletePredictions query returned, with its status. Release it when done. */
public class AutocompletePredictionBuffer extends ResultBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        super(status, predictions);
    }
}
