/*
 * Walks one ListView through three steps, each driven by an ApiService callback tag. onCreate
 * picks the provider from is_open_dining_enabled and asks for restaurants. Tapping a store saves
 * it and asks for its menu, and tapping a product asks for its option groups, which open
 * AddItemQuantityActivity. The store and product fields carry the taps over to the later steps,
 * and any exception while handling an answer shows the service error message.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts an order: the ordering service's stores, then the chosen store's products; a product opens
 * AddItemQuantityActivity with its option groups.
 */
public class NewOrderActivity extends BaseActivity implements NetworkListener {
    private ApiService apiService;
    private ListView listView;
    private Store[] stores;
    private Store store;
    private JSONArray products;
    private JSONObject product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);
        listView = findViewById(R.id.newOrderListView);
        // The provider is set before the first request is made.
        ApiProvider.setApiCurrentProvider(getResources().getBoolean(R.bool.is_open_dining_enabled)
                ? ApiProvider.Provider.OPENDINING : ApiProvider.Provider.OlO);
        apiService = new ApiService(this, this, NewOrderActivity.class.getSimpleName());
        apiService.getRestaurants();
    }

    private void showRows(List<String> rows) {
        // Each step replaces the adapter, and its case below replaces the click listener, so
        // positions always refer to the current list.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        try {
            // Every answer, the modifiers included, must parse as a JSON object or it falls to the
            // catch.
            JSONObject json = new JSONObject(response.toString());
            List<String> rows = new ArrayList<>();
            switch (tag) {
                case "get_restaurants_tag":
                    // Rows are built in array order, so a tapped position indexes the same store
                    // in stores.
                    stores = new Gson().fromJson(json.getJSONArray("restaurants").toString(), Store[].class);
                    for (Store each : stores) {
                        rows.add(each.getName());
                    }
                    showRows(rows);
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        store = stores[position];
                        // The chosen store is persisted so that other screens, such as
                        // HomeActivity.getStoreObject, can read it back.
                        saveStoreObject(store);
                        apiService.getMenuProducts(store.getId());
                    });
                    break;
                case "get_menu_products_tag":
                    // The products array is kept so the click listener can index it by position.
                    products = json.getJSONArray("products");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject each = products.getJSONObject(i);
                        // Each row is the name, two spaces, then the cost formatted by Utils.
                        rows.add(each.getString("name") + "  "
                                + Utils.convertToTwoDecimalWithDollarSymbol(each.getDouble("cost")));
                    }
                    showRows(rows);
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        product = products.optJSONObject(position);
                        apiService.getProductModifiers(product.optString("id"));
                    });
                    break;
                case "get_product_modifiers_tag":
                    // This uses the store and product chosen in the earlier taps and passes the
                    // raw modifiers answer on as text.
                    AddItemQuantityActivity.start(this, store, product.getString("id"), product.getString("name"),
                            response.toString(), null);
                    break;
                default:
                    // Unknown tags are ignored and leave the list as it was.
                    break;
            }
        } catch (Exception e) {
            // The catch covers missing keys, bad JSON and Gson failures alike.
            Utils.showServiceErrorMessage(this, e);
        }
    }

    @Override
    public void onError(Object error, String tag) {
        Utils.showServiceErrorMessage(this, error);
    }
}
