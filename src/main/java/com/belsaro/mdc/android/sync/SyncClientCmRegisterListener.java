/*
 * Callbacks for SyncClient.registerCmId; a refused login and a server code other than 1 both
 * arrive as onSCLRRegisterError, and onSCLREndSync gets true only for code 1.
 */
package com.belsaro.mdc.android.sync;

/**
 * Callbacks of the push token registration (SyncClient.registerCmId); onSCLREndSync comes once.
 */
public interface SyncClientCmRegisterListener {

	void onSCLRStartSync();
	void onSCLRStartConnect();
	void onSCLRConnectError();
	void onSCLRStartUpload();
	void onSCLRUploadError();
	void onSCLRStartDownload();
	void onSCLRDownloadError();
	void onSCLRRegisterError();
	void onSCLRExceptionMessage(Exception exc, String methodName);
	void onSCLREndSync(boolean mdcserver_ok);
}
