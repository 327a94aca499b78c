/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls.
 */
package com.belsaro.android.lib.gui.helper.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

public final class ColorHelper {

    private ColorHelper() {
    }

    /** Tints the check boxes, radio buttons, text fields and progress bars of the view tree. */
    public static void applyAccentColor(View view, int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        if (view instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) view, tint);
        } else if (view instanceof EditText) {
            ViewCompat.setBackgroundTintList(view, tint);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setIndeterminateTintList(tint);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyAccentColor(group.getChildAt(i), color);
            }
        }
    }

    /** True when the colour's perceived brightness is below the middle. */
    public static boolean isDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
