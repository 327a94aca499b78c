/*
 * Binds table questionnairesdrafts, keyed by idq and idgr, with no row mapping.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table questionnairesdrafts: the questionnaire drafts.
 */
public class DAOQuestionnairesDrafts extends ADAOTable {

	public DAOQuestionnairesDrafts(AppDb db) {
		super(db, "questionnairesdrafts", "idq", "idgr");
	}
}
