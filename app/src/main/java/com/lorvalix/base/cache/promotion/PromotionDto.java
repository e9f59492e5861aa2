/*
 * Carries the promotion switches, member timestamps and image list. Fields are package-private so
 * PromotionSingleDataManager.parse can fill them directly, and other callers only read through the
 * getters.
 */
package com.lorvalix.base.cache.promotion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The gift-box promotion shown on the home screen. */
public class PromotionDto implements Serializable {
    boolean statusOpen, newMember;
    int showType;
    long newMemberTs, oldMemberTs;
    /**
     * Starts empty, so a reply without imageList leaves an empty list rather than null.
     */
    ArrayList<PromotionImageDto> imageList = new ArrayList<PromotionImageDto>();

    public boolean isStatusOpen() {
        return statusOpen;
    }

    public int getShowType() {
        return showType;
    }

    public boolean isNewMember() {
        return newMember;
    }

    public List<PromotionImageDto> getImageList() {
        return imageList;
    }

    public long getNewMemberTs() {
        return newMemberTs;
    }

    public long getOldMemberTs() {
        return oldMemberTs;
    }
}
