package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table tabgensegment: the lookup tables' segments.
 */
public class AExtDAOTabGenSegment extends ADAOTable {

	AExtDAOTabGenSegment(AppDb db) {
		super(db, "tabgensegment", "tabname", "segment");
	}
}
