package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table gpstracker: the location fixes to send.
 */
public class DAOGpsData extends ADAOTable {

	public DAOGpsData(AppDb db) {
		super(db, "gpstracker", "millis");
	}
}
