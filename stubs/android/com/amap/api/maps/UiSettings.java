// Stand-in for the AMap map SDK's UiSettings.
package com.amap.api.maps;

/** Built-in map controls; the stand-in draws none, so these change nothing. */
public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
