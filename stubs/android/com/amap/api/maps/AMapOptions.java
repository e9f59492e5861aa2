// Stand-in for the AMap map SDK's AMapOptions.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** Options for a new MapView: its first camera. */
public class AMapOptions {
    CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
