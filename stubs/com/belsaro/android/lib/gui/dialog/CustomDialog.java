/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls, handing on to material-dialogs.
 */
package com.belsaro.android.lib.gui.dialog;

import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class CustomDialog {

    private final MaterialDialog mDialog;

    CustomDialog(MaterialDialog dialog) {
        mDialog = dialog;
    }

    void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /** Presses the button after timeoutSec seconds, if the dialog still shows. */
    public void setTimeout(int timeoutSec, final DialogAction button) {
        if (button == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDialog.isShowing()) {
                    mDialog.getActionButton(button).performClick();
                }
            }
        }, timeoutSec * 1000L);
    }
}
