package com.lorvalix.base.cache.promotion;

import java.io.Serializable;

/** One image of a promotion, with its version. */
public class PromotionImageDto implements Serializable {
    /**
     * Empty strings when the reply leaves a field out.
     */
    String imageUrl, version;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVersion() {
        return version;
    }
}
