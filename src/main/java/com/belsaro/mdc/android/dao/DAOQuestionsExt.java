/*
 * Reads the data column of table questionsext for one question and returns it as a plain String.
 */
package com.belsaro.mdc.android.dao;

import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table questionsext: the questions' extension.
 */
public class DAOQuestionsExt extends ADAOTable {

	public DAOQuestionsExt(AppDb db) {
		super(db, "questionsext", "idq", "idd");
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// Returns the text itself, not a model, so first gives back the data column directly.
		return str(c, "data");
	}

	/** @return the extension of the question (a JSON object of names and values), or null */
	public String getData(int idq, int idd) throws Exception {
		// A row with NULL data gives "", while no row gives null.
		return (String) first("idq=? AND idd=?", idq, idd);
	}
}
