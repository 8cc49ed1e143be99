/*
 * Validates numeric strings by attempting a parse and catching its failure.
 */
package com.garlatra.helpers.utility;

public class DMCUtility {

    /**
     * True when the whole string parses as an int, for example "42" or "-7". Null gives false.
     */
    public static boolean isInteger(String value) {
        try {
            // Out-of-range values fail: "2147483648" is false here but true for isLong, and
            // surrounding spaces also fail.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the whole string parses as a long. Null gives false.
     */
    public static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
