/*
 * Caches two beacon switches from AppParams, plus a text of all eight beacon settings. Both are
 * built when the singleton is first made and again on each reload. The getters and toString return
 * the cached values, so a change stored in AppParams shows only after reload runs.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.config;

import com.belsaro.mdc.android.app.AppParams;

/**
 * The beacon settings: beacons on, on in background too, and the alarm beacon. toString gives
 * them all, so that a change of any of them shows.
 */
public class BeaconParams implements AppParams.ParamsKeys {

	/**
	 * Only the keys listed here go into the toString text; a beacon setting left out would not
	 * show in it.
	 */
	private static final String[] KEYS = {
		PARAM_KEY_BEACONS_ENABLED, PARAM_KEY_BEACONS_BACKGROUND_ENABLED,
		PARAM_KEY_ALARM_BEACON_ENABLED, PARAM_KEY_ALARM_BEACON_CANCEL_ALARM_TIMEOUT,
		PARAM_KEY_ALARM_BEACON_UUID, PARAM_KEY_ALARM_BEACON_MAJOR,
		PARAM_KEY_ALARM_BEACON_MINOR, PARAM_KEY_ALARM_BEACON_ALARM_INTERVAL
	};

	private static BeaconParams me = null;

	private boolean mEnabled = false;
	private boolean mBackgroundEnabled = false;
	private String mDescription = "";

	private BeaconParams() {
		reload();
	}

	public static BeaconParams getInstance() {
		if (me == null) me = new BeaconParams();
		return me;
	}

	/** Reads the beacon settings again. */
	public void reload() {
		AppParams params = AppParams.getInstance();
		mEnabled = params.getBooleanValue(PARAM_KEY_BEACONS_ENABLED);
		mBackgroundEnabled = params.getBooleanValue(PARAM_KEY_BEACONS_BACKGROUND_ENABLED);
		StringBuilder sb = new StringBuilder("BeaconParams{");
		for (String key : KEYS) {
			sb.append(key).append('=').append(params.getStringValue(key)).append(';');
		}
		// Each pair ends with a semicolon, the last one too: keys a and b holding 1 and 0 give
		// BeaconParams{a=1;b=0;}.
		mDescription = sb.append('}').toString();
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public boolean isBackgroundEnabled() {
		return mBackgroundEnabled;
	}

	@Override
	public String toString() {
		return mDescription;
	}
}
