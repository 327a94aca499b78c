/*
 * Binds table magicdata, keyed by name, with no row mapping of its own.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table magicdata: the magic data.
 */
public class AExtDAOMagicData extends ADAOTable {

	AExtDAOMagicData(AppDb db) {
		super(db, "magicdata", "name");
	}
}
