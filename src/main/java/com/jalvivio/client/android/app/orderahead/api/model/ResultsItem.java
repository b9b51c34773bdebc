/*
 * Holds one geocoding result's address components.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One geocoding result. */
public class ResultsItem {
    /**
     * Gson maps this snake_case JSON key to the camelCase field.
     */
    @SerializedName("address_components")
    private List<AddressComponentsItem> addressComponents;

    public List<AddressComponentsItem> getAddressComponents() { return addressComponents; }
}
