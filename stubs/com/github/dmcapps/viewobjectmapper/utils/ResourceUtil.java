// Replacement for ViewObjectMapper's ResourceUtil (not served here): finds a resource id by name in an R class.
package com.github.dmcapps.viewobjectmapper.utils;

public class ResourceUtil {

    /** The value of the R field with that name, or Integer.MIN_VALUE when there is none. */
    public static int getResId(String resName, Class<?> rClass) {
        try {
            return rClass.getField(resName).getInt(null);
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }
}
