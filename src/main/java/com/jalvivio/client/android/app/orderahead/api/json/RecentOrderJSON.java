package com.jalvivio.client.android.app.orderahead.api.json;

import com.google.gson.Gson;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/** Reads recent orders: Olo answers {"orders":[order…]}, Open Dining a bare array of orders. */
public class RecentOrderJSON {
    public static List<OrderDetails> fromJSON(JSONObject json) {
        return fromJSONARRAY(json.optJSONArray("orders").toString());
    }

    public static List<OrderDetails> fromJSONARRAY(String json) {
        return Arrays.asList(new Gson().fromJson(json, OrderDetails[].class));
    }
}
