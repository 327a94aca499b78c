/*
 * Looks up one translated text by its four key columns and returns it as a Translation holding the
 * text and custom1; it only reads.
 */
package com.belsaro.mdc.android.dao;

import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Translation;

/**
 * DAO of the table translation: texts by language, id, sub id and type (1 answer item,
 * 2 question, 4 questionnaire).
 */
public class AExtDAOTranslation extends ADAOTable {

	AExtDAOTranslation(AppDb db) {
		super(db, "translation", "lang", "id", "subid", "type");
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// Only translation and custom1 reach the model; the key columns are not read back.
		return new Translation(str(c, "translation"), str(c, "custom1"));
	}

	/** @return the translation, or null when absent */
	public Translation getRecord(String lang, int id, int subId, int type) throws Exception {
		// The int arguments are bound as text, as query does for every argument.
		return (Translation) first("lang=? AND id=? AND subid=? AND type=?", lang, id, subId, type);
	}
}
