/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls.
 */
package com.belsaro.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap rotateBmp(Bitmap bmp, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    /**
     * Scales the bitmap to fit within maxWidth x maxHeight; mode 1 keeps the aspect ratio,
     * any other mode stretches to exactly that size.
     */
    public static Bitmap createScaledBitmap(Bitmap bmp, int maxWidth, int maxHeight, int mode) {
        int w = maxWidth, h = maxHeight;
        if (mode == 1) {
            float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
            w = Math.max(1, Math.round(bmp.getWidth() * scale));
            h = Math.max(1, Math.round(bmp.getHeight() * scale));
        }
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }
}
