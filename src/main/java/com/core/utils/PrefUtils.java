/*
 * Static getters and setters for boolean, long and String values in the app's one default
 * preference file; each call looks the store up again through getPrefs, and every write goes
 * through apply.
 */
package com.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences.
 */
public class PrefUtils {

    private static SharedPreferences getPrefs(Context context) {
        // The application context is passed in, so every caller, Activity or not, reaches the same
        // default file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // def is returned only when key is absent; a key stored with another type throws
        // ClassCastException.
        return getPrefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply returns without waiting for the disk write, and a read right after already sees
        // the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return getPrefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
