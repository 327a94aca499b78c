/*
 * Writes AnswerExtra objects to table answersextra, keyed by idq, idgr, idd and progressivo, with
 * a type and a value each.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerExtra;

/**
 * DAO of the table answersextra: the answers' extra values (media paths among them).
 */
public class DAOAnswersExtra extends ADAOTable {

	public DAOAnswersExtra(AppDb db) {
		super(db, "answersextra", "idq", "idgr", "idd", "progressivo");
	}

	@Override
	protected ContentValues toValues(Object model) {
		// Only AnswerExtra objects may reach the inherited writers; other types throw
		// ClassCastException.
		AnswerExtra a = (AnswerExtra) model;
		ContentValues v = new ContentValues();
		v.put("idq", a.getIdq());
		v.put("idgr", a.getIdgr());
		v.put("idd", a.getIdd());
		v.put("progressivo", a.getProgressivo());
		v.put("type", a.getType());
		v.put("val", a.getVal());
		return v;
	}
}
