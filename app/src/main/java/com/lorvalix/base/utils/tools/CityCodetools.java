package com.lorvalix.base.utils.tools;

import com.lorvalix.base.biz.basedata.UCarBaseInfo;
import com.lorvalix.base.biz.basedata.UCarCityInfo;
import com.lorvalix.base.mode.BaseCityInfo;

/** Matches place names against the served cities. */
public class CityCodetools {

    /** True when both name the same place, ignoring a trailing "市"; false when either is empty. */
    public static boolean isSameCity(String a, String b) {
        String x = trim(a), y = trim(b);
        // The empty check makes two null or blank names count as different.
        return !x.isEmpty() && x.equals(y);
    }

    /** The served city with that name, or null. */
    public static BaseCityInfo getCityCodeFormServiceCity(String name) {
        for (UCarCityInfo city : UCarBaseInfo.getInstance().getCities()) {
            // The first match in the served-city order wins, and each call builds a new
            // BaseCityInfo.
            if (isSameCity(city.cityName, name)) return new BaseCityInfo(city);
        }
        return null;
    }

    private static String trim(String s) {
        s = s == null ? "" : s.trim();
        // Only one trailing "市" is dropped, after trimming whitespace; e.g. "北京市" and "北京" match.
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }
}
