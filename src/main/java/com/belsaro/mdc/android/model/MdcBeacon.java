/*
 * Immutable record of one sighting. All four fields are final and set once in the constructor, so
 * a new sighting of the same beacon needs a new object.
 */
package com.belsaro.mdc.android.model;

/**
 * A beacon that a Bluetooth LE scan saw: its iBeacon uuid, major and minor, and the signal (rssi).
 */
public class MdcBeacon {

	private final String uuid;
	private final int major;
	private final int minor;
	private final int rssi;

	public MdcBeacon(String uuid, int major, int minor, int rssi) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
	}

	public String getUuid() {
		return uuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}
}
