/*
 * Binds table tabgenacq, keyed by tabname and elementid, with no row mapping.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table tabgenacq: the lookup rows acquired on the device.
 */
public class AExtDAOTabGenAcq extends ADAOTable {

	AExtDAOTabGenAcq(AppDb db) {
		super(db, "tabgenacq", "tabname", "elementid");
	}
}
