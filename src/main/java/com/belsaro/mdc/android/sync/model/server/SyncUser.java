/*
 * The three strings start empty, so a key the server leaves out reads as an empty string, not
 * null.
 */
package com.belsaro.mdc.android.sync.model.server;

/**
 * The user as the sync server describes it (read by Gson): the description may hold a JSON
 * with name and surname.
 */
public class SyncUser {

	private String username = "";
	private String descrizione = "";
	private String b64profilePhoto = "";

	public String getUserName() {
		return username;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getB64profilePhoto() {
		return b64profilePhoto;
	}
}
