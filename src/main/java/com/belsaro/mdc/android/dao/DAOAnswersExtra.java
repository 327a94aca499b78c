package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table answersextra: the answers' extra values.
 */
public class DAOAnswersExtra extends ADAOTable {

	public DAOAnswersExtra(AppDb db) {
		super(db, "answersextra", "idq", "idgr", "idd", "type");
	}
}
