/*
 * Callbacks for SyncClient.login: onSCLLStartConnect and onSCLLStartUpload fire together before
 * the request, at most one error callback follows, and the end's user and extra data may be null.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.sync.model.server.LoginExtraData;
import com.belsaro.mdc.android.sync.model.server.SyncUser;

/**
 * Callbacks of a login (SyncClient.login), in order on the calling thread; onSCLLEndSync comes once.
 */
public interface SyncClientLoginListener {

	void onSCLLStartSync();
	void onSCLLStartConnect();
	void onSCLLConnectError();
	void onSCLLStartUpload();
	void onSCLLUploadError();
	void onSCLLStartDownload();
	void onSCLLDownloadError();
	void onSCLLLoginError();
	void onSCLLExceptionMessage(Exception exc, String methodName);
	void onSCLLEndSync(boolean mdcserver_ok, SyncUser mdcuser2_bean, LoginExtraData mdcuser2_extra);
}
