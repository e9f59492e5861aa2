/*
 * Holds one place returned by the map server in final fields set once in the constructor and read
 * through getters. SZZCMapLBSService builds it from reply data, and being Serializable it can be
 * written with Java serialization.
 */
package com.lorvalix.base.biz.szmapserver;

import java.io.Serializable;

/** A place returned by the map server. */
public class SZZCPoiItem implements Serializable {

    private final String name, address, district, city, cityCode;
    private final double latitude, longitude;

    /**
     * Arguments are stored as given, with no checks; null strings stay null.
     */
    public SZZCPoiItem(String name, String address, String district, String city, String cityCode,
                       double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.district = district;
        this.city = city;
        this.cityCode = cityCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getiName() {
        return name;
    }

    public String getiAddress() {
        return address;
    }

    public String getiDistrict() {
        return district;
    }

    public String getiCity() {
        return city;
    }

    public String getiCityCode() {
        return cityCode;
    }

    public double getiLatitude() {
        return latitude;
    }

    public double getiLongitude() {
        return longitude;
    }
}
