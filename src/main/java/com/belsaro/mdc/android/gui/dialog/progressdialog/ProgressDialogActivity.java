/*
 * Full-screen activity that hosts one progress dialog, chosen by an integer type from the
 * launching intent and shown with an optional message. It builds the dialog in onCreate and
 * registers on the default EventBus. It closes itself when a DismissProgressDialogEvent arrives or
 * a SyncEvent carries code 2. onDestroy then unregisters and dismisses any dialog still showing.
 * Every key press, including back, is consumed, so the user cannot leave it by hand.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.model.eventbus.DismissProgressDialogEvent;
import com.belsaro.mdc.android.model.eventbus.SyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProgressDialogActivity extends Activity  {

    /**
     * Values for KEY_EXTRA_PROGRESS_TYPE; any other value, including the default 0, shows no
     * dialog while the activity still waits for a closing event.
     */
    public static final int PROGRESS_TYPE_WAITING =             1;
    public static final int PROGRESS_TYPE_WAITING_APP =         2;
    public static final int PROGRESS_TYPE_WAITING_MESSAGE =     3;
    public static final int PROGRESS_TYPE_WAITING_SYNC =        4;
    public static final int PROGRESS_TYPE_WAITING_GET_LOCATION= 5;

    public static final String KEY_EXTRA_MESSAGE = "MESSAGE";
    public static final String KEY_EXTRA_PROGRESS_TYPE = "PROGRESS_TYPE";

    /**
     * At most one of these five fields is set per instance, since showDialog builds only the
     * dialog for mType.
     */
    private ProgressDialogWaitingTransparent mWaitingDialog = null;
    private ProgressDialogWaitingTransparent mWaitingDialogApp = null;
    private ProgressDialogWaiting mWaitingDialogMessage = null;
    private ProgressDialogSync mWaitingDialogSync = null;
    private ProgressDialogWaiting mWaitingDialogGetLocation = null;
    private String mMessage = "";
    private int mType = 0;

    /**
     * Builds a new dialog with this activity as its context; the message type shows mMessage,
     * while the location type uses a fixed resource string and ignores the extra.
     */
    private void showDialog() {

        switch (mType) {
            case PROGRESS_TYPE_WAITING_APP:
                mWaitingDialogApp = new ProgressDialogWaitingTransparent(this);
                mWaitingDialogApp.show();
                break;
            case PROGRESS_TYPE_WAITING:
                mWaitingDialog = new ProgressDialogWaitingTransparent(this);
                mWaitingDialog.show();
                break;
            case PROGRESS_TYPE_WAITING_MESSAGE:
                mWaitingDialogMessage = new ProgressDialogWaiting(this);
                mWaitingDialogMessage.show(mMessage);
                break;
            case PROGRESS_TYPE_WAITING_SYNC:
                mWaitingDialogSync = new ProgressDialogSync(this);
                mWaitingDialogSync.show();
                break;
            case PROGRESS_TYPE_WAITING_GET_LOCATION:
                mWaitingDialogGetLocation = new ProgressDialogWaiting(this);
                mWaitingDialogGetLocation.show(getResources().getString(R.string.updatePosition));
                break;
        }
    }

    /**
     * Checks every field, so it needs no knowledge of mType; null and already-closed dialogs are
     * skipped.
     */
    private void dismissDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing())
            mWaitingDialog.dismiss();

        if (mWaitingDialogApp != null && mWaitingDialogApp.isShowing())
            mWaitingDialogApp.dismiss();

        if (mWaitingDialogMessage != null && mWaitingDialogMessage.isShowing())
            mWaitingDialogMessage.dismiss();

        if (mWaitingDialogGetLocation != null && mWaitingDialogGetLocation.isShowing())
            mWaitingDialogGetLocation.dismiss();

        if (mWaitingDialogSync != null && mWaitingDialogSync.isShowing())
            mWaitingDialogSync.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // Without any extras, mMessage stays empty and mType stays 0.
            mMessage = StringUtils.trim(extras.getString(KEY_EXTRA_MESSAGE));
            mType = extras.getInt(KEY_EXTRA_PROGRESS_TYPE);
        }

        // Registration comes before the sync check so that an end event posted right after the
        // check is still delivered; the isRegistered guard avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // A sync that ended before this registered has posted its end event already
        if (mType == PROGRESS_TYPE_WAITING_SYNC && !AppSync.getInstance().isSyncNow()) {
            // Returning here skips showDialog, so no dialog window is created for a sync that is
            // already over.
            finish();
            return;
        }

        showDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Unregistering first stops events from calling finish on an activity already being torn
        // down.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // Dialogs are dismissed before super.onDestroy so none of their windows outlives the
        // activity that owns them.
        dismissDialog();

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the activity without a transition.
        overridePendingTransition(0, 0);
    }

    @Subscribe
    public void onDismissProgressDialogEvent(DismissProgressDialogEvent event) {
        // Any non-null event closes the activity; its contents are not read.
        if (null != event) {
            finish();
        }
    }

    @Subscribe
    public void onSyncEvent(SyncEvent event) {
        if (null != event) {
            int eventCode = event.getEventCode();
            // Only code 2 finishes the activity; every other sync code leaves the dialog up.
            if (eventCode == 2)
                finish();
        }
    }        

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow all key presses while the progress dialog is shown
        return true;
    }

}
