/*
 * Inherits all of DAOParamTable's behaviour unchanged behind a package-private constructor.
 */
package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * The parameters DAO that the factory serves.
 */
public class AExtDAOParamTable extends DAOParamTable {

	AExtDAOParamTable(AppDb db) {
		super(db);
	}
}
