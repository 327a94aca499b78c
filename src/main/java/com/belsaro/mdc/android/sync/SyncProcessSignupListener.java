/*
 * Adds the sign-up's end, with its extra data, to the callbacks of SyncProcessListener.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.server.SignupExtraData;

/**
 * The end of a sign-up on the sync server.
 */
public interface SyncProcessSignupListener extends SyncProcessListener {

	void onSyncProcessEndSignup(boolean isResultOK, SignupExtraData signupExtraData);
}
