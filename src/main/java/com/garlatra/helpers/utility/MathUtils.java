/*
 * Integer clamp; when min exceeds max the result is min, so clamp(3, 5, 2) gives 5.
 */
package com.garlatra.helpers.utility;

public class MathUtils {

    /**
     * Limits value to the range min..max, for example clamp(7, 0, 4) gives 4.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
