/*
 * Holds a single message, which is null when the server's JSON has none.
 */
package com.belsaro.mdc.android.sync.model.server;

/**
 * What the sync server adds to a sign-up (read by Gson).
 */
public class SignupExtraData {

	private String infoMessage;

	public String getInfoMessage() {
		return infoMessage;
	}
}
