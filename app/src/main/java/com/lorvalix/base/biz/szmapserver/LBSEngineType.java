package com.lorvalix.base.biz.szmapserver;

/** Which engine answered a map lookup: AMAP (the map vendor) or SZZC (the platform's own LBS). */
public enum LBSEngineType {
    AMAP, SZZC;

    /** 0 for AMAP or unknown, 1 for SZZC. */
    public static int getIntValue(LBSEngineType type) {
        // Depends on declaration order; reordering or inserting constants changes the numbers.
        return type == null ? 0 : type.ordinal();
    }
}
