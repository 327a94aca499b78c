/*
 * Adds the login's end, with the server's user and extra data, to the callbacks inherited from
 * SyncProcessListener.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.server.LoginExtraData;
import com.belsaro.mdc.android.sync.model.server.SyncUser;

/**
 * The end of a login.
 */
public interface SyncProcessLoginListener extends SyncProcessListener {

	void onSyncProcessEndLogin(boolean isResultOK, SyncUser syncUser, LoginExtraData loginExtraData);
}
