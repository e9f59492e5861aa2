/*
 * Keeps a list of pick-up points and a marker for each on the given map, at the same index in both
 * lists. setRecommendUpLocation replaces both lists together. The distance, nearest-point and
 * marker-visibility methods all use the shared nearest helper, which picks the point at the
 * shortest straight-line distance.
 */
package com.lorvalix.base.biz.map.location;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ixratia.ucar.R;
import com.lorvalix.base.biz.szmapserver.SZZCPoiItem;

import java.util.ArrayList;
import java.util.List;

/** The recommended pick-up points around the chosen address, each shown as a map marker. */
public class RecommendUpLocation {

    private final AMap aMap;
    /**
     * Indexes match those of markers.
     */
    private final List<SZZCPoiItem> points = new ArrayList<SZZCPoiItem>();
    private final List<Marker> markers = new ArrayList<Marker>();

    public RecommendUpLocation(AMap aMap, Context context) {
        this.aMap = aMap;
    }

    /** Replaces the points and their markers. */
    public void setRecommendUpLocation(List<SZZCPoiItem> list) {
        // Removes the old markers from the map first, so points that are replaced leave no markers
        // behind.
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
        points.clear();
        // A null list leaves no points and no markers.
        if (list == null) return;
        // One icon serves every marker.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.recommend_point);
        for (SZZCPoiItem p : list) {
            points.add(p);
            // Anchor 0.5, 0.5 centres the icon on the point.
            markers.add(aMap.addMarker(new MarkerOptions().position(at(p)).icon(icon).anchor(0.5f, 0.5f)));
        }
    }

    /** Metres to the nearest point, or -1 when there are none. */
    public float getNearestDistance(LatLng target) {
        int i = nearest(target);
        // Returns -1 when there are no points or the target is null.
        return i < 0 ? -1 : AMapUtils.calculateLineDistance(target, at(points.get(i)));
    }

    public SZZCPoiItem getNearestSZZCPoiItem(LatLng target) {
        int i = nearest(target);
        return i < 0 ? null : points.get(i);
    }

    public void showOnlyNearestMarker(LatLng target) {
        // With a null target, n is -1, which hides every marker.
        int n = nearest(target);
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).setVisible(i == n);
        }
    }

    public void showMarkers(boolean show) {
        for (Marker m : markers) {
            m.setVisible(show);
        }
    }

    /** The index of the point at exactly that place, or -1. */
    public int getCurrentIndex(double lat, double lng) {
        for (int i = 0; i < points.size(); i++) {
            // Exact double comparison: only coordinates identical to a stored point match.
            if (points.get(i).getiLatitude() == lat && points.get(i).getiLongitude() == lng) return i;
        }
        return -1;
    }

    public List<SZZCPoiItem> getRecommendUpLocations() {
        // Returns the live list.
        return points;
    }

    private int nearest(LatLng target) {
        int best = -1;
        float bestD = Float.MAX_VALUE;
        // A null target skips the loop and yields -1.
        for (int i = 0; target != null && i < points.size(); i++) {
            float d = AMapUtils.calculateLineDistance(target, at(points.get(i)));
            // Strict less-than keeps the first of several equally near points.
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    private static LatLng at(SZZCPoiItem p) {
        return new LatLng(p.getiLatitude(), p.getiLongitude());
    }
}
