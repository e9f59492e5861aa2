package com.lorvalix.base.mode;

import java.io.Serializable;

/** A pick-up or drop-off place handed to the booking screens. */
public class NormalLocation implements Serializable {
    /**
     * lat and lng are strings here, so any numeric use must parse them first.
     */
    public String cityPy, city, name, address, lat, lng, snippet, district, poiCityCode, poiId, typeDes;
    public int recIndex, subPoiSize;
}
