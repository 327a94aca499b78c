/*
 * Maps table questions to Question objects keyed by idq and idd, with their type, answer group,
 * order, default, required flag, condition and action fields. Lists are sorted by qorder, with idd
 * breaking ties.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Question;

import java.util.Vector;

/**
 * DAO of the table questions.
 */
public class DAOQuestions extends ADAOTable {

	public DAOQuestions(AppDb db) {
		super(db, "questions", "idq", "idd");
	}

	@Override
	protected ContentValues toValues(Object model) {
		Question q = (Question) model;
		ContentValues v = new ContentValues();
		v.put("idq", q.getIdq());
		v.put("idd", q.getIdd());
		// The model's desc is stored in column quest, and fromCursor reads it back from quest, so
		// the two must change together.
		v.put("quest", q.getDesc());
		v.put("tipo", q.getTipo());
		v.put("idri", q.getIdri());
		v.put("qorder", q.getQorder());
		v.put("valdef", q.getValdef());
		v.put("required", q.getRequired());
		v.put("condizioneval", q.getCondizioneval());
		v.put("condizione", q.getCondizione());
		v.put("condizionep1", q.getCondizionep1());
		v.put("condizionep2", q.getCondizionep2());
		v.put("azione", q.getAzione());
		v.put("azioneelse", q.getAzioneelse());
		v.put("azionep1", q.getAzionep1());
		v.put("azionep2", q.getAzionep2());
		v.put("azioneelsep1", q.getAzioneelsep1());
		v.put("azioneelsep2", q.getAzioneelsep2());
		return v;
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// The argument order must match Question's constructor exactly; numbers go through num and
		// texts through str, so a NULL text becomes "" and a missing column or NULL number may
		// read as 0.
		return new Question(num(c, "idq"), num(c, "idd"), str(c, "quest"), num(c, "tipo"), num(c, "idri"), num(c, "qorder"), str(c, "valdef"), num(c, "required"), str(c, "condizioneval"), str(c, "condizione"), str(c, "condizionep1"), str(c, "condizionep2"), str(c, "azione"), str(c, "azioneelse"), str(c, "azionep1"), str(c, "azionep2"), str(c, "azioneelsep1"), str(c, "azioneelsep2"));
	}

	/** @return the question, or null when absent */
	public Question getRecord(int idq, int idd) throws Exception {
		// Null when no question has that idq and idd.
		return (Question) first("idq=? AND idd=?", idq, idd);
	}

	public Vector getRecord() throws Exception {
		// All questions, grouped by questionnaire and then ordered by qorder with idd breaking
		// ties.
		return query(null, "idq, qorder, idd");
	}

	public Vector getQuestionsOfQuestionnaire(int idq) throws Exception {
		// Equal qorder values fall back to idd, so the order stays stable for the same data.
		return query("idq=?", "qorder, idd", idq);
	}
}
