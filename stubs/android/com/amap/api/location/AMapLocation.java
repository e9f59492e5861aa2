// Stand-in for the AMap location SDK's AMapLocation.
package com.amap.api.location;

import android.location.Location;

/** A fix, or with a non-zero error code the lack of one. */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /** No fix could be had. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    private int errorCode;

    public AMapLocation(Location fix) {
        super(fix);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
