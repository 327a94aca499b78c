/*
 * Binds table questionnairesgroups, keyed by idqg and idq, with no row mapping.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table questionnairesgroups: the questionnaire groups.
 */
public class DAOQuestionnairesGroups extends ADAOTable {

	public DAOQuestionnairesGroups(AppDb db) {
		super(db, "questionnairesgroups", "idqg", "idq");
	}
}
