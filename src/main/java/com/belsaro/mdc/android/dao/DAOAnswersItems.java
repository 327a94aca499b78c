/*
 * Maps table answersitems to AnswerItem both ways, keyed by idri and idi, and lists the items of a
 * group in itemorder. An item is found by group and returned value through getRecord.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerItem;

import java.util.Vector;

/**
 * DAO of the table answersitems.
 */
public class DAOAnswersItems extends ADAOTable {

	public DAOAnswersItems(AppDb db) {
		super(db, "answersitems", "idri", "idi");
	}

	@Override
	protected ContentValues toValues(Object model) {
		AnswerItem a = (AnswerItem) model;
		ContentValues v = new ContentValues();
		v.put("idri", a.getIdri());
		v.put("idi", a.getIdi());
		v.put("label", a.getLabel());
		v.put("varreturn", a.getVarreturn());
		v.put("itemorder", a.getItemorder());
		return v;
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// The constructor takes label, varreturn, idi, idri, itemorder, which differs from the
		// column order in toValues, so changes to AnswerItem must follow this order.
		return new AnswerItem(str(c, "label"), num(c, "varreturn"), num(c, "idi"), num(c, "idri"), num(c, "itemorder"));
	}

	/** @return the item of the group that returns varreturn, or null */
	public AnswerItem getRecord(int idri, int varreturn) throws Exception {
		// Gives the first match; if two items of one group return the same varreturn, which one
		// comes back rests on the database.
		return (AnswerItem) first("idri=? AND varreturn=?", idri, varreturn);
	}

	public Vector getRecord() throws Exception {
		// Every item, grouped by idri and then ordered by itemorder within each group.
		return query(null, "idri, itemorder");
	}

	public Vector getAvailableAnswerItems(int idri) throws Exception {
		// Empty Vector when the group has no items.
		return query("idri=?", "itemorder", idri);
	}
}
