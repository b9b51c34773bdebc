package com.jalvivio.client.android.app.orderahead.api.json;

import com.google.gson.Gson;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;

import org.json.JSONObject;

/** Reads a basket (the keys are CreateBasket's field names). */
public class CreateBasketJSON {
    public static CreateBasket fromJSON(JSONObject json) {
        return new Gson().fromJson(json.toString(), CreateBasket.class);
    }
}
