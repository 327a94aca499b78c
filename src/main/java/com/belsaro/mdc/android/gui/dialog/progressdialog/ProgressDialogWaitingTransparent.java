/*
 * One non-cancellable Dialog, built in the constructor with a ProgressBar as its only content,
 * which show and dismiss reuse.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A spinner on a transparent background, with no text.
 */
public class ProgressDialogWaitingTransparent implements AProgressDialog {

    private final Dialog mDialog;

    public ProgressDialogWaitingTransparent(Activity activity) {
        mDialog = new Dialog(activity);
        mDialog.setCancelable(false);
        mDialog.setContentView(new ProgressBar(activity));
        // The window background is cleared so only the spinner shows over the activity.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public void dismiss() {
        // The same dialog can be shown again after a dismiss.
        mDialog.dismiss();
    }
}
