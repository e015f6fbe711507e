/*
 * Static helpers that read or write one typed value in the app's default shared preferences. Each
 * helper looks up the preferences afresh through prefs. A getter returns the given default when
 * the key is absent. A setter saves with apply, so later reads in this process see the value at
 * once while the disk write finishes in the background.
 */
package com.valtetro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the module's settings in the app's default shared preferences, where User and
 * AppUtil keep theirs.
 */
public class SharedPreferencesUtil {

    /**
     * Every helper goes through here, so all of them read and write the same preference file and
     * share its keys.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key stored under another type makes the platform getter throw ClassCastException instead
     * of returning the default, so each key must keep one type across all callers.
     */
    public static String getSharedPreferencesString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putSharedPreferencesString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getSharedPreferencesLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putSharedPreferencesLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getSharedPreferencesInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putSharedPreferencesInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getSharedPreferencesBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putSharedPreferencesBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
