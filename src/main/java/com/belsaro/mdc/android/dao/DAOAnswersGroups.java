/*
 * Records one answersgroups row per saved collection, keyed by idq and idgr.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table answersgroups: the groups of collected answers, one for each saved data
 * collection, sent with the next data sync.
 */
public class DAOAnswersGroups extends ADAOTable {

	public DAOAnswersGroups(AppDb db) {
		super(db, "answersgroups", "idq", "idgr");
	}

	/**
	 * Builds its own row, since this DAO has no toValues; insertOrThrow fails if the row violates
	 * a table constraint.
	 */
	public void insertRecord(int idq, int idgr, String dttime) throws Exception {
		ContentValues v = new ContentValues();
		v.put("idq", idq);
		v.put("idgr", idgr);
		v.put("dttime", dttime);
		db().insertOrThrow("answersgroups", null, v);
	}
}
