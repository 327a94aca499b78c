package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table answersgroups: the groups of collected answers.
 */
public class DAOAnswersGroups extends ADAOTable {

	public DAOAnswersGroups(AppDb db) {
		super(db, "answersgroups", "idq", "idgr");
	}
}
