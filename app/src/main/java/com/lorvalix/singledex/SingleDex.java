package com.lorvalix.singledex;

/**
 * Marker class; callers only print its class object.
 */
public class SingleDex {
}
