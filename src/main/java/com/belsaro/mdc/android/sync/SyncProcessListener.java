/*
 * Base of the SyncProcess listener interfaces, each of which adds one end callback.
 */
package com.belsaro.mdc.android.sync;

/**
 * Follows a SyncProcess operation; the sub-interfaces add its end.
 */
public interface SyncProcessListener {

	void onSyncProcessStartSync();
	void onSyncProcessShowMessage(String message);
}
