/*
 * Binds table filetosend, keyed by path, with no row mapping.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table filetosend: the files to send.
 */
public class DAOFileToSend extends ADAOTable {

	public DAOFileToSend(AppDb db) {
		super(db, "filetosend", "path");
	}
}
