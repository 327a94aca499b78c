/*
 * Maps table config to Config objects, one setting per name, for reading and for the inherited
 * writers.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Config;

/**
 * DAO of the table config: the app's settings by name.
 */
public class DAOConfig extends ADAOTable {

	public DAOConfig(AppDb db) {
		super(db, "config", "name");
	}

	@Override
	protected ContentValues toValues(Object model) {
		Config c = (Config) model;
		ContentValues v = new ContentValues();
		v.put("name", c.getName());
		v.put("value", c.getValue());
		return v;
	}

	@Override
	protected Object fromCursor(Cursor c) {
		// A NULL value reads back as "", the same as an empty one.
		return new Config(str(c, "name"), str(c, "value"));
	}

	/** @return the setting, or null when absent */
	public Config getRecord(String name) throws Exception {
		// The name is bound as a parameter, so any characters in it are matched literally.
		return (Config) first("name=?", name);
	}
}
