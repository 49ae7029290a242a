/*
 * Wraps one private SharedPreferences file chosen by name; helpers built with the same name read
 * and write the same values.
 */
package com.lanralor.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across launches in one named SharedPreferences file.
 */
public class PreferencesHelper {
    private SharedPreferences _preferences;

    public PreferencesHelper(Context context, String name) {
        _preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return _preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value even before it is saved.
        _preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return _preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        _preferences.edit().putBoolean(key, value).apply();
    }
}
