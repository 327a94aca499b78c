/*
 * Copies the four values of an MdcBeacon into public fields once, at construction, so later
 * changes to that beacon do not show here.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.MdcBeacon;

/**
 * A beacon seen by the scan as a script reads it: its uuid, major, minor and signal (rssi).
 */
public class JSBeacon {

	public String uuid;
	public int major;
	public int minor;
	public int rssi;

	public JSBeacon(MdcBeacon beacon) {
		uuid = beacon.getUuid();
		major = beacon.getMajor();
		minor = beacon.getMinor();
		rssi = beacon.getRssi();
	}
}
