/*
 * Adds the profile update's end to the callbacks inherited from SyncProcessListener.
 */
package com.belsaro.mdc.android.sync;

/**
 * The end of a profile update: whether the server stored it.
 */
public interface SyncProcessUpdateUserProfileListener extends SyncProcessListener {

	void onSyncProcessEndUpdateUserProfile(boolean isStored);
}
