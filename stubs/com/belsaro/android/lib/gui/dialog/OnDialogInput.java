/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served.
 */
package com.belsaro.android.lib.gui.dialog;

public interface OnDialogInput {

    void onInput(CustomDialog dialog, CharSequence input);
}
