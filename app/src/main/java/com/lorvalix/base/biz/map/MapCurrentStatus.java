/*
 * Holds one process-wide value, the home map's zoom level, for other code to read and write.
 */
package com.lorvalix.base.biz.map;

/** The home map's current state. */
public class MapCurrentStatus {

    private static final MapCurrentStatus INSTANCE = new MapCurrentStatus();
    /**
     * 0 until setMapZoomLevel is called.
     */
    private float mapZoomLevel;

    public static MapCurrentStatus getInstance() {
        return INSTANCE;
    }

    public float getMapZoomLevel() {
        return mapZoomLevel;
    }

    public void setMapZoomLevel(float zoom) {
        mapZoomLevel = zoom;
    }
}
