package com.lorvalix.plugin;

/**
 * One plugin as its config describes it, plus where its APK is read from.
 */
public class PluginDataExt
{
    public String packageName;

    public String version;

    /**
     * Hex MD5 of the APK, compared ignoring case.
     */
    public String md5;

    /** "assets" when pluginPath is an asset path, otherwise a file path. */
    public String mFileSourceType;

    public String pluginPath;

    /**
     * True when a different version of this package is recorded as installed.
     */
    public boolean isUpdataVer()
    {
        String installed = PluginConfigUtils.getInstalledVersion(packageName);
        // No recorded version counts as no update, so a first install deletes nothing. A null
        // version against a recorded one counts as an update.
        return installed != null && !installed.equals(version);
    }
}
