/*
 * Cancel follows the Cancel button; activated follows a successful activation.
 */
package com.belsaro.mdc.android.gui.dialog;

/**
 * Outcome of an ActivationDialog, on the UI thread.
 */
public interface ActivationDialogListener {
    void onCancel();

    void onActivated();
}
