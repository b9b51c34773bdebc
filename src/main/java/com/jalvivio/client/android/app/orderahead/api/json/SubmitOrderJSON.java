package com.jalvivio.client.android.app.orderahead.api.json;

import com.google.gson.Gson;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;

import org.json.JSONObject;

/** Reads a submitted order (the keys are SubmitOrder's field names). */
public class SubmitOrderJSON {
    public static SubmitOrder fromJSON(JSONObject json) {
        return new Gson().fromJson(json.toString(), SubmitOrder.class);
    }
}
