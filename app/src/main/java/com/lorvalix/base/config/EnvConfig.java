package com.lorvalix.base.config;

/**
 * Build switches and server addresses. The URLs are read from the system properties
 * ucar.appServer and ucar.mapServer.
 */
public class EnvConfig {

    /**
     * Public and mutable; starts false.
     */
    public static boolean IS_DEBUG = false;

    public static String getAppServerUrl() {
        // Both addresses fall back to the same local one when the property is unset.
        return System.getProperty("ucar.appServer", "http://localhost:8080");
    }

    public static String getMapServerUrl() {
        return System.getProperty("ucar.mapServer", "http://localhost:8080");
    }
}
