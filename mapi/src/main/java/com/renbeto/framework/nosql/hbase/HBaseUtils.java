package com.renbeto.framework.nosql.hbase;

/**
 * Helpers for building HBase row keys.
 */
public class HBaseUtils {

	/**
	 * The current time in descending order, so that later rows sort first.
	 */
	public static String getThisTimeDesc() {
		// Later calls give smaller values; currently 19 digits, which the tests expect.
		return String.valueOf(Long.MAX_VALUE - System.currentTimeMillis());
	}

}
