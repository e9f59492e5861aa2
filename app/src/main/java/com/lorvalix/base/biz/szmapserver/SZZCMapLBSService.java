/*
 * Sends a point to the map server's /regeocode together with the caller's usage type, POI types
 * and the stored user id and phone. It builds an SZZCPoiItem from the reply's data and passes it,
 * with a result code, to the listener. The ids are read when the request is built, so setUserId
 * affects only later lookups. When the reply names an engine, the name is written to preferences
 * and getEngine reads it back. Each lookup also emits a log line through the static
 * saveLogListener when one is set.
 */
package com.lorvalix.base.biz.szmapserver;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.lorvalix.base.config.EnvConfig;
import com.lorvalix.base.utils.system.DataUtils;
import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONObject;

/**
 * Reverse geocoding through the map server: POST /regeocode {lat,lng,usedType,poiTypes,userId,phone}
 * → data {name,address,district,city,cityCode,lat,lng,engine}. The engine named by the last answer
 * is kept in preferences.
 */
public class SZZCMapLBSService {

    public enum FormType {user}

    /** Receives a log line for each lookup; set once by the home map screen. */
    public static SZZCMapLBSServiceListener.OnSaveLogListener saveLogListener;

    private static final String KEY_ENGINE = "key_lbs_engine";
    private String userId, phone;

    public SZZCMapLBSService(Context context, FormType formType, String userId, String phone) {
        setUserId(userId, phone);
    }

    public void setUserId(String userId, String phone) {
        this.userId = userId;
        this.phone = phone;
    }

    public LBSEngineType getEngine() {
        return getEngine(null);
    }

    public static LBSEngineType getEngine(Context context) {
        try {
            // A missing key yields the AMAP default. A stored name that matches no constant, such
            // as an empty string, makes valueOf throw and also falls back to AMAP.
            return LBSEngineType.valueOf(DataUtils.getPreferences(KEY_ENGINE, LBSEngineType.AMAP.name()));
        } catch (IllegalArgumentException e) {
            return LBSEngineType.AMAP;
        }
    }

    /** Calls the listener on the main thread. */
    public void regeocode(final LatLng point, final int usedType, String poiTypes,
                          final SZZCMapLBSServiceListener.OnPoiSearchListener listener) {
        JSONObject req = BaseViewModel.json("lat", point.latitude, "lng", point.longitude,
                "usedType", usedType, "poiTypes", poiTypes, "userId", userId, "phone", phone);
        BaseViewModel.post(EnvConfig.getMapServerUrl() + "/regeocode", req, new BaseViewModel.Reply() {
            @Override
            public void on(JSONObject reply) {
                int errno = reply.optInt("errno", -1);
                JSONObject d = reply.optJSONObject("data");
                SZZCPoiItem item = null;
                if (errno == 0 && d != null) {
                    // Missing lat or lng fall back to the queried point, so the item keeps a
                    // usable position; missing strings become empty through optString.
                    item = new SZZCPoiItem(d.optString("name"), d.optString("address"), d.optString("district"),
                            d.optString("city"), d.optString("cityCode"), d.optDouble("lat", point.latitude),
                            d.optDouble("lng", point.longitude));
                    if (d.has("engine")) DataUtils.putPreferences(KEY_ENGINE, d.optString("engine"));
                } else if (errno == 0) {
                    // Errno 0 with no data object is reported as -1, so code 0 arrives only
                    // together with a non-null item.
                    errno = -1;
                }
                if (saveLogListener != null) {
                    // getEngine here already sees an engine saved just above, because apply()
                    // updates the preferences in memory at once.
                    saveLogListener.onSaveLog("regeocode " + point.latitude + "," + point.longitude + " usedType "
                            + usedType + " rCode " + errno + " engine " + getEngine() + " "
                            + (item == null ? reply.optString("errmsg") : item.getiName()));
                }
                listener.onRegeocodeSearched(item, errno);
            }
        });
    }
}
