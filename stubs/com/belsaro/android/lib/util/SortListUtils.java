/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls.
 */
package com.belsaro.android.lib.util;

import java.util.Collections;
import java.util.Vector;

public final class SortListUtils {

    private SortListUtils() {
    }

    /** Sorts the Comparable elements in place: direction 1 ascending, -1 descending. */
    @SuppressWarnings("unchecked")
    public static void sort(Vector v, int direction) {
        Collections.sort(v);
        if (direction < 0) {
            Collections.reverse(v);
        }
    }
}
