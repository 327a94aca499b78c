package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table uuid: the uuids of the tables.
 */
public class DAOUuid extends ADAOTable {

	public DAOUuid(AppDb db) {
		super(db, "uuid", "tablename");
	}
}
