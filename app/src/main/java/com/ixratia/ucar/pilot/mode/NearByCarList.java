package com.ixratia.ucar.pilot.mode;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Cars near a point, nearest first, and how many of them to show. */
public class NearByCarList {

    /**
     * Read from the answer as is; never checked against items.size().
     */
    public int carNumber;
    public List<item> items = new ArrayList<item>();

    /** One car. */
    public static class item {
        public LatLng latLng;
    }
}
