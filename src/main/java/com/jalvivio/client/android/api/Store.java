/*
 * Holds one store as Gson fills it from the loyalty service's JSON, matching JSON keys to field
 * names. PxAPI's store lookups return it, and it is Serializable so it can travel in an Intent or
 * Bundle.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

/** A store of the loyalty service's store list (the fields of its JSON). */
public class Store implements Serializable {
    private String id;
    private String code;
    private String extRef;
    private String name;
    private String streetAddress;
    private String city;
    private String state;
    private String zip;
    private String phone;
    /**
     * Left at 0.0 when the JSON has no latitude; the same holds for longitude.
     */
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPhone() {
        return phone;
    }

    public String getId() {
        return id;
    }
}
