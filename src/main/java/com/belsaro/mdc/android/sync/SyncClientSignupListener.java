/*
 * Callbacks for SyncClient.signup; onSCLSSignupError covers both a refused login and a sign-up
 * code other than 1, and onSCLSEndSync may get null data.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.server.SignupExtraData;

/**
 * Callbacks of a sign-up on the sync server (SyncClient.signup); onSCLSEndSync comes once.
 */
public interface SyncClientSignupListener {

	void onSCLSStartSync();
	void onSCLSStartConnect();
	void onSCLSConnectError();
	void onSCLSStartUpload();
	void onSCLSUploadError();
	void onSCLSStartDownload();
	void onSCLSDownloadError();
	void onSCLSSignupError();
	void onSCLSExceptionMessage(Exception exc, String methodName);
	void onSCLSEndSync(boolean mdcserver_ok, SignupExtraData data);
}
