/*
 * Turns a plugin config JSON string into a PlugListInfo holding one PluginDataExt per array item.
 * Only packageName, version and md5 are filled, so mFileSourceType and pluginPath stay null for
 * the caller to set.
 */
package com.lorvalix.plugin;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a plugin config of the form {"pluginList":[{"packageName":..,"version":..,"md5":..}]}.
 */
public class PluginListModel
{
    public static class PlugListInfo
    {
        public List<PluginDataExt> pluginList;
    }

    public PluginListModel(Context context)
    {
    }

    /**
     * Returns null for null or malformed input.
     */
    public PlugListInfo parsePluginJson(String json)
    {
        if (json == null)
            return null;
        try {
            // getJSONArray throws when pluginList is absent or not an array, so the catch returns
            // null rather than an empty list.
            JSONArray array = new JSONObject(json).getJSONArray("pluginList");
            PlugListInfo info = new PlugListInfo();
            info.pluginList = new ArrayList<PluginDataExt>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PluginDataExt ext = new PluginDataExt();
                // packageName is required: one item without it makes the whole parse return null.
                // A missing version or md5 becomes an empty string through optString.
                ext.packageName = item.getString("packageName");
                ext.version = item.optString("version");
                ext.md5 = item.optString("md5");
                info.pluginList.add(ext);
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
