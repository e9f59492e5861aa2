/*
 * Installs plugin APKs through the plugin library's package manager, either from a given file path
 * or from plugins bundled in the app's assets, and uninstalls them. Bundled plugins are found by
 * listing the "pluginapp" asset folder for ".apk" names and reading a descriptor at
 * pluginapp/<name>/<name>.xml. That descriptor is parsed with PluginListModel and accepted only
 * when it holds exactly one entry whose package name matches the file name. Each install first
 * runs PluginSecurityController's integrity check; only a passing plugin is installed, and an
 * update first has its old package deleted. One shared instance is handed out by getInstance.
 */
package com.lorvalix.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.ixratia.pluginlibrary.pm.CMPackageManagerImpl;
import com.lorvalix.singledex.SingleDex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PluginInstallController
{
   
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PluginInstallController sInstance = null;
    
    /**
     * Install-type codes handed to InstallCallBackImpl so the callback knows which path started
     * the install.
     */
    private static final int INSTALL_ONLINE_PLUGIN = 0;
    
    private static final int INSTALL_BUILDIN_PLUGIN = 1;
    
    private static final int INSTALL_TEST_PLUGIN = 2;
    
    private PluginInstallController()
    {
    }
    
    
    private void fade(){
        System.out.println(SingleDex.class);
    }
    
    /**
     * Any exception while listing or resolving ends the scan, and the plugins gathered so far are
     * returned; the list is empty if none resolved.
     */
    private ArrayList<PluginDataExt> getAllBuildinApps(Context context)
    {
    	ArrayList<PluginDataExt> buildinApps = new ArrayList<PluginDataExt>();
        try {
            String[] prefixFiles = context.getAssets().list(
                    "pluginapp");
            int length = prefixFiles.length;
            for (int i = 0; i < length; i++) {
                String file = prefixFiles[i];
                // The length check rejects a bare ".apk" name; "weather.apk" yields appName
                // "weather", and indexOf takes the first ".apk", so "a.apk.apk" yields "a".
                if (file.endsWith(".apk")
                        && file.length() > ".apk".length()) {
                    int appNameLength = file
                            .indexOf(".apk");
                    String appName = file.substring(0, appNameLength);
                    if (!TextUtils.isEmpty(appName)) {
                        PluginDataExt pluginDataExt = getBuildInPluginExt(
                                context, appName);
                        if(pluginDataExt != null){
                        	buildinApps.add(pluginDataExt);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildinApps;

    }
    
    /**
     * Returns null unless the descriptor parses to exactly one plugin whose packageName equals
     * fileName. A match is tagged as an assets source, with pluginPath set to
     * pluginapp/<name>.apk.
     */
    private PluginDataExt getBuildInPluginExt(Context context,String fileName)
    {
    	PluginDataExt pluginDataExt = null;
    	String xmlContent = getBuildInPluginInfo(context, fileName);
    	PluginListModel mModel = new PluginListModel(context);
    	PluginListModel.PlugListInfo pListInfo = mModel.parsePluginJson(xmlContent);
    	if(pListInfo != null && pListInfo.pluginList != null && pListInfo.pluginList.size() == 1){
    		PluginDataExt localExt = pListInfo.pluginList.get(0);
    		if(fileName.equals(localExt.packageName)){
    			localExt.mFileSourceType = "assets";
    			localExt.pluginPath = "pluginapp" + "/" + fileName + ".apk";
    			pluginDataExt = localExt;
    		}
    	}
    	return pluginDataExt;
    }

    /**
     * Returns the whole descriptor as UTF-8 text, or null when the path is empty, the asset is
     * missing or reading fails.
     */
    private String getBuildInPluginInfo(Context context,String fileName){
    	try {
			String configPath = getBuildInPluginPath(fileName);
			if(!TextUtils.isEmpty(configPath)){
	    		InputStream inputStream = context.getAssets().open(configPath);
	    		if(inputStream != null){
	    			try {
	    				// The buffer is sized from available() and filled by a single read.
	    				int len = inputStream.available();
	    				byte[] configInfo =new byte[len];     
	    				inputStream.read(configInfo);
	    				inputStream.close();
	    				return new String(configInfo, "UTF-8");
					} catch (IOException e) {
						e.printStackTrace();
					}
	    		}
			}
    	} catch (FileNotFoundException e){
    		e.printStackTrace();
    	} catch (IOException e) {
			e.printStackTrace();
		}
    	return null;
    }
    /**
     * For "weather" this builds "pluginapp/weather/weather.xml".
     */
    private String getBuildInPluginPath(String fileName)
    {
    	StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("pluginapp");
		pathBuilder.append("/");
		pathBuilder.append(fileName);
		pathBuilder.append("/");
		pathBuilder.append(fileName);
		pathBuilder.append(".xml");
		return pathBuilder.toString();
    }

    public static PluginInstallController getInstance()
    {
        // Holding the class lock for the check and the creation means concurrent first calls share
        // one instance.
        synchronized (PluginInstallController.class)
        {
            if (null == sInstance)
                sInstance = new PluginInstallController();
            return sInstance;
        }
    }
    
    /**
     * Online install with isBuildInCallBack false.
     */
    public void installApkFile(Context context, String path,
            PluginDataExt localExt)
    {
        installApkFile(context, path, localExt, false);
    }

    /**
     * Online install with the callback's build-in flag supplied by the caller; when the plugin is
     * an updated version that passes the integrity check, the old package is deleted first.
     */
    public void installApkFile(Context context, String path,
            PluginDataExt localExt , boolean isBuildInCallBack)
    {
        // The integrity result gates both steps, so a failing plugin is neither deleted nor
        // installed, and any installed older version stays in place.
        boolean intact = PluginSecurityController.isIntegrityPluginApk(localExt);
        if (localExt.isUpdataVer() && intact)
            CMPackageManagerImpl.getInstance(context).deletePackage(
                    localExt.packageName, null);
        
        if (intact)
            CMPackageManagerImpl.getInstance(context).installApkFile(path,
                    new PluginInstallImpl.InstallCallBackImpl(localExt, INSTALL_ONLINE_PLUGIN , isBuildInCallBack),
                    localExt);
    }

    /**
     * Installs every bundled asset plugin by package name; an older version is deleted only for a
     * plugin that passes the integrity check, as in installApkFile.
     */
    public void installBuildinApps(Context context)
    {
    	ArrayList<PluginDataExt> buildinApps = getAllBuildinApps(context);
    	if(buildinApps != null){
    		for(PluginDataExt pluginDataExt : buildinApps){
    			
    			boolean intact = PluginSecurityController.isIntegrityPluginApk(pluginDataExt);
    			if (pluginDataExt.isUpdataVer() && intact)
    				CMPackageManagerImpl.getInstance(context).deletePackage(
    						pluginDataExt.packageName, null);
    			
    			if (intact){
                    // Bundled plugins are installed by package name rather than by file path, with
                    // the build-in type code and a false build-in callback flag.
                    CMPackageManagerImpl.getInstance(context).installBuildinApps(pluginDataExt.packageName,
                            new PluginInstallImpl.InstallCallBackImpl(pluginDataExt, INSTALL_BUILDIN_PLUGIN, false),
                            pluginDataExt);
    			}
    		}
    	}
    }

    /**
     * Deletes the saved plugin file at PluginConfigUtils' path, then uninstalls through the
     * package manager. Returns false for an empty name or any exception, and otherwise the
     * manager's result; no callback is involved.
     */
    public boolean uninstallWithoutCallback(final Context context, String packageName)
    {
    	boolean flag = false;
    	if(!TextUtils.isEmpty(packageName)){
    	    try {
                String path = PluginConfigUtils.getFullSavePluginPath(context,
                        packageName);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }

                flag = CMPackageManagerImpl.getInstance(context).uninstall(
                		packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
    	return flag;
    }
}
