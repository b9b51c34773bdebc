package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.List;

/** A geocoding answer (the geocoder's own keys). */
public class GeocodeResponse {
    private List<ResultsItem> results;

    public List<ResultsItem> getResults() { return results; }
}
