/*
 * Copies a plugin APK, from a file path or from the app's assets, into a "plugins" folder under
 * the files dir, named after its package, and deletes that copy on request. Both install entry
 * points open a stream and hand it to install, which writes the target file and reports through
 * InstallCallBack. A failure to open the stream is reported as a failed install without reaching
 * install. getInstalledApk is the one place that builds the file's path, so install and uninstall
 * always agree on where the copy lives.
 */
package com.ixratia.pluginlibrary.pm;

import android.content.Context;

import com.lorvalix.plugin.PluginConfigUtils;
import com.lorvalix.plugin.PluginDataExt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The plugin library's package manager: installs a plugin by copying its APK into the plugin dir
 * under the app's files dir, and removes installed copies.
 */
public class CMPackageManagerImpl {

    public interface InstallCallBack {
        void onInstallResult(String packageName, boolean success);
    }

    public interface PackageDeleteObserver {
        void packageDeleted(String packageName, boolean succeeded);
    }

    private static CMPackageManagerImpl sInstance;

    private final Context context;

    private CMPackageManagerImpl(Context context) {
        // Keeps the application context when there is one, so the shared instance does not hold on
        // to the screen that first asked for it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; contexts passed to later calls are ignored.
     */
    public static synchronized CMPackageManagerImpl getInstance(Context context) {
        if (sInstance == null)
            sInstance = new CMPackageManagerImpl(context);
        return sInstance;
    }

    /** The installed copy of a package. */
    public File getInstalledApk(String packageName) {
        return new File(new File(context.getFilesDir(), "plugins"), packageName + ".apk");
    }

    public void installApkFile(String path, InstallCallBack callBack, PluginDataExt ext) {
        try {
            // A missing or unreadable file makes the FileInputStream constructor throw, which
            // lands in the catch and reports failure without calling install.
            install(new FileInputStream(path), callBack, ext);
        } catch (Exception e) {
            callBack.onInstallResult(ext.packageName, false);
        }
    }

    public void installBuildinApps(String packageName, InstallCallBack callBack, PluginDataExt ext) {
        try {
            // Opens the asset at ext.pluginPath; if that throws, the callback gets the packageName
            // argument with false.
            install(context.getAssets().open(ext.pluginPath), callBack, ext);
        } catch (Exception e) {
            callBack.onInstallResult(packageName, false);
        }
    }

    private void install(InputStream in, InstallCallBack callBack, PluginDataExt ext) {
        File target = getInstalledApk(ext.packageName);
        // Creates the plugins folder on first install; the result is ignored because mkdirs also
        // returns false when the folder already exists.
        target.getParentFile().mkdirs();
        boolean success = true;
        // Try-with-resources closes both streams, including the one the caller opened, whether
        // copying succeeds or fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = input.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (Exception e) {
            // Removes the partly written copy before reporting failure.
            target.delete();
            success = false;
        }
        // The callback runs once, after both streams are closed, with true only when every read
        // and write succeeded.
        callBack.onInstallResult(ext.packageName, success);
    }

    public void deletePackage(String packageName, PackageDeleteObserver observer) {
        boolean deleted = uninstall(packageName);
        // observer may be null; the deletion happens either way.
        if (observer != null)
            observer.packageDeleted(packageName, deleted);
    }

    /** Removes the installed copy; true when the package was installed. */
    public boolean uninstall(String packageName) {
        // File.delete returns false when no copy exists, so the result tells whether the package
        // was installed.
        boolean installed = getInstalledApk(packageName).delete();
        // Passes a null version to PluginConfigUtils for this package whether or not a file was
        // removed.
        PluginConfigUtils.setInstalledVersion(packageName, null);
        return installed;
    }
}
