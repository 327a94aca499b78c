/*
 * A ProgressDialogWaiting whose show takes no argument and uses the sync start message.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.app.Activity;

import com.belsaro.mdc.android.gui.R;

/**
 * The progress dialog shown while a sync runs.
 */
public class ProgressDialogSync extends ProgressDialogWaiting implements AProgressDialog {

    private final Activity mActivity;

    public ProgressDialogSync(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void show() {
        // The activity is kept here because the parent's field is private.
        show(mActivity.getString(R.string.msgSyncStart));
    }
}
