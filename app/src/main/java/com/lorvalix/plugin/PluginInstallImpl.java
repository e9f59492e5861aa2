/*
 * CMPackageManagerImpl calls InstallCallBackImpl with the install result. On success it records
 * ext.version through PluginConfigUtils; on failure it only logs.
 */
package com.lorvalix.plugin;

import android.util.Log;

import com.ixratia.pluginlibrary.pm.CMPackageManagerImpl;

/**
 * Install callbacks handed to CMPackageManagerImpl.
 */
public class PluginInstallImpl
{
    /**
     * Records the installed package and version on success, and logs a failure.
     */
    public static class InstallCallBackImpl implements CMPackageManagerImpl.InstallCallBack
    {
        private final PluginDataExt ext;
        private final int installType;
        private final boolean isBuildInCallBack;

        public InstallCallBackImpl(PluginDataExt ext, int installType, boolean isBuildInCallBack)
        {
            this.ext = ext;
            this.installType = installType;
            this.isBuildInCallBack = isBuildInCallBack;
        }

        @Override
        public void onInstallResult(String packageName, boolean success)
        {
            // The version comes from the PluginDataExt given at construction, but the preference
            // key is the packageName this callback receives, not ext.packageName. installType and
            // isBuildInCallBack appear only in the failure log.
            if (success)
                PluginConfigUtils.setInstalledVersion(packageName, ext.version);
            else
                Log.w("PluginInstall", "install failed: " + packageName + " type " + installType
                        + " buildIn " + isBuildInCallBack);
        }
    }
}
