/*
 * Talks to the sync server over HTTP for login, data sync, push token registration, sign-up,
 * profile update, server function calls and remote logging. Every public operation goes through
 * post. It opens the connection, writes the header, credentials and data blocks, checks the HTTP
 * status and the login code, and hands back the reply stream so the operation can read its own
 * codes and texts. A failure inside post carries the step it happened in, and each operation maps
 * that step to its listener's matching error callback before the End callback. A data sync builds
 * its upload from the local SQLite tables with unloadLocalData and applies the server's answer
 * with loadServerData, both in the line format made of escape, SEP and split.
 */
package com.belsaro.mdc.android.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belsaro.android.lib.http.HttpURLConnectionHelper;
import com.belsaro.android.lib.util.Base64Utils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.model.IncludedLibFile;
import com.belsaro.mdc.android.sync.model.SyncHeader;
import com.belsaro.mdc.android.sync.model.server.LoginExtraData;
import com.belsaro.mdc.android.sync.model.server.SignupExtraData;
import com.belsaro.mdc.android.sync.model.server.SyncUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Client of the MDC sync server. Every operation runs on the calling thread and posts one request:
 * the header, the user and the password (writeUTF), then its data as UTF blocks. The reply is
 * HTTP 200 with the login code (1 ok, 0 refused), the operation's code and then the answer's data.
 * The listener's callbacks come in order, and its End callback exactly once.
 */
public class SyncClient implements AppParams.ParamsKeys {

	/**
	 * Command names passed to post, which puts them in the request header built by SyncHeader.
	 */
	static final String CMD_LOGIN = "CMD_LOGIN";
	static final String CMD_SYNCDATA = "CMD_SYNCDATA";
	static final String CMD_REGISTERCMID = "CMD_REGISTERCMID";
	static final String CMD_SIGNUP = "CMD_SIGNUP";
	static final String CMD_UPDATEUSERPROFILE = "CMD_UPDATEUSERPROFILE";
	static final String CMD_CALLFUNCTION = "CMD_CALLFUNCTION";
	static final String CMD_REMOTELOG = "CMD_REMOTELOG";

	/**
	 * A data sync expects 10 and then 20 before its flags and data; any other value ends it with
	 * the server load or unload error. The other operations compare their code with
	 * SRV_RET_CODE_OK.
	 */
	private static final int SRV_RET_CODE_LOGIN_OK = 1;
	private static final int SRV_RET_CODE_LOADDATA_OK = 10;
	private static final int SRV_RET_CODE_UNLOADDATA_OK = 20;
	private static final int SRV_RET_CODE_OK = 1;

	/**
	 * Written as the first line of every upload, as VERSION=1.
	 */
	private static final int SYNC_DATAFILE_VERSION = 1;
	/**
	 * Separates the values inside a data-file line; it holds regex metacharacters, so split quotes
	 * it.
	 */
	static final String SEP = "|?|";
	/**
	 * Longest slice of a text per writeUTF call, in chars; 1024 chars take at most 3072 bytes in
	 * modified UTF-8, under the 65535-byte limit of writeUTF. A text of 2500 chars goes as 1024,
	 * 1024 and 452 chars, then the empty closing block.
	 */
	private static final int BLOCK_SIZE = 1024;

	/** The local tables that a data sync uploads, with the rows to take. */
	private static final String[][] UPLOAD_TABLES = {
		{"answers", null}, {"answersext", null}, {"answersextra", null}, {"answersgroups", null},
		{"actionlog", null}, {"gpstracker", null}, {"calendarevents", "modified<>0"},
	};

	/**
	 * Used only to build the request header.
	 */
	private final Context mContext;
	private final Gson mGson = new Gson();
	/**
	 * There is one listener per operation, and each operation calls its listener without a null
	 * check, so the matching setter must run first.
	 */
	private SyncClientLoginListener mLoginListener = null;
	private SyncClientSyncDataListener mSyncDataListener = null;
	private SyncClientCmRegisterListener mCmRegisterListener = null;
	private SyncClientSignupListener mSignupListener = null;
	private SyncClientUpdateUserProfileListener mUpdateUserProfileListener = null;
	private SyncClientCallFunctionListener mCallFunctionListener = null;

	public SyncClient(Context context) {
		mContext = context;
	}

	public void setSyncClientLoginListener(SyncClientLoginListener l) { mLoginListener = l; }
	public void setSyncClientSyncDataListener(SyncClientSyncDataListener l) { mSyncDataListener = l; }
	public void setSyncClientCmRegisterListener(SyncClientCmRegisterListener l) { mCmRegisterListener = l; }
	public void setSyncClientSignupListener(SyncClientSignupListener l) { mSignupListener = l; }
	public void setSyncClientUpdateUserProfileListener(SyncClientUpdateUserProfileListener l) { mUpdateUserProfileListener = l; }
	public void setSyncClientFunctionListener(SyncClientCallFunctionListener l) { mCallFunctionListener = l; }

	/** The step of a request that failed. */
	private static class StepException extends IOException {
		/**
		 * One of the STEP_ constants, chosen by where post failed; a STEP_LOGIN failure has no
		 * cause.
		 */
		final int step;

		StepException(int step, Throwable cause) {
			super(cause);
			this.step = step;
		}
	}

	/**
	 * Where a request failed: opening the connection; writing the request or getting a status
	 * other than 200; reading the login code; or a login code other than 1.
	 */
	static final int STEP_CONNECT = 0, STEP_UPLOAD = 1, STEP_DOWNLOAD = 2, STEP_LOGIN = 3;

	/**
	 * Posts the command with its data blocks; returns the reply after a login code of 1. A
	 * refused login throws STEP_LOGIN.
	 */
	private DataInputStream post(String command, String... blocks) throws StepException {
		// Server URL, user, area and password are read anew on every call, so changed settings
		// apply to the next request.
		AppParams p = AppParams.getInstance();
		AppLogin.UserParams user = AppLogin.getInstance().getUserParams();
		HttpURLConnection conn;
		try {
			conn = HttpURLConnectionHelper.getHttpURLConnection(user.getServerUrl(),
					p.getIntValue(PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS), p.getIntValue(PARAM_KEY_SERVER_READ_TIMEOUT_MS));
			// Any exception while creating or connecting counts as STEP_CONNECT, whatever its
			// type.
			conn.connect();
		} catch (Exception e) {
			throw new StepException(STEP_CONNECT, e);
		}
		// The status check sits in this try, so a reply other than 200 counts as STEP_UPLOAD just
		// like a failed write.
		try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
			out.writeUTF(new SyncHeader(mContext, command, user.getArea(), SyncHeader.HeaderFormat.NORMAL).getFormattedHeader());
			out.writeUTF(user.getUser());
			out.writeUTF(user.getPassword());
			for (String data : blocks) {
				// Cuts each text into BLOCK_SIZE slices; an empty text writes no slice, only the
				// empty closing block.
				for (int i = 0; i < data.length(); i += BLOCK_SIZE) {
					out.writeUTF(data.substring(i, Math.min(data.length(), i + BLOCK_SIZE)));
				}
				// The empty block closes the text, which is why no slice may be empty; readData
				// reads by the same rule.
				out.writeUTF("");
			}
			out.flush();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
		} catch (IOException e) {
			throw new StepException(STEP_UPLOAD, e);
		}
		DataInputStream in;
		int login;
		try {
			in = new DataInputStream(conn.getInputStream());
			// Only this first read of the reply counts as STEP_DOWNLOAD; later reads by the
			// operations throw plain IOExceptions.
			login = in.readInt();
		} catch (IOException e) {
			throw new StepException(STEP_DOWNLOAD, e);
		}
		if (login != SRV_RET_CODE_LOGIN_OK) {
			throw new StepException(STEP_LOGIN, null);
		}
		// The stream stays open, positioned after the login code, so the caller reads the
		// operation's code next.
		return in;
	}

	/** A text that the server sent as UTF blocks closed by an empty one. */
	static String readData(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Joins blocks until an empty one, so a text sliced by post comes back whole: blocks abc,
		// def and an empty block give abcdef. A stream that ends first throws EOFException.
		for (String block = in.readUTF(); !block.isEmpty(); block = in.readUTF()) {
			sb.append(block);
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------------------------------
	// LOGIN
	// ---------------------------------------------------------------------------------------

	public void login() {
		// Taken once into a local, so a setter called during the login does not switch listeners
		// halfway.
		final SyncClientLoginListener l = mLoginListener;
		boolean ok = false;
		SyncUser syncUser = null;
		LoginExtraData extra = null;
		l.onSCLLStartSync();
		// StartConnect and StartUpload both fire before post connects, since post does the connect
		// and the upload in one call.
		l.onSCLLStartConnect();
		try {
			l.onSCLLStartUpload();
			DataInputStream in = post(CMD_LOGIN);
			l.onSCLLStartDownload();
			// The operation code alone decides ok; the user and the extra data are read even when
			// it is not 1.
			ok = in.readInt() == SRV_RET_CODE_OK;
			// Each JSON comes as its own closed text, the user first and then the extra data.
			syncUser = mGson.fromJson(readData(in), SyncUser.class);
			extra = mGson.fromJson(readData(in), LoginExtraData.class);
		} catch (StepException e) {
			switch (e.step) {
				case STEP_CONNECT:
					l.onSCLLConnectError();
					break;
				case STEP_UPLOAD:
					l.onSCLLUploadError();
					break;
				case STEP_DOWNLOAD:
					l.onSCLLDownloadError();
					break;
				case STEP_LOGIN:
					l.onSCLLLoginError();
					break;
			}
		} catch (Exception e) {
			// Any failure after post, such as a short reply or bad JSON, clears ok and is reported
			// as an exception, not as a download error.
			ok = false;
			l.onSCLLExceptionMessage(e, "login");
		}
		// Reached on every path, with whatever user and extra data were read before a failure, or
		// null.
		l.onSCLLEndSync(ok, syncUser, extra);
	}

	// ---------------------------------------------------------------------------------------
	// DATA SYNC
	// ---------------------------------------------------------------------------------------

	/** The flags of a data sync's answer (read by Gson). */
	private static class SyncFlags {
		boolean ok;
		boolean notificationSound;
		boolean incremental;
		/**
		 * Empty rather than null when the server's flags lack the key.
		 */
		String globalscript = "";
		boolean predefined;
		/**
		 * An empty array by default, so a missing key gives no library files rather than null.
		 */
		IncludedLibFile[] libFiles = new IncludedLibFile[0];
	}

	/**
	 * Uploads the collected tables, then loads the tables that the server sends. SyncProcess holds a
	 * transaction from onSCLStartSync to the end, so a failed sync leaves the local tables as they
	 * were.
	 */
	public void syncData() {
		final SyncClientSyncDataListener l = mSyncDataListener;
		// These default flags are what onSCLEndSync gets when the sync stops before the server's
		// flags are read.
		SyncFlags flags = new SyncFlags();
		Vector<String> tablesReceived = new Vector<String>();
		Vector<Integer> questionnairesSent = new Vector<Integer>();
		Vector<Integer> groupsSent = new Vector<Integer>();
		// Stays 0 unless post returned, because the files count as sent only once the request and
		// the login went through.
		int filesSent = 0;
		boolean ok = false;
		try {
			l.onSCLStartSync();
			l.onSCLStartUnloadData();
			String upload;
			List<File> files = new ArrayList<File>();
			try {
				// Fills the two vectors and the file list as it goes; after a failure they may
				// hold part of the data.
				upload = unloadLocalData(l, questionnairesSent, groupsSent, files);
			} catch (Exception e) {
				l.onSCLUnloadDataError();
				// Rethrown so the outer catch also reports it through onSCLExceptionMessage and
				// the sync ends with ok false.
				throw e;
			}
			l.onSCLStartConnect();
			l.onSCLStartUpload();
			DataInputStream in = post(CMD_SYNCDATA, upload);
			// The files travelled inside the upload text, so their callbacks come only after post
			// returns, one per file.
			for (File f : files) {
				l.onSCLUploadFile(f.getName());
			}
			filesSent = files.size();
			if (in.readInt() != SRV_RET_CODE_LOADDATA_OK) {
				l.onSCLServerLoadDataError();
			} else {
				l.onSCLStartDownload();
				if (in.readInt() != SRV_RET_CODE_UNLOADDATA_OK) {
					l.onSCLServerUnloadDataError();
				} else {
					// The flags JSON comes first, then the data file; both are closed texts read
					// by readData.
					flags = mGson.fromJson(readData(in), SyncFlags.class);
					String download = readData(in);
					l.onSCLStartLoadData();
					try {
						loadServerData(l, download, flags.incremental, tablesReceived);
						// ok comes from the server's flag, and only after every row has loaded.
						ok = flags.ok;
					} catch (Exception e) {
						l.onSCLLoadDataError();
						throw e;
					}
					if (ok) {
						// The file queue is emptied only after a successful sync, so a failed sync
						// sends the same files next time.
						AppDb.getInstance().getDAOFactory().getDAOFileToSend().deleteAll();
					}
				}
			}
		} catch (StepException e) {
			switch (e.step) {
				case STEP_CONNECT:
					l.onSCLConnectError();
					break;
				case STEP_UPLOAD:
					l.onSCLUploadError();
					break;
				case STEP_DOWNLOAD:
					l.onSCLDownloadError();
					break;
				case STEP_LOGIN:
					l.onSCLLoginError();
					break;
			}
		} catch (Exception e) {
			ok = false;
			l.onSCLExceptionMessage(e, "syncData");
		}
		l.onSCLEndSync(ok, flags.notificationSound, flags.incremental, flags.globalscript, flags.predefined,
				tablesReceived, questionnairesSent, groupsSent, filesSent, flags.libFiles);
	}

	private static String escape(String value) {
		// Backslashes are doubled first, so a backslash followed by n in the text becomes three
		// characters, and unescape returns it as typed rather than as a newline. Null is written
		// as an empty value.
		return value == null ? "" : value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A backslash before n or r gives that control character and before any other
			// character gives that character, so a doubled backslash gives one backslash; a
			// backslash at the very end is kept.
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The local collected tables in the data-file format: per table its header, fields, field
	 * types (1 integer, 2 decimal, 3 text), key fields and types, then a V= line and a VK= line
	 * per row. The files to send go as a filetosend table of paths and Base64 contents.
	 */
	private String unloadLocalData(SyncClientSyncDataListener l, Vector<Integer> questionnairesSent,
			Vector<Integer> groupsSent, List<File> files) throws Exception {
		SQLiteDatabase db = AppDb.getInstance().getSqliteDb();
		// The upload is one text: this version line, then a block per non-empty table, then the
		// filetosend block.
		StringBuilder sb = new StringBuilder("VERSION=" + SYNC_DATAFILE_VERSION + "\n");
		for (String[] table : UPLOAD_TABLES) {
			List<String> keys = new ArrayList<String>();
			Cursor info = db.rawQuery("PRAGMA table_info(\"" + table[0] + "\")", null);
			while (info.moveToNext()) {
				if (info.getInt(info.getColumnIndex("pk")) > 0) keys.add(info.getString(info.getColumnIndex("name")));
			}
			info.close();
			// table[1] is the WHERE clause: null takes every row, and for calendarevents only rows
			// whose modified is not 0 are taken.
			Cursor c = db.query(table[0], null, table[1], null, null, null, null);
			try {
				// Empty tables are left out entirely; continue still runs the finally that closes
				// the cursor.
				if (c.getCount() == 0) continue;
				String[] cols = c.getColumnNames();
				StringBuilder rows = new StringBuilder(), types = new StringBuilder(), keyTypes = new StringBuilder();
				while (c.moveToNext()) {
					StringBuilder v = new StringBuilder("V="), vk = new StringBuilder("VK=");
					for (int i = 0; i < cols.length; i++) {
						// Column types come from the first row only, so a null in that row types
						// the column as 3 for the whole table.
						if (c.isFirst()) types.append(i > 0 ? SEP : "").append(type(c, i));
						v.append(i > 0 ? SEP : "").append(escape(c.getString(i)));
						if (keys.contains(cols[i])) {
							if (c.isFirst()) keyTypes.append(keyTypes.length() > 0 ? SEP : "").append(type(c, i));
							// vk starts as VK=, three chars, so a length above 3 means a key value
							// is already there and needs a separator first; two key columns
							// holding 4 and 9 give VK=4|?|9.
							vk.append(vk.length() > 3 ? SEP : "").append(escape(c.getString(i)));
						}
					}
					rows.append(v).append('\n').append(vk).append('\n');
					// Only answersgroups rows feed the sent lists: each idq is added once, each
					// idgr once per row.
					if (table[0].equals("answersgroups")) {
						int idq = c.getInt(c.getColumnIndex("idq"));
						if (!questionnairesSent.contains(idq)) questionnairesSent.add(idq);
						groupsSent.add(c.getInt(c.getColumnIndex("idgr")));
					}
				}
				// The header lines must come before the rows, which is why rows, types and key
				// types are built first; TH carries the row count and RO is always 0.
				sb.append("TH=").append(table[0]).append(SEP).append(c.getCount()).append('\n')
						.append("T=").append(table[0]).append('\n')
						.append("TF=").append(TextUtils.join(SEP, cols)).append('\n')
						.append("TFT=").append(types).append('\n')
						.append("TKF=").append(TextUtils.join(SEP, keys)).append('\n')
						.append("TKT=").append(keyTypes).append('\n')
						.append("RO=0\n").append(rows);
				l.onSCLUnloadData(table[0], c.getCount());
			} finally {
				c.close();
			}
		}
		// Files are listed from filetosend by path; a path whose file no longer exists is skipped
		// and not counted.
		Cursor c = db.query("filetosend", new String[]{"path"}, null, null, null, null, null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			File f = new File(c.getString(0));
			if (f.exists()) {
				files.add(f);
				// Each file becomes one row keyed by its name, with its whole content read into
				// memory and Base64-encoded.
				rows.append("V=").append(escape(f.getName())).append(SEP).append(Base64Utils.encode(Files.readAllBytes(f.toPath()))).append('\n')
						.append("VK=").append(escape(f.getName())).append('\n');
			}
		}
		c.close();
		// With no existing files there is no filetosend block; its fields are fixed as name and
		// content, both of type 3.
		if (!files.isEmpty()) {
			sb.append("TH=filetosend").append(SEP).append(files.size()).append("\nT=filetosend\nTF=name").append(SEP).append("content\nTFT=3")
					.append(SEP).append("3\nTKF=name\nTKT=3\nRO=0\n").append(rows);
			l.onSCLUnloadData("filetosend", files.size());
		}
		return sb.toString();
	}

	private static int type(Cursor c, int i) {
		// Integer gives 1, float gives 2, and text, blob or null give 3.
		int t = c.getType(i);
		return t == Cursor.FIELD_TYPE_INTEGER ? 1 : t == Cursor.FIELD_TYPE_FLOAT ? 2 : 3;
	}

	/**
	 * Loads the data file's tables: each row inserted, or replacing the row with its key. A sync
	 * that is not incremental empties each table it receives first, but for the config table, which
	 * also holds the device's own settings (server, user, session).
	 */
	private void loadServerData(SyncClientSyncDataListener l, String data, boolean incremental, Vector<String> tablesReceived) {
		SQLiteDatabase db = AppDb.getInstance().getSqliteDb();
		String table = null;
		String[] fields = null;
		int rows = 0;
		// A closing T= line is added so that the last table's row count is reported and the loop
		// stops on the empty name. For T=a, TF=x, V=1, V=2 the listener gets (a, 2).
		for (String line : (data + "\nT=").split("\n")) {
			// Only T=, TF= and V= lines are used; TH=, TFT=, TKF=, TKT=, RO= and VK= lines fall
			// through, so replacement depends on the local table's own keys.
			if (line.startsWith("T=")) {
				if (table != null) l.onSCLLoadData(table, rows);
				table = line.substring(2).trim();
				rows = 0;
				// An empty table name, as in the added closing line, ends the load.
				if (table.isEmpty()) break;
				tablesReceived.add(table);
				if (!incremental && !table.equals(AppDb.TABLE_CONFIGTABLE.getName())) db.delete("\"" + table + "\"", null, null);
			} else if (line.startsWith("TF=")) {
				// Field names stay in force until the next TF= line, so each table's V= lines must
				// follow its own TF= line.
				fields = split(line.substring(3));
			} else if (line.startsWith("V=")) {
				String[] values = split(line.substring(2));
				ContentValues cv = new ContentValues();
				for (int i = 0; i < fields.length; i++) {
					// Names are quoted for SQL. A row with fewer values than fields gets empty
					// text for the rest, and extra values are dropped. Every value is passed as a
					// string.
					cv.put("\"" + fields[i] + "\"", i < values.length ? unescape(values[i]) : "");
				}
				// CONFLICT_REPLACE deletes any row that clashes on the primary key or a unique
				// key, then inserts this one.
				db.insertWithOnConflict("\"" + table + "\"", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				rows++;
			}
		}
	}

	static String[] split(String line) {
		// The limit of -1 keeps trailing empty values, so a|?| gives a and an empty string and the
		// value count matches the fields.
		return line.split(java.util.regex.Pattern.quote(SEP), -1);
	}

	// ---------------------------------------------------------------------------------------
	// PUSH TOKEN, SIGN-UP, PROFILE, SERVER FUNCTION, REMOTE LOG
	// ---------------------------------------------------------------------------------------

	/** Registers the push token kept in the cmregisterid setting for the user. */
	public void registerCmId() {
		final SyncClientCmRegisterListener l = mCmRegisterListener;
		boolean ok = false;
		l.onSCLRStartSync();
		l.onSCLRStartConnect();
		try {
			l.onSCLRStartUpload();
			// The token is sent as the only data block.
			DataInputStream in = post(CMD_REGISTERCMID, AppParams.getInstance().getStringValue(PARAM_KEY_LOCALFLAGS_CMREGISTERID));
			l.onSCLRStartDownload();
			ok = in.readInt() == SRV_RET_CODE_OK;
			// A code other than 1 and a refused login both end in onSCLRRegisterError.
			if (!ok) l.onSCLRRegisterError();
		} catch (StepException e) {
			switch (e.step) {
				case STEP_CONNECT:
					l.onSCLRConnectError();
					break;
				case STEP_UPLOAD:
					l.onSCLRUploadError();
					break;
				case STEP_DOWNLOAD:
					l.onSCLRDownloadError();
					break;
				case STEP_LOGIN:
					l.onSCLRRegisterError();
					break;
			}
		} catch (Exception e) {
			l.onSCLRExceptionMessage(e, "registerCmId");
		}
		l.onSCLREndSync(ok);
	}

	/** The user's profile as the server stores it. */
	private String profileJson() {
		AppLogin.UserParams u = AppLogin.getInstance().getUserParams();
		JsonObject o = new JsonObject();
		o.addProperty("name", u.getName());
		o.addProperty("surname", u.getSurname());
		o.addProperty("email", u.getEmail());
		o.addProperty("photo", AppParams.getInstance().getStringValue(PARAM_KEY_USER_PROFILE_PHOTO));
		return o.toString();
	}

	/** Creates the user of the current settings (user, password and profile) on the server. */
	public void signup() {
		final SyncClientSignupListener l = mSignupListener;
		boolean ok = false;
		SignupExtraData extra = null;
		l.onSCLSStartSync();
		l.onSCLSStartConnect();
		try {
			l.onSCLSStartUpload();
			// The profile JSON follows the credentials taken from the current settings.
			DataInputStream in = post(CMD_SIGNUP, profileJson());
			l.onSCLSStartDownload();
			ok = in.readInt() == SRV_RET_CODE_OK;
			// The extra data is read whether or not the code is 1.
			extra = mGson.fromJson(readData(in), SignupExtraData.class);
			if (!ok) l.onSCLSSignupError();
		} catch (StepException e) {
			switch (e.step) {
				case STEP_CONNECT:
					l.onSCLSConnectError();
					break;
				case STEP_UPLOAD:
					l.onSCLSUploadError();
					break;
				case STEP_DOWNLOAD:
					l.onSCLSDownloadError();
					break;
				case STEP_LOGIN:
					l.onSCLSSignupError();
					break;
			}
		} catch (Exception e) {
			l.onSCLSExceptionMessage(e, "signup");
		}
		l.onSCLSEndSync(ok, extra);
	}

	/** Sends the user's profile; the End callback's reserved flag tells whether the server stored it. */
	public void updateUserProfile() {
		final SyncClientUpdateUserProfileListener l = mUpdateUserProfileListener;
		boolean ok = false;
		boolean stored = false;
		SyncUser user = null;
		l.onSCLUUPStartSync();
		l.onSCLUUPStartConnect();
		try {
			l.onSCLUUPStartUpload();
			DataInputStream in = post(CMD_UPDATEUSERPROFILE, profileJson());
			l.onSCLUUPStartDownload();
			// ok means the request got through with a login code of 1; whether the profile was
			// stored is the separate stored flag.
			ok = true;
			stored = in.readInt() == SRV_RET_CODE_OK;
			user = mGson.fromJson(readData(in), SyncUser.class);
			// A profile that was not stored gives the error with (true, false); a refused login
			// gives it with (false, true).
			if (!stored) l.onSCLUUPUpdateUserProfileError(true, false);
		} catch (StepException e) {
			switch (e.step) {
				case STEP_CONNECT:
					l.onSCLUUPConnectError();
					break;
				case STEP_UPLOAD:
					l.onSCLUUPUploadError();
					break;
				case STEP_DOWNLOAD:
					l.onSCLUUPDownloadError();
					break;
				case STEP_LOGIN:
					l.onSCLUUPUpdateUserProfileError(false, true);
					break;
			}
		} catch (Exception e) {
			l.onSCLUUPExceptionMessage(e, "updateUserProfile");
		}
		l.onSCLUUPEndSync(ok, stored, user);
	}

	/** Calls a function of the server; the End callback gets its result code (-1 when the call failed) and content. */
	public void callFunction(String functionName, String jsonFunctionArgs) {
		final SyncClientCallFunctionListener l = mCallFunctionListener;
		// Stays -1 when the call fails before the server's code is read; otherwise the server's
		// own code is passed on, whatever its value.
		int code = -1;
		String content = "";
		l.onSCFLStartSync();
		l.onSCFLStartConnect();
		try {
			l.onSCFLStartUpload();
			// Function name and arguments go as two separate texts, in this order.
			DataInputStream in = post(CMD_CALLFUNCTION, StringUtils.trim(functionName), StringUtils.trim(jsonFunctionArgs));
			l.onSCFLStartDownload();
			code = in.readInt();
			content = readData(in);
		} catch (StepException e) {
			switch (e.step) {
				case STEP_CONNECT:
					l.onSCFLConnectError();
					break;
				case STEP_UPLOAD:
					l.onSCFLUploadError();
					break;
				case STEP_DOWNLOAD:
					l.onSCFLDownloadError();
					break;
				case STEP_LOGIN:
					l.onSCFLLoginError();
					break;
			}
		} catch (Exception e) {
			l.onSCFLExceptionMessage(e, "callFunction");
		}
		l.onSCFLEndSync(code, content);
	}

	/** Sends log lines to the server; true when it took them. */
	public boolean sendRemoteLog(String lines) {
		try {
			// There is no listener: any IOException, from post's steps or from reading the code,
			// gives false.
			return post(CMD_REMOTELOG, lines).readInt() == SRV_RET_CODE_OK;
		} catch (IOException e) {
			return false;
		}
	}
}
