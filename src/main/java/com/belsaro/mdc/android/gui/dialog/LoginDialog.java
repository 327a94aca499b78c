/*
 * Shows a modal login dialog over a FrmModel screen and turns the typed credentials into one of
 * several outcomes: a local credential check, a remote login, or a sync of pending data followed
 * by a retry. show() must run before anything else, since it inflates the layout and fills the
 * view fields that positiveActionPerformed, dismiss and the click handlers read. The OK button
 * runs positiveActionPerformed, which either calls dismiss directly or starts an AppSync operation
 * whose callback later calls dismiss or calls positiveActionPerformed again. dismiss is the only
 * place that notifies the LoginDialogListener: it closes the dialog, records the login in AppLogin
 * and reports the outcome. The password-recovery link also keeps a per-day attempt counter as JSON
 * in AppParams.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.gui.FrmSignup;
import com.belsaro.mdc.android.gui.FrmWebView;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.sync.SyncProcessLoginListener;
import com.belsaro.mdc.android.sync.SyncProcessSyncDataListener;
import com.belsaro.mdc.android.sync.model.SyncUserDescription;
import com.belsaro.mdc.android.sync.model.server.LoginExtraData;
import com.belsaro.mdc.android.sync.model.server.SyncUser;

import java.util.Date;

public class LoginDialog implements AppParams.ParamsKeys {

    /**
     * Host screen used for strings, system services, toasts, sync dialogs and form navigation; the
     * asynchronous callbacks below keep using it after the click that started them.
     */
    private FrmModel frmModel = null;
    private LayoutInflater inflater = null;
    private TextInputLayout txtUserIL = null;
    private TextInputLayout txtPwdIL = null;
    private EditText txtUser = null;
    private EditText txtPwd = null;
    private CheckBox chkRememberMe = null;
    private LinearLayout llFacebook = null;
    private TextView lblSpacer = null;
    private TextView lblExtraButtonCH = null;
    private TextView lblSignupCH = null;
    private TextView lblPasswordRecoverCH = null;
    /**
     * Null until show() builds it; isShowing() reads it without a check, while dismiss() checks
     * for null first.
     */
    private CustomDialog dialog = null;
    /**
     * Optional; when it is null, dismiss() still closes the dialog and updates AppLogin but
     * notifies no one.
     */
    private LoginDialogListener mLoginDialogListener = null;
    private boolean mAppBarEnable = false;


    /**
     * Only caches the inflater and one parameter; no views exist until show() is called.
     */
    public LoginDialog(FrmModel frmModel) {
        this.frmModel = frmModel;
        inflater = (LayoutInflater) frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppBarEnable = AppParams.getInstance().getBooleanValue("guicustomenableappbar");
    }


    /**
     * Requires show() to have run, because dialog is null before that.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Inflates a fresh layout on each call and overwrites every view field, so handlers and later
     * calls always work on the newest dialog's views.
     */
    public void show() {
        View viewLayout = inflater.inflate(R.layout.dialog_login, null);
        AppLogin appLogin = AppLogin.getInstance();

        txtUserIL = (TextInputLayout) viewLayout.findViewById(R.id.txtUserIL);
        txtPwdIL = (TextInputLayout) viewLayout.findViewById(R.id.txtPwdIL);
        txtUser = (EditText) viewLayout.findViewById(R.id.txtUser);
        txtPwd = (EditText) viewLayout.findViewById(R.id.txtPwd);

        // Remember-me starts checked; on a successful login dismiss() passes whatever state it has
        // then to AppLogin.setRememberMe.
        chkRememberMe = (CheckBox) viewLayout.findViewById(R.id.chkRememberMe);
            chkRememberMe.setVisibility(View.VISIBLE);
            chkRememberMe.setChecked(true);
            chkRememberMe.setEnabled(true);

        llFacebook = (LinearLayout) viewLayout.findViewById(R.id.llFacebook);
            llFacebook.setVisibility(View.GONE);

        lblSpacer = (TextView) viewLayout.findViewById(R.id.lblSpacer);
            lblSpacer.setVisibility(View.GONE);

        // INVISIBLE keeps the button's space in the layout; positiveActionPerformed hides it again
        // before each attempt, and hdrLoginExtraButton reveals it when the server sends a button.
        lblExtraButtonCH = (TextView) viewLayout.findViewById(R.id.lblExtraButtonCH);
            lblExtraButtonCH.setVisibility(View.INVISIBLE);

        lblSignupCH = (TextView) viewLayout.findViewById(R.id.lblSignupCH);
            lblSignupCH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signup();
                }
            });

        lblPasswordRecoverCH = (TextView) viewLayout.findViewById(R.id.lblPasswordRecoverCH);
            lblPasswordRecoverCH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recoverPassword();
                }
            });

        // Both links are made visible here, so the spacer check below finds both visible and
        // always shows the spacer.
        lblSignupCH.setVisibility(View.VISIBLE);
        lblPasswordRecoverCH.setVisibility(View.VISIBLE);

        // Change login hint
        TextInputLayout txtUserTIL = (TextInputLayout) viewLayout.findViewById(R.id.txtUserIL);
        String hintEmail = frmModel.getString(R.string.hintEnterEmail);
        txtUserTIL.setHint(hintEmail);
        // The email variation flag has to be combined with TYPE_CLASS_TEXT, because a variation
        // without a class is not a complete input type.
        txtUser.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);


        // Add a spacer if both SIGNUP and PASSWORD_RECOVERY buttons are enabled
        if (lblSignupCH.getVisibility() == View.VISIBLE && lblPasswordRecoverCH.getVisibility() == View.VISIBLE) {
            lblSpacer.setVisibility(View.VISIBLE);
        }

        // Set title and button labels
        String labelLogin = frmModel.getString(R.string.labelLogin);
        String labelCancel = frmModel.getString(R.string.cancel);
        String labelOk = frmModel.getString(R.string.loginBtnLabel);

        // Create a new CustomDialog using style library
        try {
            CustomDialogBuilder builder = new CustomDialogBuilder(frmModel);
                // Auto-dismiss and cancel are both turned off here; the dialog is closed by the
                // explicit dialog.dismiss() in dismiss() once a login outcome is known.
                builder.setAutoDismiss(false);
                builder.setCancelable(false);
                builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
                builder.setTitle(labelLogin);
                builder.setView(viewLayout);
                builder.setNegativeButton(labelCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        negativeActionPerformed();
                    }
                });
                builder.setPositiveButton(labelOk, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveActionPerformed();
                    }
                });
            // dialog is assigned only when the builder returns; an exception anywhere in this
            // block goes to the catch below.
            this.dialog = builder.show();

            // Prefills the last user only when remembering is enabled, and never for the guest
            // account; the password field is left empty.
            if (appLogin.isRememberUserAtLogin() && appLogin.isLastLoggedUser()) {
                String lastLoggedUser = appLogin.getLastLoggedUser();
                if (!lastLoggedUser.equalsIgnoreCase("guest")) {
                    txtUser.setText(lastLoggedUser);
                }
            }

            // Viene impostato il valore della password e poi ripartira' in automatico
            if (appLogin.hasExternalLoginParams()) {
                txtUser.setText(appLogin.getExternalUser());
                txtPwd.setText(appLogin.getExternalPwd());

                // A no-argument Handler binds to the Looper of the thread running show(), so the
                // delayed login runs on that thread and can touch the views.
                Handler autoLoginHdr = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        appLogin.resetExternalLoginParams();
                        positiveActionPerformed();
                    }
                };
                autoLoginHdr.sendEmptyMessageDelayed(0, 100);
            }
        }
        catch (Exception ex) {
            // Failures are only logged; the listener is not notified, so the caller receives
            // neither onLoggedIn nor onCancel.
            Log.println("LoginDialog.show() error : " + ex.getMessage());
        }
    }




   /*
    * --------------------------------------
    *
    *     C A L L B A C K
    *
    * --------------------------------------
    */

    public void setLoginDialogListener(LoginDialogListener listener) {
        // dismiss() reads this field when it runs, so a listener set after show() still takes
        // effect.
        this.mLoginDialogListener = listener;
    }



   /*
    * --------------------------------------
    *
    *     P R I V A T E
    *
    * --------------------------------------
    */

    private void signup() {
        if ("".isEmpty()) {
            frmModel.showForm(FrmSignup.class, true, false);
        }
        else {
            openEmbeddedWebPage(lblSignupCH.getText().toString(), "");
        }
    }


    /**
     * Counts recovery requests per calendar day in the AppParams value recoverpasswordcount and
     * opens RecoverPasswordDialog only for the first three of a day.
     */
    private void recoverPassword() {
        if ("".isEmpty()) {
            AppParams params = AppParams.getInstance();
            RecoverPasswordCount recoverPasswordCount = null;
            // A missing value makes Gson return null and malformed JSON lands in the catch; in
            // both cases recoverPasswordCount stays null and the count restarts at 1.
            String jsonCountPwdRecover = params.getStringValue("recoverpasswordcount");
    
            Gson gson = new Gson();
            try {
                recoverPasswordCount = gson.fromJson(jsonCountPwdRecover, RecoverPasswordCount.class);
            }
            catch (Exception ex) {
                Log.printException(this, ex);
            }
    
            // The day is handled as a number and compared for equality only; if formatting or
            // parsing fails it stays 0 and is stored that way.
            long currentyyyymmdd = 0;
            try {
                String strDate = AppDateTime.convertDateToString(new Date(), AppDateTime.DATETYPE_YYYYMMDD);
                currentyyyymmdd = Long.parseLong(strDate);
            }
            catch (Exception ex) {
                Log.printException(this, ex);
            }
    
            // Salvo il recordcount da salvare
            RecoverPasswordCount mRecoverPasswordCount = null;
            if (recoverPasswordCount == null) {
                mRecoverPasswordCount = new RecoverPasswordCount(currentyyyymmdd, 1);
            }
            else {
                int newCount =0;
                // Example: a stored count of 3 for today becomes 4, so no dialog opens; a stored
                // count of 7 from an earlier day resets to 1, so the dialog opens.
                if (recoverPasswordCount.getYyyymmdd() == currentyyyymmdd)
                    newCount = recoverPasswordCount.getCount() + 1;
                else
                    newCount = 1;
                
                mRecoverPasswordCount = new RecoverPasswordCount(currentyyyymmdd, newCount);
            }
    
            // Falls back to the JSON just read if serialising fails, so the stored value is left
            // unchanged in that case.
            String jsonStr= jsonCountPwdRecover;
            try {
                jsonStr = gson.toJson(mRecoverPasswordCount, RecoverPasswordCount.class);
            }
            catch (Exception ex) {
                Log.printException(this, ex);
            }
    
            // The count is saved before the limit check, so taps beyond the limit keep raising the
            // stored count.
            params.setValue("recoverpasswordcount", jsonStr);
    
            // Solo fino al terzo tentativo del giorno mostro la finestra di inserimento email
            if (mRecoverPasswordCount.getCount() <= 3) {
                new RecoverPasswordDialog(frmModel).show();
            }
        }
        else {
            openEmbeddedWebPage(lblPasswordRecoverCH.getText().toString().replace("?", ""), "");
        }
    }


    /**
     * Passes title and url to FrmWebView as Bundle extras under the keys title and url.
     */
    private void openEmbeddedWebPage(String title, String url) {
        Bundle bundleParams = new Bundle();
            bundleParams.putSerializable("url", url);
            bundleParams.putSerializable("title", title);
        frmModel.showForm(FrmWebView.class, 0, bundleParams, true, false);
    }


    /**
     * Closes the dialog first. On success it stores the remember-me choice, calls AppLogin.login()
     * and reports onLoggedIn with the session flag; otherwise it reports onCancel. It reads
     * chkRememberMe, so show() must have run.
     */
    private void dismiss(boolean isLoggedIn, boolean isSessionExpired) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (isLoggedIn) {
            AppLogin appLogin = AppLogin.getInstance();
            appLogin.setRememberMe(chkRememberMe.isChecked());
            appLogin.login();
            if (mLoginDialogListener != null)
                mLoginDialogListener.onLoggedIn(isSessionExpired);
        }
        else {
            if (mLoginDialogListener != null)
                mLoginDialogListener.onCancel();
        }
    }


    /**
     * Uses the view's window token; any exception is swallowed so that the login flow continues.
     */
    public void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) frmModel.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (Exception ex) {
            // Ignored
        }
    }


    /**
     * Cancel never contacts AppSync; it only closes the dialog and reports onCancel.
     */
    private void negativeActionPerformed() {
        dismiss(false, false);
    }


    /**
     * Validates the fields, then takes one of four paths: a local credential check, a sync of
     * another user's pending answers followed by a retry, a local password check for the returning
     * user, or a server login that may start a full data sync. It is called by the OK button, by
     * the auto-login handler and by the post-sync retry, and only dismiss() ends the dialog.
     */
    private void positiveActionPerformed() {
        final AppLogin mAppLogin = AppLogin.getInstance();

        hideKeyboard(txtUser);

        final String sTypedUser = StringUtils.trim(txtUser.getText().toString());
        final String typedPassword = StringUtils.trim(txtPwd.getText().toString());

        // The stored credentials are read before any branch runs; the server path later overwrites
        // them with setUserParams, or clears them with resetUserParams when the login fails.
        final AppLogin.UserParams storedUserParams = mAppLogin.getUserParams();
        final String storedUserName = storedUserParams.getUser();
        final String storedUserPwd = storedUserParams.getPassword();
        final String lastLoggedUser = mAppLogin.getLastLoggedUser();

        // Only visible fields are required; an empty required field shows an inline error and
        // returns without touching AppLogin or the network.
        if (txtUser.getVisibility() == View.VISIBLE && sTypedUser.isEmpty()) {
            txtUser.setError(frmModel.getString(R.string.msgValueRequired));
            return;
        }

        if (txtPwd.getVisibility() == View.VISIBLE && typedPassword.isEmpty()) {
            txtPwd.setError(frmModel.getString(R.string.msgValueRequired));
            return;
        }

        // Nascondo il bottone extra
        lblExtraButtonCH.setVisibility(View.INVISIBLE);

        // Remote login is used unless the type is NONE; CHECK_ALWAYS also rules out the local
        // shortcut for the returning user further down.
        boolean logonOnRemoteServer = (AppLogin.getInstance().getRemoteLoginType() != AppLogin.RemoteLoginType.NONE);
        boolean alwaysLogonOnRemoteServer = (AppLogin.getInstance().getRemoteLoginType() == AppLogin.RemoteLoginType.CHECK_ALWAYS);
        AppLogin.LoginType loginType = mAppLogin.getLoginType();

        // Se l'attivazione non avviene tramite codice, il login e' sempre eseguito sul server
        if (mAppLogin.getActivationType() != AppLogin.ActivationType.CODE ) {
            // Forcing NORMAL also means _password below is the typed password, not the user name.
            loginType = AppLogin.LoginType.NORMAL;
            logonOnRemoteServer = true;
            alwaysLogonOnRemoteServer = true;
        }

        // Se l'app non richiede l'accesso al server eseguo il login locale
        if (!logonOnRemoteServer) {
            // USER_ONLY and NUMERIC_USER_ONLY compare only the user name, case-sensitively; every
            // other type also needs an exact password match. Example: stored user ABC and typed
            // abc fails here, although the remote path's last-user checks ignore case.
            boolean isUserValid = false;
            if (loginType == AppLogin.LoginType.USER_ONLY)
                isUserValid = sTypedUser.equals(storedUserName);
            else if (loginType == AppLogin.LoginType.NUMERIC_USER_ONLY)
                isUserValid = sTypedUser.equals(storedUserName);
            else {
                // Altri tipi di login: utente e password
                isUserValid = sTypedUser.equals(storedUserName) && typedPassword.equals(storedUserPwd);
            }

            // A failure only shows a toast and leaves the dialog open for another try.
            if (!isUserValid) {
                frmModel.showToast(frmModel.getString(R.string.msgLoginError));

            } else {
                dismiss(true, false);
            }
        }
        else {
            // For user-only login types the typed user name is used as the password value; for
            // example, user ABC is sent and compared with the password ABC.
            final String _password = (loginType == AppLogin.LoginType.USER_ONLY || loginType == AppLogin.LoginType.NUMERIC_USER_ONLY) ? sTypedUser : typedPassword;

            // Ci possono essere 3 casi:
            // 1) accesso con un altro username
            // 2) reset password
            // 3) aggiornamento vuoti
            boolean existOldAccountDataToSync = !lastLoggedUser.equals("") && !lastLoggedUser.equalsIgnoreCase(sTypedUser);
            // The database is queried only when the typed user differs, ignoring case, from a
            // non-empty last user.
            if (existOldAccountDataToSync)
                existOldAccountDataToSync = existOldAccountDataToSync();

            // Caso corrispondente al punto 1
            if (existOldAccountDataToSync) {
                try {
                    // Syncs the pending answers first. On success the whole method runs again on
                    // the UI thread, rereading the fields and querying the answer-group count
                    // again. On failure nothing happens and the dialog stays open.
                    boolean showSyncDialog = AppSync.getInstance().asyncSyncData(frmModel, new SyncProcessSyncDataListener() {
                        @Override
                        public void onSyncProcessShowMessage(final String message) {
                        }

                        @Override
                        public void onSyncProcessStartSync() {
                        }

                        @Override
                        public void onSyncProcessEndSyncData(final boolean isResultOK, boolean isPredefined, boolean isAppBarChanged, int groupsSent, int photosSent, boolean isQuestionnaireChanged) {
                            if (isResultOK) {
                                frmModel.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        positiveActionPerformed();
                                    }
                                });
                            }
                        }
                    });
                    if (showSyncDialog) {
                        frmModel.showSyncDialog();
                    }
                }
                catch (Exception e) {
                    // An exception while starting the sync is only logged; the dialog stays open.
                    Log.printException(LoginDialog.this, e);
                }
            }
            // Caso corrispondente al punto 3
            else if (!lastLoggedUser.equals("") && sTypedUser.equalsIgnoreCase(lastLoggedUser) && !alwaysLogonOnRemoteServer) {
                // Controllo la password localmente
                boolean passwordOK;
                // Offline check for the returning user. User-only types compare the stored
                // password, which the server path below stores as the user name, ignoring case;
                // other types compare exactly. Example: stored ABC and typed abc passes for
                // USER_ONLY but fails for NORMAL.
                if (loginType == AppLogin.LoginType.USER_ONLY || loginType == AppLogin.LoginType.NUMERIC_USER_ONLY)
                    passwordOK = storedUserPwd.equalsIgnoreCase(_password);
                else
                    passwordOK = storedUserPwd.equals(_password);
                if (passwordOK) {
                    dismiss(true, false);
                }
                else
                    frmModel.showToast(frmModel.getString(R.string.msgLoginError));
            }
            else {
                // Caso corrispondente al punto 2
                mAppLogin.setUserParams(sTypedUser, _password);

                // Visualizza il messaggio di errore credenziali utente.
                final Handler hdrLoginErrorMessage = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        frmModel.showToast(frmModel.getString(R.string.msgLoginError));
                    }
                };


                // These handlers are created on the thread running positiveActionPerformed, so
                // onSyncProcessEndLogin can post to them from whatever thread it runs on, and the
                // view and dialog work happens on the handler's thread.
                final Handler hdrLoginExtraMessage = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            // A wrong payload type or missing data is swallowed, so a bad extra
                            // message never interrupts the login result.
                            LoginExtraData loginExtraData = (LoginExtraData) message.obj;
                            frmModel.showDialog(loginExtraData.getInfoMessage() , frmModel.getResources().getString(R.string.ok));
                        }
                        catch (Exception ex) {
                            // Ignored
                        }
                    }
                };


                final Handler hdrLoginExtraButton = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            final LoginExtraData loginExtraData = (LoginExtraData) message.obj;

                            // The click listener captures this loginExtraData, so the button opens
                            // the URL from the latest server response and uses the button's
                            // current label as the page title.
                            lblExtraButtonCH.setVisibility(View.VISIBLE);
                            lblExtraButtonCH.setText(loginExtraData.getExtraButtonTitle());
                            lblExtraButtonCH.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openEmbeddedWebPage(lblExtraButtonCH.getText().toString(), loginExtraData.getExtraButtonUrl());
                                }
                            });
                        } catch (Exception ex) {
                            // Ignored
                        }
                    }
                };


                final Handler hdrLoginExtraAutoOpenUrl = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            LoginExtraData loginExtraData = (LoginExtraData) message.obj;
                            String autoOpenUrlTitle = loginExtraData.getAutoOpenUrlTitle();
                            String autoOpenUrl = loginExtraData.getAutoOpenUrl();
                            openEmbeddedWebPage(autoOpenUrlTitle, autoOpenUrl);
                        }
                        catch (Exception ex) {
                            // Ignored
                        }
                    }
                };


                // Runs 500 ms after a successful server login when the user is new or the setup is
                // CHECK_ALWAYS. Only a successful sync closes the dialog; a failed sync leaves it
                // open with the credentials already stored by setUserParams.
                final Handler hdrStartSync = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        boolean showSyncDialog = AppSync.getInstance().asyncSyncData(frmModel, new SyncProcessSyncDataListener() {
                            @Override
                            public void onSyncProcessShowMessage(final String message) {
                            }

                            @Override
                            public void onSyncProcessStartSync() {
                            }

                            @Override
                            public void onSyncProcessEndSyncData(final boolean isResultOK, final boolean isPredefined, boolean isAppBarChanged, int groupsSent, int photosSent, boolean isQuestionnaireChanged) {
                                if (isResultOK) {
                                    // The sync's isPredefined is what the listener
                                    // receives as sessionExpired.
                                    frmModel.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismiss(true, isPredefined);
                                        }
                                    });
                                }
                            }
                        });

                        if (showSyncDialog) {
                            frmModel.showSyncDialog();
                        }
                    }
                };



                // Ora posso collegarmi al server e autenticare l'utente
                boolean showSyncDialog = AppSync.getInstance().asyncLogin(frmModel, new SyncProcessLoginListener() {
                    @Override
                    public void onSyncProcessShowMessage(final String message) {
                    }

                    @Override
                    public void onSyncProcessStartSync() {
                    }

                    @Override
                    public void onSyncProcessEndLogin(final boolean isResultOK, final SyncUser syncUser, LoginExtraData loginExtraData) {

                        // The timeout is cleared on every response and set again only when the
                        // server sends a session expiration, so a timeout from an earlier login
                        // never carries over.
                        mAppLogin.setLoginSessionTimeout(0);

                        // Records whether a server message was already queued, so that on failure
                        // the generic error toast is not shown on top of it.
                        boolean showHdrAlertMessage = false;
                        if (loginExtraData != null) {
                            // Message:    Mostra il messaggio
                            // Button:     Mostra il bottone
                            // SessionExp: Imposta il timeout della sessione.

                            // Caso del messaggio, se c'è uno show del messaggio, non viene mostrato l'Handler
                            // del messaggio che indica un generico errore.
                            if (loginExtraData.getInfoMessage() != null && !loginExtraData.getInfoMessage().isEmpty()) {
                                showHdrAlertMessage = true;
                                Message msg = hdrLoginExtraMessage.obtainMessage();
                                msg.obj = loginExtraData;
                                hdrLoginExtraMessage.sendMessage(msg);
                            }

                            // The extra button needs both a title and a URL; if either one is
                            // missing or empty, the button stays hidden.
                            if (loginExtraData.getExtraButtonTitle() != null && !loginExtraData.getExtraButtonTitle().isEmpty() &&
                                loginExtraData.getExtraButtonUrl() != null && !loginExtraData.getExtraButtonUrl().isEmpty() ) {
                                Message msg = hdrLoginExtraButton.obtainMessage();
                                msg.obj = loginExtraData;
                                hdrLoginExtraButton.sendMessage(msg);
                            }

                            // Se c'è un sessionExpiration, imposta il timeout della sessione.
                            if (loginExtraData.getSessionExpiration() != null) {
                                long appSessionTimeoutSec = loginExtraData.getSessionExpiration().getIntervalSec();
                                mAppLogin.setLoginSessionTimeout(appSessionTimeoutSec);
                            }


                            // The auto-open page is queued whether or not the login succeeded.
                            if (loginExtraData.getAutoOpenUrl() != null && !loginExtraData.getAutoOpenUrl().isEmpty() ) {
                                Message msg = hdrLoginExtraAutoOpenUrl.obtainMessage();
                                msg.obj = loginExtraData;
                                hdrLoginExtraAutoOpenUrl.sendMessage(msg);
                            }
                        }

                        if (isResultOK) {
                            // Memorizza i dati dell'utente restituiti dal server
                            if (syncUser != null) {
                                String userName = null;
                                String userSurname = null;
                                SyncUserDescription userDescription = null;
                                try {
                                    // Parse failures are swallowed, and a null result also falls
                                    // through to the else branch below.
                                    userDescription = new Gson().fromJson(syncUser.getDescrizione(), SyncUserDescription.class);
                                }
                                catch (Exception ex) {
                                    // Ignored
                                }
                                if (userDescription != null) {
                                    userName = userDescription.getName();
                                    userSurname = userDescription.getSurname();
                                }
                                else {
                                    userName = syncUser.getDescrizione();       // Nel caso in cui l'utente non abbia name e surname, viene impostata la descrizione come name.
                                    userSurname = syncUser.getDescrizione();    // Nel caso in cui l'utente non abbia name e surname, viene impostata la descrizione come surname.
                                }

                                mAppLogin.setUserParamsExt(userName, userSurname, syncUser.getUserName(), syncUser.getB64profilePhoto());
                            }

                            // A returning user without CHECK_ALWAYS closes the dialog at once with
                            // no data sync, since the server has confirmed the password. Example:
                            // last user abc who types ABC takes this path.
                            if (mAppLogin.getRemoteLoginType() != AppLogin.RemoteLoginType.CHECK_ALWAYS && sTypedUser.equalsIgnoreCase(lastLoggedUser)) {
                                frmModel.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss(true, false);
                                    }
                                });
                            }
                            else {
                                // Fase di aggiornamento dei dati dell'utente.
                                // A questa sessione di aggiornamento si entra solo se l'accesso online e' stato eseguito correttamente.
                                hdrStartSync.sendEmptyMessageDelayed(0, 500);
                            }
                        }
                        else {
                            // On failure the credentials written before the call are cleared, and
                            // the generic error toast appears only when the server sent no message
                            // of its own.
                            if (!showHdrAlertMessage)
                                hdrLoginErrorMessage.sendEmptyMessage(0);
                            mAppLogin.resetUserParams();
                        }
                    }
                });

                if (showSyncDialog) {
                    frmModel.showSyncDialog();
                }
            }
        }
    }



    // Verifica se nell'account locale sono presenti gruppi di risposte
    private boolean existOldAccountDataToSync() {
        // Counts every answer group in the local database, not only the previous user's, as
        // pending data.
        return (AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getRecordCount() > 0);
    }






   /* ---------------------------------------------------------------
    *
    *  Classe interna per il conteggio dei recuperi password giornalieri
    *
    ----------------------------------------------------------------*/

    private class RecoverPasswordCount {
        /**
         * Gson reads and writes these fields by name, so renaming them would stop previously
         * stored JSON from mapping onto them and would restart the daily count.
         */
        private long yyyymmdd = 0;
        private int count = 0;


        public RecoverPasswordCount(long currentyyyymmdd, int count) {
            this.yyyymmdd = currentyyyymmdd;
            this.count = count;
        }

        public long getYyyymmdd() {
            return yyyymmdd;
        }

        public int getCount() {
            return count;
        }
    }
}
