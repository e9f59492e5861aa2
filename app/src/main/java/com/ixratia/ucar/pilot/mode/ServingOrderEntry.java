package com.ixratia.ucar.pilot.mode;

import java.io.Serializable;

/** An unfinished order of the user, with the text that invites them back to it. */
public class ServingOrderEntry implements Serializable {
    /**
     * Both fields are empty, not null, when the answer omits them.
     */
    public String orderId;
    public String LastOrderWarning;
}
