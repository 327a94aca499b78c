package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table answersext: the answers' extension values.
 */
public class DAOAnswersExt extends ADAOTable {

	public DAOAnswersExt(AppDb db) {
		super(db, "answersext", "idq", "idgr", "idd", "progressivo");
	}
}
