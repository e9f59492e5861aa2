/*
 * Robolectric tests of installing and removing one plugin package through PluginInstallController
 * and CMPackageManagerImpl. downloaded() copies the APK bundled in the app's assets to the save
 * path given by PluginConfigUtils, then wraps it in a PluginDataExt with a chosen version and MD5.
 * Each test installs or uninstalls and then checks both the installed APK and the recorded
 * version. The first test expects version "1" to be installed already, just from starting the app.
 */
package com.lorvalix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixratia.pluginlibrary.pm.CMPackageManagerImpl;
import com.lorvalix.base.application.PilotApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallControllerTest {

    private static final String PKG = "com.ixratia.plugin.demo";
    /**
     * The tests treat this as the MD5 that matches the bundled APK; any other value stands for a
     * mismatch.
     */
    private static final String MD5 = "25ad5cba5d2f64df9209df9753492437";

    private final Context app = PilotApp.getInstance();
    private final CMPackageManagerImpl pm = CMPackageManagerImpl.getInstance(app);

    private PluginDataExt downloaded(String version, String md5) throws Exception {
        File file = new File(PluginConfigUtils.getFullSavePluginPath(app, PKG));
        // Creates the save folder so FileOutputStream can create the file; the boolean result is
        // ignored.
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("pluginapp/" + PKG + ".apk");
             OutputStream out = new FileOutputStream(file)) {
            // transferTo, available from Java 9, copies the whole asset.
            in.transferTo(out);
        }
        PluginDataExt ext = new PluginDataExt();
        ext.packageName = PKG;
        ext.version = version;
        ext.md5 = md5;
        ext.pluginPath = file.getPath();
        return ext;
    }

    @Test
    public void appStartInstallsTheBundledPlugin() {
        assertTrue(pm.getInstalledApk(PKG).exists());
        assertEquals("1", PluginConfigUtils.getInstalledVersion(PKG));
    }

    @Test
    public void pluginWithWrongMd5IsSkipped() throws Exception {
        // Uninstalls first, so the copy installed at app start cannot hide whether the wrong-MD5
        // install was skipped.
        pm.uninstall(PKG);
        PluginDataExt ext = downloaded("2", "00000000000000000000000000000000");
        PluginInstallController.getInstance().installApkFile(app, ext.pluginPath, ext);
        assertFalse(pm.getInstalledApk(PKG).exists());
        assertNull(PluginConfigUtils.getInstalledVersion(PKG));
        // Also checks that malformed JSON makes parsePluginJson give null.
        assertNull(new PluginListModel(app).parsePluginJson("{bad"));
    }

    @Test
    public void installApkFileReplacesAnOlderVersion() throws Exception {
        PluginDataExt ext = downloaded("2", MD5);
        // The test expects isUpdataVer to be true while version 2 is newer than the installed 1,
        // and false once 2 is installed.
        assertTrue(ext.isUpdataVer());
        PluginInstallController.getInstance().installApkFile(app, ext.pluginPath, ext);
        assertEquals("2", PluginConfigUtils.getInstalledVersion(PKG));
        assertFalse(ext.isUpdataVer());

        PluginDataExt next = downloaded("3", MD5);
        // The four-argument overload with true must also replace the installed version, here 2
        // with 3.
        PluginInstallController.getInstance().installApkFile(app, next.pluginPath, next, true);
        assertEquals("3", PluginConfigUtils.getInstalledVersion(PKG));
        assertTrue(pm.getInstalledApk(PKG).exists());
    }

    @Test
    public void uninstallRemovesSavedAndInstalledCopies() throws Exception {
        File saved = new File(downloaded("1", MD5).pluginPath);
        assertTrue(PluginInstallController.getInstance().uninstallWithoutCallback(app, PKG));
        assertFalse(saved.exists());
        assertFalse(pm.getInstalledApk(PKG).exists());
        // The test expects an empty package name to give false.
        assertFalse(PluginInstallController.getInstance().uninstallWithoutCallback(app, ""));
    }
}
