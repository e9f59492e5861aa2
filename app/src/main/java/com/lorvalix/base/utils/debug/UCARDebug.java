/*
 * Wraps android.util.Log: Info writes at info level and Log at debug level, with the tag UCAR
 * unless one is given. Both drop the message when EnvConfig.IS_DEBUG is false, and both turn a
 * null message into "null".
 */
package com.lorvalix.base.utils.debug;

import android.util.Log;

import com.lorvalix.base.config.EnvConfig;

/** Debug logging, written only when EnvConfig.IS_DEBUG is set. */
public class UCARDebug {

    private static final String TAG = "UCAR";

    public static void Info(String msg) {
        Info(TAG, msg);
    }

    public static void Info(String tag, String msg) {
        if (EnvConfig.IS_DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void Log(String msg) {
        Log(TAG, msg);
    }

    public static void Log(String tag, String msg) {
        if (EnvConfig.IS_DEBUG) Log.d(tag, String.valueOf(msg));
    }
}
