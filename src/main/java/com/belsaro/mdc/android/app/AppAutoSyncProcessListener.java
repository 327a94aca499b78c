/*
 * A single callback with no arguments, made each time the alarm fires.
 */
package com.belsaro.mdc.android.app;

/**
 * Called by AppAutoSyncProcess each time the auto-sync alarm fires.
 */
public interface AppAutoSyncProcessListener {

	void onAutoSyncProcess();
}
