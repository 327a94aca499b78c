/*
 * Binds table dcpersistence, keyed by idq and idgr, with no row mapping of its own.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table dcpersistence: the data collections kept for later.
 */
public class AExtDAODcPersistence extends ADAOTable {

	AExtDAODcPersistence(AppDb db) {
		super(db, "dcpersistence", "idq", "idgr");
	}
}
