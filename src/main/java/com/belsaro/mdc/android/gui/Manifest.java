/*
 * Holds the app's two custom permission names as string constants, so code can refer to them by
 * field instead of retyping the string.
 */
package com.belsaro.mdc.android.gui;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE=
         "com.belsaro.mdc.android.gui.openkomm.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE=
          "com.belsaro.mdc.android.gui.permission.MAPS_RECEIVE";

    }
}
