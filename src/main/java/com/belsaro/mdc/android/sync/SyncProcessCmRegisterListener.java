/*
 * Adds the registration's end to the callbacks inherited from SyncProcessListener.
 */
package com.belsaro.mdc.android.sync;

/**
 * The end of the push token registration.
 */
public interface SyncProcessCmRegisterListener extends SyncProcessListener {

	void onSyncProcessEndRegister(boolean isResultOK);
}
