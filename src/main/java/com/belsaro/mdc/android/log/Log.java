/*
 * Writes log lines to logcat under one fixed tag. While the remote log is on, each line is also
 * appended, with a millisecond timestamp, to a buffer shared by all threads. flushRemote() takes
 * the buffer's text and empties it, then sends the text from a background thread through
 * SyncClient. If sending fails, the text goes back at the front of the buffer. Every read and
 * write of the buffer synchronizes on the buffer itself.
 */
package com.belsaro.mdc.android.log;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.sync.SyncClient;

/**
 * The app's log: lines go to logcat under one tag; while the remote log is on they are also kept
 * and flushRemote() sends them to the sync server.
 */
public final class Log {

	private static final String TAG = "MDC";

	private static boolean sRemoteLogEnabled = false;
	private static final StringBuilder sRemoteLines = new StringBuilder();

	private Log() {
	}

	private static void keep(String line) {
		// Lines logged while the remote log is off are never buffered, so switching it on later
		// does not bring them back.
		if (sRemoteLogEnabled) {
			synchronized (sRemoteLines) {
				sRemoteLines.append(System.currentTimeMillis()).append(' ').append(line).append('\n');
			}
		}
	}

	public static void println(String line) {
		android.util.Log.i(TAG, String.valueOf(line));
		keep(line);
	}

	public static void printException(Object ctx, Throwable e) {
		printException(ctx == null ? null : ctx.getClass().getName(), e);
	}

	public static void printException(String tag, Throwable e) {
		// A null tag gives just the exception's toString; tag "X" with an IOException whose
		// message is "m" gives "X: java.io.IOException: m".
		String line = (tag == null ? "" : tag + ": ") + e;
		android.util.Log.e(TAG, line, e);
		keep(line);
	}

	public static void setRemoteLogEnabled(boolean enabled) {
		sRemoteLogEnabled = enabled;
	}

	/** Sends the kept lines to the sync server on a new thread; they are kept again if that fails. */
	public static void flushRemote() {
		final String lines;
		synchronized (sRemoteLines) {
			lines = sRemoteLines.toString();
			sRemoteLines.setLength(0);
		}
		if (lines.isEmpty()) {
			return;
		}
		new Thread() {
			public void run() {
				if (!new SyncClient(App.getInstance()).sendRemoteLog(lines)) {
					synchronized (sRemoteLines) {
						// Inserting at position 0 puts the failed lines back ahead of any lines
						// logged while the send was running, so their order is kept for the next
						// flush.
						sRemoteLines.insert(0, lines);
					}
				}
			}
		}.start();
	}
}
