package com.lorvalix.base.mode;

import java.io.Serializable;

/**
 * A button of the home panel: a saved trip. Coordinates are strings, as the server sends them;
 * stype "1" direct order, "2" preview, "3" none, "4" marketing, "5" coupon; null for the add button.
 */
public class CustomIconInfo implements Serializable {
    /**
     * Every server value stays a string. Compare stype with "1" and so on, and parse coordinates
     * before use.
     */
    public String sname, ssortId, stype, sisGps, sisEdit;
    public String sstartCityId, sestimateBoardLat, sestimateBoardLon, sestimateBoardPosition,
            sestimateBoardPositionDetail;
    /**
     * The drop-off side, mirroring the start fields.
     */
    public String sendCityId, sestimateOffLat, sestimateOffLon, sendPosition, sendPositionDetail;
    public String smarketingId, speedyId, sestimateCarType;
    public String spassengerName, spassengerMobile, spassengerCountryCode, sdriverMessage, sisPassengerSms;
    /** Local icon, used for the built-in buttons. */
    public int imgResId;
    /** Route length in metres, filled before a direct order. */
    public float distance;
}
