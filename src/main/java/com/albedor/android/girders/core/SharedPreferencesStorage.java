/*
 * Lets callers read and write string and boolean values by key in the context's default shared
 * preferences, and each store uses a fresh editor and commits at once.
 */
package com.albedor.android.girders.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and stores simple values in the application's default shared preferences.
 */
public class SharedPreferencesStorage {

    private final SharedPreferences preferences;

    public SharedPreferencesStorage(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String readString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void storeString(String key, String value) {
        // commit writes synchronously, so the value is persisted when this returns, but its
        // boolean success result is not passed back to the caller.
        preferences.edit().putString(key, value).commit();
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void storeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
