package com.lorvalix.base.mode;

import java.io.Serializable;

/** The car services that can be booked. */
public class DriveServer {

    /** One service: its type ("7", "13", "14") and name. */
    public static class ServerItem implements Serializable {
        /**
         * Both fields are plain strings; type is kept as text, not a number, and nothing here
         * checks it.
         */
        public String type, name;
    }
}
