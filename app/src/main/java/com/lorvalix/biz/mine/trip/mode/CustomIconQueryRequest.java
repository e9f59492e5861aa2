package com.lorvalix.biz.mine.trip.mode;

/** Asks for a city's panel buttons; isHomePage "1" for the home screen. */
public class CustomIconQueryRequest {
    /**
     * Both values are strings, so cityId is sent as a JSON string, not a number.
     */
    public String cityId, isHomePage;
}
