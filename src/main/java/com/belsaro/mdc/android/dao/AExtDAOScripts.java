/*
 * Binds table scripts, keyed by name, with no row mapping of its own.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table scripts: the scripts.
 */
public class AExtDAOScripts extends ADAOTable {

	AExtDAOScripts(AppDb db) {
		super(db, "scripts", "name");
	}
}
