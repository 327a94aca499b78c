/*
 * Binds table calendarevents, keyed by id, and sets the modified flag on all events.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table calendarevents; the modified flag marks the events to send.
 */
public class DAOCalendarEvents extends ADAOTable {

	public DAOCalendarEvents(AppDb db) {
		super(db, "calendarevents", "id");
	}

	public void setAllModified(int modified) throws Exception {
		ContentValues v = new ContentValues();
		v.put("modified", modified);
		// With a null where clause every row in the table gets the same flag.
		db().update("calendarevents", v, null, null);
	}
}
