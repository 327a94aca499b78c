/*
 * Maps table questionnairesext to QuestionnaireExt objects, one order value per questionnaire.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionnaireExt;

/**
 * DAO of the table questionnairesext: the questionnaires' order.
 */
public class DAOQuestionnairesExt extends ADAOTable {

	public DAOQuestionnairesExt(AppDb db) {
		super(db, "questionnairesext", "idq");
	}

	@Override
	protected ContentValues toValues(Object model) {
		QuestionnaireExt q = (QuestionnaireExt) model;
		ContentValues v = new ContentValues();
		v.put("idq", q.getIdq());
		v.put("qorder", q.getQorder());
		return v;
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// A missing or NULL qorder may read back as 0, so 0 does not prove a stored order.
		return new QuestionnaireExt(num(c, "idq"), num(c, "qorder"));
	}

	/** @return the extension, or null when absent */
	public QuestionnaireExt getRecord(int idq) throws Exception {
		// Null when the questionnaire has no row here.
		return (QuestionnaireExt) first("idq=?", idq);
	}
}
