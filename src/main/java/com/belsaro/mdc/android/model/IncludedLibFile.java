/*
 * Has no setters and no constructor arguments, so its fields are filled only by deserialization;
 * unset fields stay null or 0.
 */
package com.belsaro.mdc.android.model;

/**
 * A library file that the sync server offers (read by Gson): its name, its date and where to
 * download it.
 */
public class IncludedLibFile {

	private String filename;
	private long date_ts;
	private String source;

	public String getFilename() {
		return filename;
	}

	public long getDate_ts() {
		return date_ts;
	}

	public String getSource() {
		return source;
	}
}
