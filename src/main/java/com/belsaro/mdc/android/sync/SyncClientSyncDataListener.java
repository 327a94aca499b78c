/*
 * Callbacks for SyncClient.syncData, which unloads local tables, uploads them, checks the server's
 * two codes and then loads the download; onSCLExceptionMessage follows an unload or load error
 * with the same exception.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.mdc.android.model.IncludedLibFile;
import java.util.Vector;

/**
 * Callbacks of a data sync (SyncClient.syncData), in order on the sync thread; onSCLEndSync comes once.
 */
public interface SyncClientSyncDataListener {

	void onSCLStartSync();
	void onSCLStartConnect();
	void onSCLConnectError();
	void onSCLLoginError();
	void onSCLStartUpload();
	void onSCLUploadFile(String fileName);
	void onSCLUploadError();
	void onSCLServerLoadDataError();
	void onSCLStartDownload();
	void onSCLDownloadError();
	void onSCLServerUnloadDataError();
	void onSCLStartUnloadData();
	void onSCLUnloadData(String tableLabel, int dataSize);
	void onSCLUnloadDataError();
	void onSCLStartLoadData();
	void onSCLLoadData(String tableLabel, int dataSize);
	void onSCLLoadDataError();
	void onSCLExceptionMessage(Throwable exc, String methodName);
	/**
	 * listOfPhotoSended is the number of files in the upload, set only when the request went
	 * through; the three vectors hold as much as the sync reached.
	 */
	void onSCLEndSync(boolean mdcserver_ok, boolean mdcserver_notificationSound, boolean mdcserver_incremental, String mdcserver_globalscript, boolean mdcserver_predefined, Vector<String> listOfTableReceived, Vector<Integer> listOfQuestionnaireIdSended, Vector<Integer> listOfGroupsIdSended, int listOfPhotoSended, IncludedLibFile[] includedLibFileList);
}
