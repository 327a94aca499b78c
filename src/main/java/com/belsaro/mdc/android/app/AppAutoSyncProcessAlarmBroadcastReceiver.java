/*
 * Does no work of its own: each alarm delivery is forwarded, on the main thread where onReceive
 * runs, to syncNowHelper of the AppAutoSyncProcess singleton.
 */
package com.belsaro.mdc.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating alarm that AppAutoSyncProcess schedules and hands it to the process.
 */
public class AppAutoSyncProcessAlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppAutoSyncProcess.getInstance().syncNowHelper();
	}
}
