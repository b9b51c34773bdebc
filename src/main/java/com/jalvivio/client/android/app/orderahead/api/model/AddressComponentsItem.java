package com.jalvivio.client.android.app.orderahead.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One part of a geocoded address, with its types ("postal_code", "locality"…). */
public class AddressComponentsItem {
    @SerializedName("short_name")
    private String shortName;
    private List<String> types;

    public String getShortName() { return shortName; }
    public List<String> getTypes() { return types; }
}
