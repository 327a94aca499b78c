/*
 * Maps table questionnaires to Questionnaire objects keyed by idq, and lists all or only the
 * enabled ones in idq order.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Questionnaire;

import java.util.Vector;

/**
 * DAO of the table questionnaires.
 */
public class DAOQuestionnaires extends ADAOTable {

	public DAOQuestionnaires(AppDb db) {
		super(db, "questionnaires", "idq");
	}

	@Override
	protected ContentValues toValues(Object model) {
		Questionnaire q = (Questionnaire) model;
		ContentValues v = new ContentValues();
		v.put("idq", q.getIdq());
		// The key is quoted because desc is an SQL keyword; the quoted name goes into the INSERT
		// or UPDATE column list.
		v.put("\"desc\"", q.getDesc());
		v.put("lang", q.getLang());
		v.put("enable", q.getEnable());
		return v;
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// Reads the column as desc without quotes, since the cursor reports the plain column name.
		return new Questionnaire(num(c, "idq"), str(c, "desc"), str(c, "lang"), num(c, "enable"));
	}

	/** @return the questionnaire, or null when absent */
	public Questionnaire getRecord(int idq) throws Exception {
		return (Questionnaire) first("idq=?", idq);
	}

	public Vector getRecord() throws Exception {
		return query(null, "idq");
	}

	public Vector getEnabledQuestionnaire() throws Exception {
		// Enabled means a nonzero enable; a NULL enable does not match.
		return query("enable<>0", "idq");
	}
}
