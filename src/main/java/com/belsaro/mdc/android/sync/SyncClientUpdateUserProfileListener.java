/*
 * Callbacks for SyncClient.updateUserProfile; onSCLUUPUpdateUserProfileError gets (true, false)
 * when the server did not store the profile and (false, true) when the login was refused.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.server.SyncUser;

/**
 * Callbacks of a profile update (SyncClient.updateUserProfile); onSCLUUPEndSync comes once.
 */
public interface SyncClientUpdateUserProfileListener {

	void onSCLUUPStartSync();
	void onSCLUUPStartConnect();
	void onSCLUUPConnectError();
	void onSCLUUPStartUpload();
	void onSCLUUPUploadError();
	void onSCLUUPStartDownload();
	void onSCLUUPDownloadError();
	void onSCLUUPUpdateUserProfileError(boolean isRetryable, boolean isFatal);
	void onSCLUUPExceptionMessage(Exception exc, String methodName);
	void onSCLUUPEndSync(boolean mdcserver_ok, boolean mdcserver_reserved, SyncUser user);
}
