/* Stand-in for the legacy Google Places API of play-services-places (com.google.android.gms.location.places), not served by Maven Central: only the members the app calls. */
package com.google.android.gms.location.places;

/** Restricts autocomplete predictions to one place type. */
public final class AutocompleteFilter {

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public static final class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
