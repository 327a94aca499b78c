/*
 * Gives each DAO generic query, insert, update, delete and count operations on one table, driven
 * by the DAO's toValues and fromCursor overrides. Reads turn each cursor row into a model through
 * fromCursor; writes turn a model into a row through toValues, and updateRecord matches rows on
 * the key columns given to the constructor. The table name is always quoted, and arguments are
 * bound as parameters rather than spliced into SQL.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.mdc.android.app.AppDb;

import java.util.Vector;

/**
 * Base of the DAOs: one table, its key columns, and the model mapping that each DAO gives.
 * Every read and write goes through AppDb's shared handle, so a transaction opened there
 * (SyncProcess) covers them.
 */
public abstract class ADAOTable {

	private final String mTable;
	/**
	 * Key column names, used only by updateRecord to build its WHERE clause.
	 */
	private final String[] mKeys;

	protected ADAOTable(AppDb db, String table, String... keys) {
		mTable = table;
		mKeys = keys;
	}

	/**
	 * Looked up on every call, so each DAO uses whatever handle AppDb holds at that moment.
	 */
	protected SQLiteDatabase db() {
		return AppDb.getInstance().getSqliteDb();
	}

	/** The model as a row; DAOs that write override it. */
	protected ContentValues toValues(Object model) {
		throw new UnsupportedOperationException(mTable + " is read only");
	}

	/** The current row as a model; DAOs that read override it. */
	protected Object fromCursor(Cursor c) {
		throw new UnsupportedOperationException(mTable + " has no model");
	}

	protected static String str(Cursor c, String column) {
		// A missing column and an SQL NULL both read as "", so callers cannot tell them apart.
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	protected static int num(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// A missing column reads as 0.
		return i < 0 ? 0 : c.getInt(i);
	}

	/** Rows of the table matching where (values as parameters), in the given order. */
	protected Vector query(String where, String orderBy, Object... args) {
		// Each argument is bound as text through String.valueOf; an int 5 is bound as "5".
		String[] sArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			sArgs[i] = String.valueOf(args[i]);
		}
		Vector out = new Vector();
		// The quotes let a table name that is an SQL keyword still work.
		Cursor c = db().query("\"" + mTable + "\"", null, where, sArgs, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				out.add(fromCursor(c));
			}
		} finally {
			// Closed in finally, so the cursor is released even when fromCursor throws, as the
			// default one does.
			c.close();
		}
		return out;
	}

	/** The first matching row, or null. */
	protected Object first(String where, Object... args) {
		// Reads every match and keeps the first; with no order given, which row that is rests on
		// the database.
		Vector v = query(where, null, args);
		return v.isEmpty() ? null : v.firstElement();
	}

	/** Throws when a row with the same key exists. */
	public void insertRecord(Object model, boolean computeUuid) throws Exception {
		db().insertOrThrow("\"" + mTable + "\"", null, toValues(model));
	}

	public int updateRecord(ModelInterface model, boolean computeUuid) throws Exception {
		ContentValues values = toValues(model);
		StringBuilder where = new StringBuilder();
		String[] args = new String[mKeys.length];
		// Example: keys idq and idgr give "idq=? AND idgr=?", with each value taken from the same
		// row values, so the updated row is the one whose keys equal the model's.
		for (int i = 0; i < mKeys.length; i++) {
			where.append(i > 0 ? " AND " : "").append(mKeys[i]).append("=?");
			args[i] = values.getAsString(mKeys[i]);
		}
		// Returns the number of rows changed, 0 when no row has those keys.
		return db().update("\"" + mTable + "\"", values, where.toString(), args);
	}

	public void massiveInsertOrReplaceRecord(Object model, boolean computeUuid) throws Exception {
		// CONFLICT_REPLACE removes the row that clashes on a unique key and inserts the new one,
		// so an existing key is overwritten.
		db().insertWithOnConflict("\"" + mTable + "\"", null, toValues(model), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteAll() throws Exception {
		db().delete("\"" + mTable + "\"", null, null);
	}

	protected int delete(String where, Object... args) {
		String[] sArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			sArgs[i] = String.valueOf(args[i]);
		}
		return db().delete("\"" + mTable + "\"", where, sArgs);
	}

	public int getRecordCount() {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM \"" + mTable + "\"", null);
		try {
			// COUNT(*) returns one row; the 0 covers an empty cursor.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void close() {
	}
}
