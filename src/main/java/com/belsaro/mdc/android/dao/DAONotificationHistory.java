/*
 * Appends shown notifications to table notificationhistory with their time, type, title and
 * message.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table notificationhistory: the notification history.
 */
public class DAONotificationHistory extends ADAOTable {

	public DAONotificationHistory(AppDb db) {
		super(db, "notificationhistory", "id");
	}

	public void insertRecord(String dttime, String type, String title, String message) throws Exception {
		ContentValues v = new ContentValues();
		v.put("dttime", dttime);
		v.put("type", type);
		v.put("title", title);
		v.put("message", message);
		// No id value is supplied, and insertOrThrow fails if the row violates a table constraint.
		db().insertOrThrow("notificationhistory", null, v);
	}
}
