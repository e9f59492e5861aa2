package com.ixratia.ucar.pilot.mode;

import java.io.Serializable;

/** A booking as the home screen's quick order sends it; coordinates are strings. */
public class CreateOrderData implements Serializable {
    /**
     * WaitResultViewModel sends every public field under its own name, so renaming, adding or
     * removing one changes the createOrder request.
     */
    public String serviceType, carTypeId, orderTime, driver_message;
    public String riding, ridingTel, countryCode, isRidingSMS;
    public String startCityId, startCityCode, startlatitude, startlongitude, startpoint, startPositionDetail,
            startPOIId;
    public String endCityId, endCityCode, endlatitude, endlongitude, endPoint, endPositionDetail, endPOIId;
    public String speedyOrderType, speedyOrderId;
    public int startRecIndex;
    /** Metres. */
    public float estimateDistance;
    /** Whether the server should refuse an order like one already open. */
    public boolean checkDuplicate;
}
