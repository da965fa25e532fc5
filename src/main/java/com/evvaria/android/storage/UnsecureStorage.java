/*
 * Reads and writes simple typed values in one app-wide SharedPreferences file, reached through the
 * App singleton. Each call opens the preferences by name. Each store or delete applies a single
 * change and commits it synchronously before returning, so the value is readable as soon as the
 * call ends. Reads return the given default when the key is absent.
 */
package com.evvaria.android.storage;

import android.content.SharedPreferences;

import com.evvaria.android.App;

public final class UnsecureStorage {

    /**
     * Every method uses this one file name, so all keys share a single namespace and must not
     * collide.
     */
    private static final String PREFS_NAME = "com.evvaria.android";

    // keys for the key-value map
    public static final String KEY_INSTALLED_VERSION = "installedVersion";
    public static final String KEY_LAST_UPDATE_CHECK = "lastUpdateCheck";

    public static final String PREFERENCE_KEY_LAST_VIEWED_NETWORK_ID = "evvaria.lastViewedNetworkId";

    private UnsecureStorage() {

    }

    public static String readString(String key, String defaultValue) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        // Reading a key that was stored with a different type, for example readString on an int
        // value, makes SharedPreferences throw ClassCastException.
        return settings.getString(key, defaultValue);
    }

    public static void storeString(String key, String value) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes synchronously to disk; its boolean result is not passed back to callers.
        editor.commit();
    }

    public static int readInt(String key, int defaultValue) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        return settings.getInt(key, defaultValue);
    }

    public static void storeInt(String key, int value) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long readLong(String key, long defaultValue) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        return settings.getLong(key, defaultValue);
    }

    public static void storeLong(String key, long value) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(key, defaultValue);
    }

    public static void storeBoolean(String key, boolean value) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void deleteData(String key) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Removing a key that is absent has no effect, and later reads of a removed key return
        // their default.
        editor.remove(key);
        editor.commit();
    }
}
