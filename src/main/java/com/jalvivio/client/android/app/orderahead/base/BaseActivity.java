package com.jalvivio.client.android.app.orderahead.base;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import org.json.JSONObject;

/** The order-ahead screens' base: the screen size and the selected store, kept in the app's settings. */
public class BaseActivity extends AppCompatActivity {
    public static final String STORE_OBJECT = "StoreObject";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesManager preferencesManager = new PreferencesManager(this);
        preferencesManager.setIntValue("ScreenWidth", getWidth());
        preferencesManager.setIntValue("ScreenHeight", getHeight());
    }

    /** Screen width in px. */
    public int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    /** Keeps the selected store (read back by the screens that need it). */
    public void saveStoreObject(Store store) {
        new PreferencesManager(this).setStringValue(STORE_OBJECT, store == null ? "" : new Gson().toJson(store));
    }

    /** Keeps the restaurant of a get-restaurant-by-id answer for getRestaurantObject. */
    public void setRestaurantObject(JSONObject restaurant) {
        new PreferencesManager(this).setStringValue(RESTAURANT_OBJECT, restaurant.toString());
    }

    /** The restaurant kept by setRestaurantObject, or null. */
    public Restaurant getRestaurantObject() {
        String json = new PreferencesManager(this).getStringValue(RESTAURANT_OBJECT);
        return json.isEmpty() ? null : new Gson().fromJson(json, Restaurant.class);
    }

    public static final String RESTAURANT_OBJECT = "RestaurantObject";
}
