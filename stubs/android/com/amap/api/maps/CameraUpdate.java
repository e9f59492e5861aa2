// Stand-in for the AMap map SDK's CameraUpdate.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** A camera move: a new centre, or bounds to centre on and fit with padding. */
public class CameraUpdate {
    private final LatLng target;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition c, int w, int h, float minZoom, float maxZoom) {
        if (bounds == null) {
            return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
        }
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        float zoom = c.zoom;
        if (w > 2 * padding && h > 2 * padding) {
            double fx = Projection.x(ne.longitude) - Projection.x(sw.longitude);
            double fy = Projection.y(sw.latitude) - Projection.y(ne.latitude);
            double z = Math.min(Math.log((w - 2 * padding) / (256 * fx)),
                    Math.log((h - 2 * padding) / (256 * fy))) / Math.log(2);
            zoom = (float) Math.max(minZoom, Math.min(maxZoom, z));
        }
        return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2,
                (sw.longitude + ne.longitude) / 2), zoom, c.tilt, c.bearing);
    }
}
