/*
 * Sets an activity's status bar to a solid color, optionally darkened by an alpha amount. The
 * three-argument form blends the color toward black and passes the opaque result to the
 * two-argument form. The two-argument form does nothing below Lollipop.
 */
package com.belsaro.mdc.android.gui.helper;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int color, int alpha) {
        StatusBarUtils.setStatusBarColor(activity, calculateStatusBarColor(color, alpha));
    }

    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // Clearing translucency and enabling system-bar background drawing are both needed
                // for setStatusBarColor to have an effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);

                // clear all system UI visibility flags
                window.getDecorView().setSystemUiVisibility(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales each channel by 1 - alpha/255 with rounding and forces full opacity, dropping the
     * input color's own alpha. Example: 0xFF8040 with alpha 51 gives factor 0.8, channels 204, 102
     * and 51, and result 0xFFCC6633. Alpha 0 leaves the color unchanged, and 255 gives black.
     */
    private static int calculateStatusBarColor(int color, int alpha) {
        float a = 1-alpha/255f;
        int red = color>>16 &0xff;
        int green = color>>8 &0xff;
        int blue = color &0xff;
        red = (int) (red*a+0.5);
        green = (int) (green*a+0.5);
        blue = (int) (blue*a+0.5);
        return 0xff<<24|(red<<16)|(green<<8)|blue;
    }
}
