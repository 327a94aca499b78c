/*
 * Writes collected Answer objects to table answers through the inherited insert, update and
 * replace methods, keyed by idq, idgr and idd.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Answer;

/**
 * DAO of the table answers: the collected answers.
 */
public class DAOAnswers extends ADAOTable {

	public DAOAnswers(AppDb db) {
		super(db, "answers", "idq", "idgr", "idd");
	}

	@Override
	protected ContentValues toValues(Object model) {
		// The cast means only Answer objects may go to the inherited writers; anything else throws
		// ClassCastException.
		Answer a = (Answer) model;
		ContentValues v = new ContentValues();
		v.put("idq", a.getIdq());
		v.put("idgr", a.getIdgr());
		v.put("idd", a.getIdd());
		v.put("val", a.getVal());
		v.put("dttime", a.getDttime());
		v.put("refval", a.getRefval());
		return v;
	}
}
