package com.jalvivio.client.android.app.orderahead.api.json;

import com.google.gson.Gson;
import com.jalvivio.client.android.app.orderahead.api.model.BillingSchemes;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads {"billingSchemes":[…]}; no list answers an empty one. */
public class BillingSchemesJSON {
    public static List<BillingSchemes> fromJSON(JSONObject json) {
        // Gson maps each element by field name. Arrays.asList gives a fixed-size list, so callers
        // cannot add to it or remove from it.
        return json.has("billingSchemes")
                ? Arrays.asList(new Gson().fromJson(json.optJSONArray("billingSchemes").toString(), BillingSchemes[].class))
                : new ArrayList<>();
    }
}
