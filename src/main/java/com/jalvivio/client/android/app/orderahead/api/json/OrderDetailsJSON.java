package com.jalvivio.client.android.app.orderahead.api.json;

import com.google.gson.Gson;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;

import org.json.JSONObject;

/** Reads one order (the keys are OrderDetails' field names). */
public class OrderDetailsJSON {
    public static OrderDetails fromJSON(JSONObject json) {
        return new Gson().fromJson(json.toString(), OrderDetails.class);
    }
}
