package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table questionsext: the questions' extension.
 */
public class DAOQuestionsExt extends ADAOTable {

	public DAOQuestionsExt(AppDb db) {
		super(db, "questionsext", "idq", "idd");
	}
}
