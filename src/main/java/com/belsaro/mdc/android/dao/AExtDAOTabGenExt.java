package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table tabgenext: the lookup tables' extension.
 */
public class AExtDAOTabGenExt extends ADAOTable {

	AExtDAOTabGenExt(AppDb db) {
		super(db, "tabgenext", "tabname", "elementid");
	}
}
