package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.log.Log;

import java.util.Vector;

/**
 * The script side of the data collection: the messages that the form scripts wrote to the
 * console.
 */
public class AppDataCollectionScript {

	private static AppDataCollectionScript me = null;

	private final Vector<String> mJsLogMessages = new Vector<String>();

	private AppDataCollectionScript() {
	}

	public static AppDataCollectionScript getInstance() {
		if (me == null) {
			me = new AppDataCollectionScript();
		}
		return me;
	}

	public void addJsLogMessage(String message) {
		mJsLogMessages.add(message);
		Log.println("JS: " + message);
	}
}
