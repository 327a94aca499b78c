/*
 * Appends user actions to table actionlog with their time and parameters.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table actionlog: the user's actions, sent with the next data sync.
 */
public class DAOActionLog extends ADAOTable {

	public DAOActionLog(AppDb db) {
		super(db, "actionlog", "id");
	}

	/**
	 * Builds its own row, since this DAO has no toValues and the inherited writers would throw; no
	 * id value is supplied.
	 */
	public void insertRecord(String dttime, String action, String params) throws Exception {
		ContentValues v = new ContentValues();
		v.put("dttime", dttime);
		v.put("action", action);
		v.put("params", params);
		db().insertOrThrow("actionlog", null, v);
	}
}
