/*
 * Holds only string constants used as event names and attribute keys for ClientMonitor. Each value
 * equals its field name except Recommend_start, whose value is "start".
 */
package com.lorvalix.base.biz.monitor;

/** Event and attribute keys sent to ClientMonitor. */
public class Keys {
    public static final String Index_DefaultLocation = "Index_DefaultLocation", isShowAd = "isShowAd",
            SZZCMapLBSLog = "SZZCMapLBSLog", isLBS = "isLBS", lat = "lat", lon = "lon", name = "name",
            district = "district", detail = "detail";
    public static final String Recommend_Regeocode = "Recommend_Regeocode",
            Recommend_PoiAddress = "Recommend_PoiAddress", Recommend_PoiName = "Recommend_PoiName",
            Recommend_Recommend_Index = "Recommend_Recommend_Index",
            Recommend_StartOrEnd = "Recommend_StartOrEnd", Recommend_start = "start";
    /**
     * Most of these come in up/down pairs, such as upLat and downLat. upDistrict has no down
     * counterpart, and the POI ids pair as start and end instead.
     */
    public static final String upCityId = "upCityId", downCityId = "downCityId", upCityCode = "upCityCode",
            downCityCode = "downCityCode", upLat = "upLat", upLon = "upLon", downLat = "downLat",
            downLon = "downLon", upName = "upName", upDetail = "upDetail", downName = "downName",
            downDetail = "downDetail", upDistrict = "upDistrict", startRecIndex = "startRecIndex",
            startPOIId = "startPOIId", endPOIId = "endPOIId";
}
