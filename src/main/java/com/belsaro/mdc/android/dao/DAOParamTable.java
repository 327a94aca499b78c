/*
 * Maps table parameters to ParamTable objects keyed by category and name, and reads or deletes
 * whole categories. AppSyncLog writes its entries through this mapping.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.ParamTable;

import java.util.Vector;

/**
 * DAO of the table parameters: values by category and name.
 */
public class DAOParamTable extends ADAOTable {

	public DAOParamTable(AppDb db) {
		super(db, "parameters", "paramcategory", "paramname");
	}

	@Override
	protected ContentValues toValues(Object model) {
		ParamTable p = (ParamTable) model;
		ContentValues v = new ContentValues();
		v.put("paramcategory", p.getParamcategory());
		v.put("paramname", p.getParamname());
		v.put("paramvalue", p.getParamvalue());
		return v;
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// Every field reads NULL as "", so a stored NULL value comes back empty.
		ParamTable p = new ParamTable();
		p.setParamcategory(str(c, "paramcategory"));
		p.setParamname(str(c, "paramname"));
		p.setParamvalue(str(c, "paramvalue"));
		return p;
	}

	/** @return the parameter, or null when absent */
	public ParamTable getRecord(String category, String name) throws Exception {
		// Null when no parameter has that category and name.
		return (ParamTable) first("paramcategory=? AND paramname=?", category, name);
	}

	public Vector<ParamTable> getRecord(String category) throws Exception {
		// The whole category sorted by paramname; an empty Vector when it has none.
		return query("paramcategory=?", "paramname", category);
	}

	/** Deletes the whole category. */
	public void deleteRecord(String category) throws Exception {
		// Removes every row of the category whatever its name.
		delete("paramcategory=?", category);
	}
}
