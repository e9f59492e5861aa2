package com.lorvalix.plugin;

import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.utils.security.MD5;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a plugin APK against the md5 that its config gives.
 */
public class PluginSecurityController
{
    /**
     * True only when the APK's MD5 equals the config's md5; false when it is missing or unreadable.
     */
    public static boolean isIntegrityPluginApk(PluginDataExt ext)
    {
        // Without an md5 or a path there is nothing to compare, so the plugin is refused.
        if (ext == null || ext.md5 == null || ext.pluginPath == null)
            return false;
        // "assets" reads through the app's AssetManager; any other source type is treated as a
        // file path.
        try (InputStream in = "assets".equals(ext.mFileSourceType)
                ? PilotApp.getInstance().getAssets().open(ext.pluginPath)
                : new FileInputStream(ext.pluginPath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Hashes in 8 KB chunks, so a large APK is never loaded whole.
            for (int n; (n = in.read(buffer)) > 0; )
                digest.update(buffer, 0, n);
            // Ignoring case lets an upper-case md5 in the config match toHex's lower-case output.
            return ext.md5.equalsIgnoreCase(MD5.toHex(digest.digest()));
        } catch (Exception e) {
            return false;
        }
    }
}
