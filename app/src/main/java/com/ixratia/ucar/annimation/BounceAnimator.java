package com.ixratia.ucar.annimation;

import android.animation.Animator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/** A marker's bounce. Nothing starts one here, so it only stops and releases a running one. */
public class BounceAnimator {
    private final AMap aMap;
    private final Marker marker;
    private Animator animator;

    public BounceAnimator(AMap aMap, Marker marker) {
        this.aMap = aMap;
        this.marker = marker;
    }

    public void stopAndRemoveAnimation() {
        if (animator != null)
            animator.cancel();
    }

    public void destroyAnimator() {
        stopAndRemoveAnimation();
        // Once the reference is cleared after cancelling, further calls to either method do
        // nothing.
        animator = null;
    }
}
