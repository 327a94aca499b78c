/*
 * Caches the four loc* integers from AppParams when the singleton is made and on each reload; the
 * getters return the cached copies. setType writes both the cache and AppParams at once. The other
 * values change only when reload runs after AppParams has changed.
 */
package com.belsaro.mdc.android.advancedfeatures.location.config;

import com.belsaro.mdc.android.app.AppParams;

/**
 * The location tracker's settings (loc*): its type (0 off), the interval between fixes, the
 * accuracy a fix needs and the meters between recorded fixes.
 */
public class LocationParams implements AppParams.ParamsKeys {

	private static LocationParams me = null;

	private int mType = 0;
	private int mIntervalSec = 0;
	private int mAccuracyMeters = 0;
	private int mMinMetersToSave = 0;

	private LocationParams() {
		reload();
	}

	public static LocationParams getInstance() {
		if (me == null) me = new LocationParams();
		return me;
	}

	/** Reads the loc* settings again. */
	public void reload() {
		AppParams params = AppParams.getInstance();
		mType = params.getIntValue(PARAM_KEY_LOCATION_TYPE);
		mIntervalSec = params.getIntValue(PARAM_KEY_LOCATION_INTERVAL_SEC);
		mAccuracyMeters = params.getIntValue(PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS);
		mMinMetersToSave = params.getIntValue(PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS);
	}

	/** Sets and stores the tracker type (a script sets 2 to start it, 0 to stop it). */
	public void setType(int type) {
		// Updating the cache here as well means getType sees the new type without a reload.
		mType = type;
		AppParams.getInstance().setValue(PARAM_KEY_LOCATION_TYPE, type);
	}

	public int getType() {
		return mType;
	}

	public int getIntervalSec() {
		return mIntervalSec;
	}

	public int getAccuracyMeters() {
		return mAccuracyMeters;
	}

	public int getMinMetersToSave() {
		return mMinMetersToSave;
	}
}
