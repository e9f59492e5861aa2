package com.lorvalix.base.biz.basedata;

import java.io.Serializable;

/** One served city, as listed in the cities.json asset. */
public class UCarCityInfo implements Serializable {
    /**
     * Taken from the "id" field; BaseCityInfo keeps it as a string.
     */
    public int cityId;
    public String cityName;
    public String citySpell;
    public double lat;
    public double lng;
}
