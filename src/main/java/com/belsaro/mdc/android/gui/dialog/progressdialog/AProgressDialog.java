/*
 * Contract for a dialog that the caller can show and later dismiss.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

public interface AProgressDialog {

    void show();
    void dismiss();
}
