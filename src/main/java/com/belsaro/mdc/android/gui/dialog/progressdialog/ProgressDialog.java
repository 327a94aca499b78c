/*
 * Static helpers: showSyncDialog starts ProgressDialogActivity in its sync mode over the form, and
 * dismissWaitingDialog closes the overlay by posting an event.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.content.Intent;

import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.model.eventbus.DismissProgressDialogEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the progress overlay (ProgressDialogActivity) and closes it.
 */
public final class ProgressDialog {

    /**
     * No instances; all members are static.
     */
    private ProgressDialog() {
    }

    /** The sync overlay; it closes itself on the SyncEvent that ends the sync. */
    public static void showSyncDialog(FrmModel frm) {
        Intent intent = new Intent(frm, ProgressDialogActivity.class);
        intent.putExtra(ProgressDialogActivity.KEY_EXTRA_PROGRESS_TYPE, ProgressDialogActivity.PROGRESS_TYPE_WAITING_SYNC);
        frm.startActivity(intent);
        // No transition animation, so the overlay appears at once.
        frm.overridePendingTransition(0, 0);
    }

    public static void dismissWaitingDialog() {
        // The overlay is closed by an event because this class keeps no reference to it.
        EventBus.getDefault().post(new DismissProgressDialogEvent());
    }
}
