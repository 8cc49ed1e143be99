/*
 * Clock helpers built on System.currentTimeMillis and the default TimeZone.
 */
package com.garlatra.helpers.utility;

import java.util.TimeZone;

public class TimeUtils {

    /**
     * Whole seconds since 1970-01-01 UTC.
     */
    public static long utcSecondsSinceEpoch() {
        // Integer division drops the milliseconds: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The default time zone's current offset from UTC in milliseconds, daylight saving included.
     */
    public static int currentTimezoneOffset() {
        // The offset is positive east of UTC; a zone two hours ahead gives 7200000.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
