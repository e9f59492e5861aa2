/*
 * Holds the passenger's details as public strings, with no checks.
 */
package com.lorvalix.base.mode;

import java.io.Serializable;

/** The person who rides. */
public class PassengerEntry implements Serializable {
    public String name, phone, countryCode, messageForDriver, isMessageNotify;
}
