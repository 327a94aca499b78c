/*
 * Writes AnswerExt objects to table answersext, keyed by idq, idgr, idd and progressivo, with a
 * key value and ten value columns.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerExt;

/**
 * DAO of the table answersext: the answers' extension values.
 */
public class DAOAnswersExt extends ADAOTable {

	public DAOAnswersExt(AppDb db) {
		super(db, "answersext", "idq", "idgr", "idd", "progressivo");
	}

	@Override
	protected ContentValues toValues(Object model) {
		AnswerExt a = (AnswerExt) model;
		ContentValues v = new ContentValues();
		v.put("idq", a.getIdq());
		v.put("idgr", a.getIdgr());
		v.put("idd", a.getIdd());
		v.put("progressivo", a.getProgressivo());
		v.put("keyval", a.getKeyval());
		// Column names are zero-padded to two digits: i 1 gives val01 and i 10 gives val10.
		for (int i = 1; i <= 10; i++) {
			v.put(String.format("val%02d", i), a.getVal(i));
		}
		return v;
	}
}
