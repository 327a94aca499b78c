/*
 * Stores one row per action: the current date and time as AppDateTime formats them, the action's
 * enum name, and its parameters joined by newlines.
 */
package com.belsaro.mdc.android.app;

import android.text.TextUtils;

import com.belsaro.mdc.android.log.Log;

import java.util.Date;

/**
 * Records the user's actions in the action-log table.
 */
public class AppActionLog {

	public enum Action {
		REQUEST_PERMISSION
	}

	private static AppActionLog me = null;

	private AppActionLog() {
	}

	public static AppActionLog getInstance() {
		if (me == null) {
			me = new AppActionLog();
		}
		return me;
	}

	public void addActionLog(Action action, String[] params) {
		try {
			Date now = new Date();
			String dttime = AppDateTime.convertDateToString(now, AppDateTime.DATETYPE_YYYY_MM_DD) + " "
					+ AppDateTime.convertTimeToString(now, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS);
			AppDb.getInstance().getDAOFactory().getDAOActionLog().insertRecord(dttime, action.name(), TextUtils.join("\n", params));
		} catch (Exception e) {
			// Any exception, a database error included, is only logged, so recording an action
			// never throws an exception to the caller.
			Log.printException(this, e);
		}
	}
}
