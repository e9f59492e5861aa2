package com.ixratia.ucar.utils;

import android.content.Context;
import android.location.LocationManager;

import com.lorvalix.base.application.PilotApp;

/** Location settings. */
public class GpsUtils {

    /** True when the GPS or the network location provider is on. */
    public static boolean isOPen() {
        // Needs PilotApp.onCreate to have run, since the instance is set there.
        LocationManager lm = (LocationManager) PilotApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so network-only location counts as on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
