/*
 * Maps table tabgen to TabGen objects keyed by tabname and elementid, each with 20 values, and
 * counts the rows of one lookup table.
 */
package com.belsaro.mdc.android.dao;

import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGen;

/**
 * DAO of the table tabgen: the rows of every lookup table.
 */
public class DAOTabGen extends ADAOTable {

	/**
	 * Shared with AExtDAOTabGenDef, so the number of values and of labels stays the same.
	 */
	static final int VALUES = 20;

	public DAOTabGen(AppDb db) {
		super(db, "tabgen", "tabname", "elementid");
	}

	@Override
	protected Object fromCursor(Cursor c) {
		String[] vals = new String[VALUES];
		for (int i = 0; i < VALUES; i++) {
			// Columns val1 to val20; i 0 gives val1.
			vals[i] = str(c, "val" + (i + 1));
		}
		return new TabGen(str(c, "tabname"), str(c, "elementid"), vals);
	}

	public int getRecordCount(String tabName) throws Exception {
		// Counts only one table's rows, while the inherited getRecordCount counts all of tabgen.
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM tabgen WHERE tabname=?", new String[]{tabName});
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** @return the row, or null when absent */
	public TabGen getRecord(String tabName, String elementId) throws Exception {
		return (TabGen) first("tabname=? AND elementid=?", tabName, elementId);
	}
}
