/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls.
 */
package com.belsaro.android.lib.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** Trimmed text; "" for null. */
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** Every occurrence of what replaced by with; null text stays null. */
    public static String replace(String s, String what, String with) {
        if (s == null || what == null || what.isEmpty()) {
            return s;
        }
        return s.replace(what, with == null ? "" : with);
    }
}
