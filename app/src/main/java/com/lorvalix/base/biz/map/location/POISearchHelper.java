package com.lorvalix.base.biz.map.location;

import android.content.Context;

import com.lorvalix.base.utils.system.DataUtils;

/** The POI type filter sent with reverse geocoding. */
public class POISearchHelper {

    public static final String KEY_POI_TYPES = "key_poi_types";
    /**
     * Types are separated by "|".
     */
    static final String DEFAULT_POI_TYPES = "商务住宅|交通设施服务|购物服务|餐饮服务|科教文化服务|公司企业";
    private static final POISearchHelper INSTANCE = new POISearchHelper();

    public static POISearchHelper getInstance() {
        return INSTANCE;
    }

    /** The filter kept in preferences, else the app's default. */
    public String getPoiTypes(Context context) {
        // The context is not used; the value comes through DataUtils preferences.
        return DataUtils.getPreferences(KEY_POI_TYPES, DEFAULT_POI_TYPES);
    }
}
