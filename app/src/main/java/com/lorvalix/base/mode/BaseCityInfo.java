/*
 * Holds a city's id, name and centre plus the fields of a place chosen in it. The second
 * constructor copies only the city part from a UCarCityInfo and leaves the place fields null.
 */
package com.lorvalix.base.mode;

import com.lorvalix.base.biz.basedata.UCarCityInfo;

import java.io.Serializable;

/** A served city together with the place chosen in it. */
public class BaseCityInfo implements Serializable {
    public String cityId, city_name;
    public double city_lat, city_lng;
    public String poi_name, poi_address, adName, district, snippet, poiCityCode, poiId, typeDes;

    public BaseCityInfo() {
    }

    public BaseCityInfo(UCarCityInfo city) {
        cityId = String.valueOf(city.cityId);
        city_name = city.cityName;
        city_lat = city.lat;
        city_lng = city.lng;
    }
}
