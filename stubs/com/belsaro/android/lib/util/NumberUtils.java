/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls.
 */
package com.belsaro.android.lib.util;

public final class NumberUtils {

    private NumberUtils() {
    }

    /** The trimmed text as a long, or the default when it is not one. */
    public static long convertStringToLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
