/*
 * Compares this app's version code with the one stored at the last start to tell whether this
 * process is the first run since an install or update, then stores the current code.
 */
package com.ixratia.ucar.utils;

import android.content.pm.PackageManager;

import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.utils.system.DataUtils;

/** Whether this process is the first run after an install or update, decided once per process. */
public class VersionUpdateInfo {
    private static final String KEY_VERSION = "key_version_code";
    private static VersionUpdateInfo instance;
    private final boolean firstOpen;

    private VersionUpdateInfo() {
        PilotApp app = PilotApp.getInstance();
        long own;
        try {
            // A failed lookup counts as version 0.
            own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            own = 0;
        }
        // -1 is returned when nothing was stored, so a fresh install counts as a first open.
        // Example: stored 41 and own 42 give true; 42 is then stored, and the next process gets
        // false.
        firstOpen = DataUtils.getPreferences(KEY_VERSION, -1L) != own;
        DataUtils.putPreferences(KEY_VERSION, own);
    }

    /**
     * The answer is computed once per process; without the singleton, a second call would already
     * see the new stored code and return false.
     */
    public static synchronized VersionUpdateInfo getInstance() {
        if (instance == null)
            instance = new VersionUpdateInfo();
        return instance;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }
}
