package com.belsaro.mdc.android.log;

/**
 * The app's log: lines go to logcat under one tag.
 */
public final class Log {

	private static final String TAG = "MDC";

	private static boolean sRemoteLogEnabled = false;

	private Log() {
	}

	public static void println(String line) {
		android.util.Log.i(TAG, String.valueOf(line));
	}

	public static void printException(Object ctx, Throwable e) {
		printException(ctx == null ? null : ctx.getClass().getName(), e);
	}

	public static void printException(String tag, Throwable e) {
		android.util.Log.e(TAG, (tag == null ? "" : tag + ": ") + e, e);
	}

	public static void setRemoteLogEnabled(boolean enabled) {
		sRemoteLogEnabled = enabled;
	}

	public static void flushRemote() {
	}
}
