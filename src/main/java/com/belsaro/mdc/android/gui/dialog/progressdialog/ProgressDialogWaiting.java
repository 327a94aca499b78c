/*
 * Builds an indeterminate, non-cancellable MaterialDialog in the accent color on each show, and
 * keeps it for isShowing and dismiss.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belsaro.mdc.android.app.AppGuiCustomization;

/**
 * A progress dialog with a message.
 */
public class ProgressDialogWaiting {

    private final Activity mActivity;
    /**
     * Null until the first show; each show replaces it with the new dialog.
     */
    private MaterialDialog mDialog = null;

    public ProgressDialogWaiting(Activity activity) {
        mActivity = activity;
    }

    public void show(String message) {
        mDialog = new MaterialDialog.Builder(mActivity)
                .content(message)
                .progress(true, 0)
                .widgetColor(AppGuiCustomization.getInstance().getAccentColor())
                .cancelable(false)
                .show();
    }

    /**
     * False before the first show.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Does nothing before the first show.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
