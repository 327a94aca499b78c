/*
 * Shows a non-cancellable dialog with a code field and a message line, and hands the trimmed code
 * to AppActivation.activate. A listener object made for each attempt records which refusal applies
 * as errors are reported, and stores the sync server's login on success. In onEnd it moves to the
 * UI thread to either close the dialog and tell the ActivationDialogListener, or show the refusal.
 * show must run before any activation, since the button handlers and onEnd use the dialog and text
 * views it sets.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.activation.ActivationProcessListener;
import com.belsaro.mdc.android.activation.ActivationUserModel;
import com.belsaro.mdc.android.app.AppActivation;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.model.FrmModel;

/**
 * Asks for an activation code and activates it on the activation server (AppActivation). On
 * success the sync server's coordinates of the code go into AppLogin and the activation is
 * recorded; a refusal is shown in the dialog, which stays open for another code.
 */
public class ActivationDialog {

    /**
     * The form that inflates the layout, builds the dialog and runs the result on its UI thread.
     */
    private final FrmModel mFrm;
    private ActivationDialogListener mListener = null;
    /**
     * Set by show; Cancel and a successful activation close the dialog through it.
     */
    private CustomDialog mDialog = null;
    private EditText txtActivationCode;
    private TextView txtActivationMessage;

    public ActivationDialog(FrmModel frm) {
        mFrm = frm;
    }

    public void setActivationDialogListener(ActivationDialogListener listener) {
        mListener = listener;
    }

    public void show() {
        View view = mFrm.getLayoutInflater().inflate(R.layout.dialog_activation, null);
        txtActivationCode = (EditText) view.findViewById(R.id.txtActivationCode);
        txtActivationMessage = (TextView) view.findViewById(R.id.txtActivationMessage);

        CustomDialogBuilder builder = new CustomDialogBuilder(mFrm);
        builder.setTitle(mFrm.getString(R.string.lblActivationTitle));
        builder.setView(view);
        // Back and outside touches cannot close it, so it only ends through Cancel or a successful
        // activation.
        builder.setCancelable(false);
        // With auto-dismiss off the dialog stays up after Activate; both ways out call dismiss
        // themselves.
        builder.setAutoDismiss(false);
        builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
        builder.setPositiveButton(mFrm.getString(R.string.lblActivationActivate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each press starts a new activation attempt with the field's trimmed text.
                activate(StringUtils.trim(txtActivationCode.getText().toString()));
            }
        });
        builder.setNegativeButton(mFrm.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
                // The dialog is dismissed first, then the optional listener hears of the cancel.
                if (mListener != null) mListener.onCancel();
            }
        });
        mDialog = builder.show();
    }

    private void activate(final String activationCode) {
        // Shown while the attempt runs; a failed end replaces it with the refusal, and a success
        // closes the dialog.
        txtActivationMessage.setText(R.string.msgActivationConnection);
        // A fresh listener for each attempt, so mErrorId starts again at the connection error each
        // time; e.g. a first attempt refused as already activated, then a second that cannot
        // connect, shows the connection error, not the first refusal.
        AppActivation.getInstance().activate(activationCode, new ActivationProcessListener() {
            // The refusal to show when the activation ends without success
            private int mErrorId = R.string.msgActivationConnectionError;

            @Override public void onStart() { }
            @Override public void onCreateConnection() { }
            @Override public void onCreateConnectionDone() { }
            @Override public void onCreateConnectionError() { }
            @Override public void onActivationAlreadySignupError() { }
            @Override public void onActivationNotAllowedError() { }
            @Override public void onSignupDone(String syncUrl, String syncUser, String syncPwd, String area) { }
            @Override public void onSendUsageDataDone() { }

            @Override
            public boolean onActivationUser(ActivationUserModel activationUserModel) {
                return true;
            }

            @Override
            public void onActivationError() {
                // Code not found replaces the default refusal; the last error reported before
                // onEnd is the one shown.
                mErrorId = R.string.msgActivationCodeNotFound;
            }

            @Override
            public void onActivationAlreadyActivatedError() {
                mErrorId = R.string.msgActivationAlreadyActivated;
            }

            @Override
            public void onActivationDone(String syncUrl, String syncUser, String syncPwd, String area) {
                AppLogin appLogin = AppLogin.getInstance();
                // setUserParams takes the area second, while the callback gives it last; keep this
                // order when editing.
                appLogin.setUserParams(syncUrl, area, syncUser, syncPwd);
                // Records that the app was activated by code, keeping the code entered.
                appLogin.setActivated(AppLogin.ActivationType.CODE, activationCode);
            }

            @Override
            public void onEnd(final boolean success) {
                // onEnd may come from the activation's own thread, and the views and the dialog
                // must be touched on the UI thread.
                mFrm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // Closing, the toast and then the listener, in that order.
                            mDialog.dismiss();
                            mFrm.showToast(mFrm.getString(R.string.msgActivationDone));
                            if (mListener != null) mListener.onActivated();
                        } else {
                            // The dialog stays open with the refusal so another code can be tried.
                            txtActivationMessage.setText(mErrorId);
                        }
                    }
                });
            }
        });
    }
}
