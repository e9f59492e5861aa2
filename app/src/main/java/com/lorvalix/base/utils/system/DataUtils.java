/*
 * Reads and writes strings and longs in the private preferences file named ucar. The file is
 * fetched through PilotApp on every call, so PilotApp.getInstance must already return the app.
 */
package com.lorvalix.base.utils.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvalix.base.application.PilotApp;

/** The app's SharedPreferences, reached through the PilotApp instance. */
public class DataUtils {

    private static SharedPreferences prefs() {
        return PilotApp.getInstance().getSharedPreferences("ucar", Context.MODE_PRIVATE);
    }

    public static void putPreferences(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void putPreferences(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getPreferences(String key, String def) {
        return prefs().getString(key, def);
    }

    public static long getPreferences(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static int getPreferences(String key, int def) {
        return prefs().getInt(key, def);
    }
}
