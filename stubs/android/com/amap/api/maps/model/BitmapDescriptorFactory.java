// Stand-in for the AMap map SDK's BitmapDescriptorFactory.
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.graphics.BitmapFactory;

/** Makes marker icons from the app's drawables. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(
                ActivityThread.currentApplication().getResources(), resId));
    }
}
