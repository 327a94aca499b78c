/*
 * Adds the call's end to the start and message callbacks inherited from SyncProcessListener.
 */
package com.belsaro.mdc.android.sync;

/**
 * The end of a server function call: its result code and content.
 */
public interface SyncProcessCallFunctionListener extends SyncProcessListener {

	void onSyncProcessEndCallFunction(int resultCode, String content);
}
