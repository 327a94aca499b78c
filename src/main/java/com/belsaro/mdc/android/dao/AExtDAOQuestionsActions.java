/*
 * Binds table questionsactions, keyed by idq and idd, with no row mapping.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table questionsactions: the questions' actions.
 */
public class AExtDAOQuestionsActions extends ADAOTable {

	AExtDAOQuestionsActions(AppDb db) {
		super(db, "questionsactions", "idq", "idd");
	}
}
