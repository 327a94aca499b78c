package com.belsaro.mdc.android.app;

/**
 * The data collection in progress: the questionnaire's group of answers being filled.
 */
public class AppDataCollection {

	private static AppDataCollection me = null;

	private int mCurrentIdgr = 0;

	private AppDataCollection() {
	}

	public static AppDataCollection getInstance() {
		if (me == null) {
			me = new AppDataCollection();
		}
		return me;
	}

	public int getCurrentIdgr() {
		return mCurrentIdgr;
	}
}
