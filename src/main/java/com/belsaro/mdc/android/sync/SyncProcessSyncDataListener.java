/*
 * Adds the data sync's end, with its counts of groups and photos sent, to SyncProcessListener.
 */
package com.belsaro.mdc.android.sync;

/**
 * The end of a data sync.
 */
public interface SyncProcessSyncDataListener extends SyncProcessListener {

	void onSyncProcessEndSyncData(boolean isResultOK, boolean isPredefined, boolean isAppBarChanged, int groupsSent, int photosSent, boolean isQuestionnaireChanged);
}
