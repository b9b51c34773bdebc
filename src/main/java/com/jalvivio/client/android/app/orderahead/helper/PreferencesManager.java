/*
 * Wraps the default SharedPreferences with typed getters and setters. Each setter uses apply,
 * which changes the in-memory value at once and writes to disk in the background, so a read right
 * after a set sees the new value. Reading a key with a type other than the one stored there throws
 * ClassCastException.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.List;

/** The app's settings: the default SharedPreferences, shared with AppUtil's and Utils' helpers. */
public class PreferencesManager {
    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored text, or "" when none. */
    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns false for a missing key; the value is boxed but never null.
     */
    public Boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key) {
        // Returns 0 for a missing key, so a stored 0 and no value look the same.
        return preferences.getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Stores the list as JSON. */
    public void setListValue(String key, List<?> list) {
        // The list is stored as JSON text without its element type. Read it back with
        // getStringValue and parse it with Gson, giving the element type yourself.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }
}
