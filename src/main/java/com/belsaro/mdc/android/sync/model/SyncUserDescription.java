/*
 * Holds only the two names, in private fields without initializers, so either is null when the
 * JSON lacks it.
 */
package com.belsaro.mdc.android.sync.model;

/**
 * Name and surname, as a user's description on the sync server holds them (read by Gson from
 * descrizione).
 */
public class SyncUserDescription {

	private String name;
	private String surname;

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}
}
