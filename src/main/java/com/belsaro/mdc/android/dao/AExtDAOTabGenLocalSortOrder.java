/*
 * Binds table tabgenlocalsortorder, keyed by idq, idd and elementid, and deletes by question.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table tabgenlocalsortorder: the order of lookup rows as a question last used them.
 */
public class AExtDAOTabGenLocalSortOrder extends ADAOTable {

	AExtDAOTabGenLocalSortOrder(AppDb db) {
		super(db, "tabgenlocalsortorder", "idq", "idd", "elementid");
	}

	public void deleteRecord(int idq, int idd) throws Exception {
		// Removes the rows of that question for every elementid at once.
		delete("idq=? AND idd=?", idq, idd);
	}
}
