/*
 * Typed text goes through getFilter. performFiltering calls getAutocomplete on the filter's worker
 * thread, which waits for the Places query and copies each prediction out of the result buffer.
 * publishResults then replaces mResultList and refreshes the list. getCount, getItem and getView
 * read only mResultList, not ArrayAdapter's own storage, so what is shown depends on the last
 * published filter result.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for an AutoCompleteTextView from the Places autocomplete API, limited to the given
 * bounds and filter. Each row shows the place's primary text over its secondary text, with the
 * matched part in bold.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    private final GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;
    /**
     * Replaced as a whole by publishResults, never changed in place. It starts empty, so getCount
     * is 0 before the first query returns.
     */
    private List<AutocompletePrediction> mResultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, android.R.layout.simple_list_item_2);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. Rows always come from simple_list_item_2, so
        // text1 and text2 are both present.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        AutocompletePrediction item = getItem(position);

        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(STYLE_BOLD));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(STYLE_BOLD));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the filter's worker thread, so the blocking query is allowed here.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint or a failed lookup leaves results at count 0 with null values.
                // publishResults turns that into an empty list.
                List<AutocompletePrediction> list = constraint != null ? getAutocomplete(constraint.toString()) : null;
                if (list != null) {
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values become a fresh empty list, so getCount and getItem never see null.
                mResultList = results.values != null ? (List<AutocompletePrediction>) results.values : new ArrayList<>();
                // With no results the data set is invalidated instead of marked changed, so the
                // old suggestions are dropped.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            // The text put in the field when a suggestion is picked.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Passing null asks for the full description with no highlight spans, so the
                    // field gets plain text.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Returns null when the client is not connected or the query fails or times out.
     */
    private List<AutocompletePrediction> getAutocomplete(String query) {
        // Checked first, so no query is sent while the client is disconnected.
        if (!mGoogleApiClient.isConnected()) {
            return null;
        }

        // Blocks the filter thread for up to 60 seconds. A timeout shows up as a non-success
        // status and takes the null path below.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, query, mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        if (buffer == null) {
            return null;
        }

        try {
            if (!buffer.getStatus().isSuccess()) {
                Log.e("PlaceAutocomplete", "Erro na consulta: " + buffer.getStatus().toString());
                return null;
            }

            List<AutocompletePrediction> list = new ArrayList<>(buffer.getCount());
            for (int i = 0; i < buffer.getCount(); i++) {
                // freeze copies each prediction out of the buffer, so the items stay usable after
                // the buffer is released below.
                list.add(buffer.get(i).freeze());
            }
            return list;
        } finally {
            // Runs after the success return and after the failed-status return alike, so the
            // buffer is released once on either path.
            buffer.release();
        }
    }
}
