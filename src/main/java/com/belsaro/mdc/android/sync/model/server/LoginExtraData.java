/*
 * Gson fills these fields by name from the login's extra JSON. Any key the server leaves out stays
 * null, except intervalSec.
 */
package com.belsaro.mdc.android.sync.model.server;

/**
 * What the sync server adds to a login (read by Gson): a message, an extra button, a page to
 * open and the session's expiration.
 */
public class LoginExtraData {

	public static class SessionExpiration {
		/**
		 * Zero when the server sends no interval, since Gson keeps the initializer's value.
		 */
		private long intervalSec = 0;

		public long getIntervalSec() {
			return intervalSec;
		}
	}

	private String infoMessage;
	private String extraButtonTitle;
	private String extraButtonUrl;
	private String autoOpenUrl;
	private String autoOpenUrlTitle;
	/**
	 * Null when the JSON has no sessionExpiration object, so callers must check it before reading
	 * the interval.
	 */
	private SessionExpiration sessionExpiration;

	public String getInfoMessage() {
		return infoMessage;
	}

	public String getExtraButtonTitle() {
		return extraButtonTitle;
	}

	public String getExtraButtonUrl() {
		return extraButtonUrl;
	}

	public String getAutoOpenUrl() {
		return autoOpenUrl;
	}

	public String getAutoOpenUrlTitle() {
		return autoOpenUrlTitle;
	}

	public SessionExpiration getSessionExpiration() {
		return sessionExpiration;
	}
}
