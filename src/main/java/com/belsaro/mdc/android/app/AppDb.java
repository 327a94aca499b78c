/*
 * Declares the local SQLite schema as a list of tables and creates all of them when the database
 * file is first made. init builds one process-wide instance bound to the application context and
 * opens the writable database at once, so the schema is created then. getInstance falls back to
 * init with the App instance. Every caller of getDAOFactory gets the same ADAOFactory, and
 * getSqliteDb returns the writable handle.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsaro.mdc.android.dao.ADAOFactory;

/**
 * The app's local database: its schema, the one shared DAO factory and the SQLite handle that
 * every DAO reads and writes through.
 */
public class AppDb {

	public static final String DB_NAME = "mdcdb.db";
	/**
	 * onUpgrade is empty, so changing this number runs no schema change on databases that already
	 * exist.
	 */
	private static final int DB_VERSION = 1;

	/** A table of the local database, named as the sync server names it. */
	public static final class Table {
		private final String mName;
		private final String mColumns;

		private Table(String name, String columns) {
			mName = name;
			mColumns = columns;
		}

		public String getName() {
			return mName;
		}
	}

	/**
	 * These four are public for callers that need a table's name; they are also listed in TABLES
	 * so that they get created.
	 */
	public static final Table TABLE_CONFIGTABLE = new Table("config", "name TEXT PRIMARY KEY, value TEXT");
	/**
	 * desc is an SQL keyword, so that column name is quoted inside the column text.
	 */
	public static final Table TABLE_QUESTIONNAIRES = new Table("questionnaires", "idq INTEGER PRIMARY KEY, \"desc\" TEXT, lang TEXT, enable INTEGER");
	public static final Table TABLE_QUESTIONNAIRESGROUPS = new Table("questionnairesgroups", "idqg INTEGER, idq INTEGER, \"desc\" TEXT, PRIMARY KEY (idqg, idq)");
	public static final Table TABLE_TABGEN = new Table("tabgen", "tabname TEXT, elementid TEXT, val1 TEXT, val2 TEXT, val3 TEXT, val4 TEXT, val5 TEXT, val6 TEXT, val7 TEXT, val8 TEXT, val9 TEXT, val10 TEXT, val11 TEXT, val12 TEXT, val13 TEXT, val14 TEXT, val15 TEXT, val16 TEXT, val17 TEXT, val18 TEXT, val19 TEXT, val20 TEXT, PRIMARY KEY (tabname, elementid)");

	/**
	 * onCreate creates tables in this order, and a table that is missing from this array is never
	 * created.
	 */
	private static final Table[] TABLES = {
		TABLE_CONFIGTABLE, TABLE_QUESTIONNAIRES, TABLE_QUESTIONNAIRESGROUPS, TABLE_TABGEN,
		new Table("questionnairesext", "idq INTEGER PRIMARY KEY, qorder INTEGER"),
		new Table("questionnairesdrafts", "idq INTEGER, idgr INTEGER, data TEXT, PRIMARY KEY (idq, idgr)"),
		new Table("questions", "idq INTEGER, idd INTEGER, quest TEXT, tipo INTEGER, idri INTEGER, qorder INTEGER, valdef TEXT, required INTEGER, condizioneval TEXT, condizione TEXT, condizionep1 TEXT, condizionep2 TEXT, azione TEXT, azioneelse TEXT, azionep1 TEXT, azionep2 TEXT, azioneelsep1 TEXT, azioneelsep2 TEXT, PRIMARY KEY (idq, idd)"),
		new Table("questionsext", "idq INTEGER, idd INTEGER, data TEXT, PRIMARY KEY (idq, idd)"),
		new Table("questionsactions", "idq INTEGER, idd INTEGER, action TEXT, PRIMARY KEY (idq, idd)"),
		new Table("answersitems", "idri INTEGER, idi INTEGER, label TEXT, varreturn INTEGER, itemorder INTEGER, PRIMARY KEY (idri, idi)"),
		new Table("translation", "lang TEXT, id INTEGER, subid INTEGER, type INTEGER, translation TEXT, custom1 TEXT, PRIMARY KEY (lang, id, subid, type)"),
		new Table("parameters", "paramcategory TEXT, paramname TEXT, paramvalue TEXT, PRIMARY KEY (paramcategory, paramname)"),
		new Table("tabgendef", "tabname TEXT PRIMARY KEY, descidx1 TEXT, descidx2 TEXT, descidx3 TEXT, descidx4 TEXT, descidx5 TEXT, descidx6 TEXT, descidx7 TEXT, descidx8 TEXT, descidx9 TEXT, descidx10 TEXT, descidx11 TEXT, descidx12 TEXT, descidx13 TEXT, descidx14 TEXT, descidx15 TEXT, descidx16 TEXT, descidx17 TEXT, descidx18 TEXT, descidx19 TEXT, descidx20 TEXT, printtitle TEXT, printsubtitle TEXT, usedascounter INTEGER"),
		new Table("tabgensegment", "tabname TEXT, segment INTEGER, PRIMARY KEY (tabname, segment)"),
		new Table("tabgenext", "tabname TEXT, elementid TEXT, data TEXT, PRIMARY KEY (tabname, elementid)"),
		new Table("tabgenacq", "tabname TEXT, elementid TEXT, data TEXT, PRIMARY KEY (tabname, elementid)"),
		new Table("tabgenlocalsortorder", "idq INTEGER, idd INTEGER, elementid TEXT, sortorder INTEGER, PRIMARY KEY (idq, idd, elementid)"),
		new Table("answers", "idq INTEGER, idgr INTEGER, idd INTEGER, val TEXT, dttime TEXT, refval TEXT, PRIMARY KEY (idq, idgr, idd)"),
		new Table("answersext", "idq INTEGER, idgr INTEGER, idd INTEGER, progressivo INTEGER, keyval TEXT, val01 TEXT, val02 TEXT, val03 TEXT, val04 TEXT, val05 TEXT, val06 TEXT, val07 TEXT, val08 TEXT, val09 TEXT, val10 TEXT, PRIMARY KEY (idq, idgr, idd, progressivo)"),
		new Table("answersextra", "idq INTEGER, idgr INTEGER, idd INTEGER, progressivo INTEGER, type INTEGER, val TEXT, PRIMARY KEY (idq, idgr, idd, progressivo)"),
		new Table("answersgroups", "idq INTEGER, idgr INTEGER, dttime TEXT, PRIMARY KEY (idq, idgr)"),
		new Table("actionlog", "id INTEGER PRIMARY KEY AUTOINCREMENT, dttime TEXT, action TEXT, params TEXT"),
		new Table("gpstracker", "millis INTEGER PRIMARY KEY, timezone INTEGER, latitude REAL, longitude REAL, altitude REAL, speed REAL, direction REAL, distance REAL, loctype INTEGER"),
		new Table("filetosend", "path TEXT PRIMARY KEY"),
		new Table("scripts", "name TEXT PRIMARY KEY, script TEXT"),
		new Table("calendarevents", "id TEXT PRIMARY KEY, data TEXT, modified INTEGER"),
		new Table("notificationhistory", "id INTEGER PRIMARY KEY AUTOINCREMENT, dttime TEXT, type TEXT, title TEXT, message TEXT"),
		new Table("dcpersistence", "idq INTEGER, idgr INTEGER, data TEXT, PRIMARY KEY (idq, idgr)"),
		new Table("magicdata", "name TEXT PRIMARY KEY, data TEXT"),
		new Table("uuid", "tablename TEXT PRIMARY KEY, uuid TEXT"),
	};

	private static AppDb me = null;

	private final Context mContext;
	private final SQLiteOpenHelper mHelper;
	/**
	 * An anonymous subclass with no overrides, so the factory's behaviour is ADAOFactory's own.
	 */
	private final ADAOFactory mDAOFactory = new ADAOFactory() {};

	private AppDb(Context context) {
		mContext = context;
		// SQLiteOpenHelper opens the file only when a database is first requested, and it calls
		// onCreate only when the file does not exist yet.
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (Table t : TABLES) {
					// The config entry, for example, becomes CREATE TABLE "config" (name TEXT
					// PRIMARY KEY, value TEXT).
					db.execSQL("CREATE TABLE \"" + t.mName + "\" (" + t.mColumns + ")");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Opens the database of the application's context; App calls it at start (of each App). */
	public static synchronized AppDb init(Context context) {
		// Identity comparison with the application context: a call with the same application
		// reuses the instance, and a different one closes the old helper before it is replaced.
		if (me == null || me.mContext != context.getApplicationContext()) {
			if (me != null) {
				me.mHelper.close();
			}
			me = new AppDb(context.getApplicationContext());
			// Requesting the writable database here opens the file now, so onCreate runs during
			// init and not on the first DAO access.
			me.getSqliteDb();
		}
		return me;
	}

	public static AppDb getInstance() {
		// Until init has run, the App instance serves as the Context for init.
		return me != null ? me : init(App.getInstance());
	}

	public ADAOFactory getDAOFactory() {
		return mDAOFactory;
	}

	public SQLiteDatabase getSqliteDb() {
		// SQLiteOpenHelper keeps the opened database, so while it stays open repeated calls return
		// the same handle.
		return mHelper.getWritableDatabase();
	}
}
