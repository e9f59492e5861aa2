package com.lorvalix.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvalix.base.application.PilotApp;

import java.io.File;

/**
 * Where downloaded plugin APKs are saved, and which plugin versions are installed.
 */
public class PluginConfigUtils
{
    /**
     * A separate file from the app's "ucar" preferences; its keys are package names.
     */
    private static final String PREFS = "plugin_versions";

    public static String getFullSavePluginPath(Context context, String packageName)
    {
        // For "foo" this gives <filesDir>/plugin_download/foo.apk. The folder is not created here.
        return new File(new File(context.getFilesDir(), "plugin_download"), packageName + ".apk").getPath();
    }

    public static String getInstalledVersion(String packageName)
    {
        // Null means no version is recorded for the package.
        return prefs().getString(packageName, null);
    }

    /** Records the installed version, or forgets the package when version is null. */
    public static void setInstalledVersion(String packageName, String version)
    {
        if (version == null)
            prefs().edit().remove(packageName).apply();
        else
            prefs().edit().putString(packageName, version).apply();
    }

    private static SharedPreferences prefs()
    {
        return PilotApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
