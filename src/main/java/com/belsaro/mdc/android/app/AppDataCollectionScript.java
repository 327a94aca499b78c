/*
 * Holds one lazily made instance that forwards each message a form script writes to the app log,
 * with a JS prefix.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.log.Log;

/**
 * The script side of the data collection: logs the messages that the form scripts write to the
 * console.
 */
public class AppDataCollectionScript {

	private static AppDataCollectionScript me = null;

	private AppDataCollectionScript() {
	}

	public static AppDataCollectionScript getInstance() {
		if (me == null) {
			me = new AppDataCollectionScript();
		}
		return me;
	}

	public void addJsLogMessage(String message) {
		Log.println("JS: " + message);
	}
}
