/*
 * Reads lookup table definitions into TabGenDef objects, one per tabname, with their column labels
 * and print titles; it has no toValues, so it only reads.
 */
package com.belsaro.mdc.android.dao;

import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenDef;

import java.util.Vector;

/**
 * DAO of the table tabgendef: the lookup tables' definitions.
 */
public class AExtDAOTabGenDef extends ADAOTable {

	AExtDAOTabGenDef(AppDb db) {
		super(db, "tabgendef", "tabname");
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// Reads descidx1 to descidx20, sized by DAOTabGen.VALUES so the labels line up with
		// tabgen's val columns.
		String[] labels = new String[DAOTabGen.VALUES];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = str(c, "descidx" + (i + 1));
		}
		return new TabGenDef(str(c, "tabname"), labels, str(c, "printtitle"),
				str(c, "printsubtitle"));
	}

	public Vector<TabGenDef> getRecordUsedAsCounter() throws Exception {
		// Rows whose usedascounter is nonzero, sorted by tabname; a NULL usedascounter does not
		// match.
		return query("usedascounter<>0", "tabname");
	}

	/** @return the definition, or null when absent */
	public TabGenDef getRecord(String tabName) throws Exception {
		return (TabGenDef) first("tabname=?", tabName);
	}
}
