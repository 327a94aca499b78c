/*
 * Receives LoginDialog's outcome: onLoggedIn after a successful login, onCancel otherwise.
 */
package com.belsaro.mdc.android.gui.dialog;

public interface LoginDialogListener {
    /**
     * sessionExpired can be true only on the path that logs in on the server and then syncs data;
     * every other success passes false.
     */
    public void onLoggedIn(boolean sessionExpired);
    public void onCancel();
}
