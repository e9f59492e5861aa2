/*
 * Loads a city's panel buttons from /customIcons and turns each list item into a CustomIconInfo by
 * reflection. It saves the raw array to preferences so that readListCache can rebuild the same
 * list without a request. getParams sends nothing until setParams has been called. parseData and
 * readListCache both replace list rather than add to it, and getList and getDisplayList return
 * that same instance.
 */
package com.lorvalix.biz.mine.trip.viewmodel;

import android.content.Context;

import com.lorvalix.base.mode.CustomIconInfo;
import com.lorvalix.base.utils.system.DataUtils;
import com.lorvalix.base.viewmodel.BaseViewModel;
import com.lorvalix.biz.mine.trip.mode.CustomIconQueryRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A city's panel buttons: POST /customIcons {cityId,isHomePage} → data {list:[{sname,stype,...}]},
 * each item's keys being CustomIconInfo's String field names. The last list is cached.
 */
public class CustomIconViewModel extends BaseViewModel {

    private static final String KEY_CACHE = "key_custom_icons";
    private CustomIconQueryRequest request;
    private ArrayList<CustomIconInfo> list = new ArrayList<CustomIconInfo>();

    public CustomIconViewModel(Context context) {
        super(context);
    }

    public void setParams(CustomIconQueryRequest request) {
        this.request = request;
    }

    @Override
    protected String getPath() {
        return "/customIcons";
    }

    @Override
    protected JSONObject getParams() {
        return request == null ? null : json("cityId", request.cityId, "isHomePage", request.isHomePage);
    }

    @Override
    protected void parseData(Object data) {
        JSONArray arr = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("list") : null;
        list = parse(arr);
        // A missing or non-object response caches "[]", so a later readListCache yields an empty
        // list rather than older buttons.
        DataUtils.putPreferences(KEY_CACHE, arr == null ? "[]" : arr.toString());
    }

    /** The buttons the server gave. */
    public List<CustomIconInfo> getList() {
        return list;
    }

    /** Loads the last cached list. */
    public void readListCache() {
        try {
            list = parse(new JSONArray(DataUtils.getPreferences(KEY_CACHE, "[]")));
        } catch (Exception e) {
            // Malformed cached JSON falls back to an empty list instead of throwing.
            list = new ArrayList<CustomIconInfo>();
        }
    }

    /** The buttons the panel shows. */
    public ArrayList<CustomIconInfo> getDisplayList() {
        return list;
    }

    private static ArrayList<CustomIconInfo> parse(JSONArray arr) {
        ArrayList<CustomIconInfo> out = new ArrayList<CustomIconInfo>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            CustomIconInfo info = new CustomIconInfo();
            for (Field f : CustomIconInfo.class.getFields()) {
                // Only public String fields are filled. A key that is absent or JSON null leaves
                // the field at its default. Any other value becomes text through optString, so 2
                // becomes "2".
                if (f.getType() != String.class || o.isNull(f.getName())) continue;
                try {
                    f.set(info, o.optString(f.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            out.add(info);
        }
        return out;
    }
}
