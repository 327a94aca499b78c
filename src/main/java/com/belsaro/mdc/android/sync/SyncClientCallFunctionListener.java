/*
 * Callbacks for SyncClient.callFunction, with one error callback matching the failed step;
 * onSCFLEndSync gets -1 and empty content when no code was read.
 */
package com.belsaro.mdc.android.sync;

/**
 * Callbacks of a server function call (SyncClient.callFunction); onSCFLEndSync comes once.
 */
public interface SyncClientCallFunctionListener {

	void onSCFLStartSync();
	void onSCFLStartConnect();
	void onSCFLConnectError();
	void onSCFLStartUpload();
	void onSCFLUploadError();
	void onSCFLStartDownload();
	void onSCFLDownloadError();
	void onSCFLLoginError();
	void onSCFLExceptionMessage(Exception exc, String methodName);
	void onSCFLEndSync(int mdcserver_ok, String mdcserver_content);
}
