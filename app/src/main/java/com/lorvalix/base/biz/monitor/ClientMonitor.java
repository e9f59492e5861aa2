package com.lorvalix.base.biz.monitor;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;

import java.util.Arrays;

/** Stand-in for the analytics client: every event and message is written to the log. */
public class ClientMonitor {

    private static final String TAG = "ClientMonitor";
    private static AMapLocation cityLocation;

    /**
     * deepToString prints nested arrays, and prints "null" for a null array.
     */
    public static void event(Context context, String key, Object[] attributes) {
        Log.i(TAG, key + " " + Arrays.deepToString(attributes));
    }

    /** Keeps the location whose city later events belong to. */
    public static void setCityId(AMapLocation location) {
        cityLocation = location;
    }

    /**
     * Logged at info level under the tag, with the key before the message.
     */
    public static void addLogMessage(String key, String message) {
        Log.i(TAG, key + ": " + message);
    }
}
