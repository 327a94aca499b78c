/*
 * Shows FrmModel's input dialog. On OK the trimmed e-mail goes into a JSON object, and a new
 * thread passes it to AppSync.callFunction as the recoverPassword call. The call's end comes back
 * to the listener, which moves to the UI thread to show either a connection error or the server's
 * reply. Cancel and the neutral button do nothing.
 */
package com.belsaro.mdc.android.gui.dialog;

import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.sync.SyncProcessCallFunctionListener;
import com.google.gson.JsonObject;

/**
 * Asks for the e-mail of an account and sends the password-recovery request to the sync server
 * (its recoverPassword function), then shows the server's answer.
 */
public class RecoverPasswordDialog {

    public static final String FUNCTION_RECOVER_PASSWORD = "recoverPassword";

    private final FrmModel mFrm;

    public RecoverPasswordDialog(FrmModel frm) {
        mFrm = frm;
    }

    public void show() {
        mFrm.showInputDialog(mFrm.getString(R.string.lblRecoverPassword), false, mFrm.getString(R.string.ok),
                mFrm.getString(R.string.cancel), new FrmModel.DialogCallback() {
                    @Override
                    public void onPositiveButton(String email) {
                        final JsonObject args = new JsonObject();
                        // Text typed with spaces around it is sent trimmed, as the object's only
                        // member, "email".
                        args.addProperty("email", email.trim());
                        // recover runs the server call on the thread it is called on, so this new
                        // thread keeps the call off the UI thread that handles the button.
                        new Thread() {
                            public void run() {
                                recover(args.toString());
                            }
                        }.start();
                    }

                    @Override
                    public void onNegativeButton() {
                    }

                    @Override
                    public void onNeutralButton() {
                    }
                });
    }

    /** Calls the server function on this thread and shows its answer. */
    private void recover(String args) {
        AppSync.getInstance().callFunction(mFrm, FUNCTION_RECOVER_PASSWORD, args, new SyncProcessCallFunctionListener() {
            @Override
            public void onSyncProcessEndCallFunction(final int resultCode, final String content) {
                // The dialog is shown on the UI thread, whatever thread the callback arrives on.
                mFrm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A negative resultCode shows the connection error; zero or above shows
                        // the content the server returned, as it is.
                        mFrm.showDialog(resultCode < 0 ? mFrm.getString(R.string.msgSyncConnectError) : content, mFrm.getString(R.string.ok));
                    }
                });
            }

            @Override
            public void onSyncProcessStartSync() {
            }

            @Override
            public void onSyncProcessShowMessage(String message) {
            }
        });
    }
}
