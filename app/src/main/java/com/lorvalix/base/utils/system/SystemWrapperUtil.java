package com.lorvalix.base.utils.system;

import android.os.SystemClock;

/** Guards against repeated taps. */
public class SystemWrapperUtil {

    private static long lastClick = -1;

    /** True when less than 500 ms passed since the last accepted click; the first is never fast. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A fast click does not move lastClick, so the window counts from the last accepted click.
        // Taps at 0, 300 and 600 ms: 300 is rejected, 600 is accepted.
        if (lastClick >= 0 && now - lastClick < 500) return true;
        lastClick = now;
        return false;
    }
}
