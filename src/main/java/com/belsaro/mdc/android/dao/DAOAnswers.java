package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table answers: the collected answers.
 */
public class DAOAnswers extends ADAOTable {

	public DAOAnswers(AppDb db) {
		super(db, "answers", "idq", "idgr", "idd");
	}
}
