/*
 * Lets page scripts open SQLite files by path, run SELECT queries that return JSON arrays, and run
 * other SQL statements. getDbDefinition probes a path and returns a JSON definition; select and
 * execSQL take that JSON back. Both reopen the database through openDb on every call and close it
 * before returning, so no connection is held between calls. openDb refuses any path naming the
 * internal database and turns every failure into null plus a logged error.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSExternalDbDefinition;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSMExternalDb extends AJSM {

	public static final String getName() {
		return "JSMExternalDb";
	}

	public JSMExternalDb(FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(frmMdcApp, jsmEventListener);
	}

	private SQLiteDatabase openDb(String path, boolean readOnly, boolean createIfNecessary){
		SQLiteDatabase mySqliteDb = null;
		
		// Read-only starts from OPEN_READONLY and otherwise from 0, the read/write mode;
		// CREATE_IF_NECESSARY is OR-ed in below when requested.
		int mode = (readOnly ? SQLiteDatabase.OPEN_READONLY : 0);
		try {
			
			String dbName = "mdcdb.db"; // The internal database must not be opened from scripts
			// The check is a case-insensitive substring test on the whole path, so
			// "/data/MDCDB.db" and "/x/mdcdb.db-backup" are both rejected; the exception is caught
			// below and null is returned.
			if (path.toLowerCase().indexOf(dbName.toLowerCase()) >= 0) throw new Exception("Invalid database name, You can't open internal database.");
			
			if (createIfNecessary) mode = (mode | SQLiteDatabase.CREATE_IF_NECESSARY);
			
			mySqliteDb = SQLiteDatabase.openDatabase(path, null, mode);
			
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "openDb(String path, boolean readOnly, boolean createIfNecessary)", e);
			Log.printException(this, e);
		}
		
		return mySqliteDb;
	}
	

	/**
	 * Funzione utilizzata per recuperare un database al path indicato.
	 * A partire dal path indicato il device cerca di aprire il database in R/W o in sola lettura.
	 * @param path del database
	 * @param readOnly deve essere letto in sola lettura
	 * @param createIfNecessary deve essere creato se non esiste (se R/W)
	 * @return definizione dell'external db
	 */
	@JavascriptInterface
	public String getDbDefinition(String path, boolean readOnly, boolean createIfNecessary){
		// Returned whenever opening fails, so the script always receives JSON; it differs from the
		// success case by a false first argument and an empty path.
		JSExternalDbDefinition jsExternalDbDefinition = new JSExternalDbDefinition(false, "", false, false);
		
		try {
			// Try to connect to the db
			SQLiteDatabase database = openDb(path, readOnly, createIfNecessary);
			if (database != null){
				// The connection is only a probe and is closed at once; select and execSQL reopen
				// the file from the returned definition.
				database.close();
				jsExternalDbDefinition = new JSExternalDbDefinition(true, path, readOnly, createIfNecessary);
			}
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "getDbDefinition(String path, boolean readOnly, boolean createIfNecessary)", e);
			Log.printException(this, e);
		}
		
		return new GsonBuilder().setPrettyPrinting().create().toJson(jsExternalDbDefinition);
	}
	
	
	/**
	 * Funzione utilizzata per selezionare dei dati da un file sqlite in lettura.
	 * In caso di errore ritorna un jsonArray vuoto "[]"
	 * @param jsonJSExternalDbDefinition
	 * @param selectQuery
	 * @return
	 */
	@JavascriptInterface
	public String select(String jsonJSExternalDbDefinition, String selectQuery){
		
		JSONArray dataInArray = new JSONArray();
		SQLiteDatabase mySqliteDb = null;
		Cursor c = null;

		try {
			JSExternalDbDefinition jsExternalDbDefinition = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSExternalDbDefinition, JSExternalDbDefinition.class);
			mySqliteDb = openDb(jsExternalDbDefinition.getPath(), jsExternalDbDefinition.isReadOnly(), jsExternalDbDefinition.isCreateIfNecessary());
			
			if (mySqliteDb != null){
			
				c = mySqliteDb.rawQuery(selectQuery, null);
				
				// Rows are walked from the first until past the last; an empty result is
				// after-last at once, giving "[]".
				c.moveToFirst();

				while ( ! c.isAfterLast()){
				
					int columnCount = c.getColumnCount();
					JSONObject jsonObjectValue = new JSONObject();
					for (int col=0; col<columnCount; col++) {
						if (c.getColumnName(col) != null){
							try {
								// Every column is read as a string and SQL NULL becomes "", so
								// numbers arrive as JSON strings; an error on one column is
								// printed and that column skipped.
								if (c.getString(col) != null)		jsonObjectValue.put(c.getColumnName(col), c.getString(col));
								else 								jsonObjectValue.put(c.getColumnName(col), "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					dataInArray.put(jsonObjectValue);
					
					c.moveToNext();
				}
				c.close();
			}
			
		} catch (Exception e) {
			// On failure the array still holds any rows added before it and is returned as it is.
			printJsExceprion(this.getClass().getName(), "select(String jsonJSExternalDbDefinition, String selectQuery)", e);
			Log.printException(this, e);
		}
		
		// Each close has its own try, so a cursor or database that is null or already closed does
		// not stop the other close.
		try { c.close(); 				} catch (Exception e) {		}
		try { mySqliteDb.close(); 		} catch (Exception e1) {	}
		
		return dataInArray.toString();
	}
	
	
	/**
	 * Funzione utilizzata per eseguire una query SQL a prescindere dal se è di insert, delete, update etc...
	 * @param jsonJSExternalDbDefinition
	 * @param sql
	 * @return true if the query was executed properly
	 */
	@JavascriptInterface
	public boolean execSQL(String jsonJSExternalDbDefinition, String sql){
		
		boolean success = false;
		SQLiteDatabase mySqliteDb = null;
		try {
			
			JSExternalDbDefinition jsExternalDbDefinition = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSExternalDbDefinition, JSExternalDbDefinition.class);
			mySqliteDb = openDb(jsExternalDbDefinition.getPath(), jsExternalDbDefinition.isReadOnly(), jsExternalDbDefinition.isCreateIfNecessary());

			if (mySqliteDb != null){
				// Runs one statement with no result; success is true only when this returns
				// without throwing, so a write through a read-only definition ends in false.
				mySqliteDb.execSQL(sql);
				success = true;
			}
			
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "execSQL(String jsonJSExternalDbDefinition, String sql)", e);
			Log.printException(this, e);
		}

		try { mySqliteDb.close(); 		} catch (Exception e1) {	}
		return success;
	}
}
