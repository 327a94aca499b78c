/*
 * Stores each sync outcome as its own JSON row in the parameters table, all under one category, so
 * DAOParamTable can list or delete the whole log by that category.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.ParamTable;
import com.google.gson.Gson;

/**
 * The log of the syncs, kept in the parameters table under the category sync_log.
 */
public class AppSyncLog {

	public static final String PARAM_CATEGORY = "sync_log";

	private static AppSyncLog me = null;

	/** One sync's outcome. */
	public class LogSync {
		/**
		 * Set when the LogSync is built, not when addSyncLog stores it.
		 */
		private final long ts = System.currentTimeMillis();
		private final boolean ok;
		private final String msg;
		private final String detail;

		public LogSync(boolean ok, String msg, String detail) {
			this.ok = ok;
			this.msg = msg;
			this.detail = detail;
		}
	}

	private AppSyncLog() {
	}

	public static AppSyncLog getInstance() {
		if (me == null) {
			me = new AppSyncLog();
		}
		return me;
	}

	public synchronized void addSyncLog(LogSync logSync) {
		try {
			ParamTable p = new ParamTable();
			p.setParamcategory(PARAM_CATEGORY);
			// The name joins ts and nanoTime, e.g. ts 1000 and nanoTime 42 give 1000_42, so
			// entries made in the same millisecond still get different names.
			p.setParamname(logSync.ts + "_" + System.nanoTime());
			p.setParamvalue(new Gson().toJson(logSync));
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(p, true);
		} catch (Exception e) {
			// Failures are logged and swallowed, so a failed log write does not stop the caller.
			Log.printException(this, e);
		}
	}
}
