// Stand-in for the AMap map SDK's Projection.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** Web Mercator at the camera zoom (256 px world at zoom 0), camera target at the view centre. */
public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng p) {
        // Tilt and bearing are ignored here, though the SDK's projection applies them.
        double world = 256 * Math.pow(2, camera.zoom);
        LatLng t = camera.target;
        return new Point((int) Math.round(width / 2.0 + (x(p.longitude) - x(t.longitude)) * world),
                (int) Math.round(height / 2.0 + (y(p.latitude) - y(t.latitude)) * world));
    }

    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
