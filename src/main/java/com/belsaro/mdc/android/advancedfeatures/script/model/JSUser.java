/*
 * Five public text fields set once by the constructor, in the order userId, userIdgr, name,
 * surname, email; nothing is checked.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

/**
 * The logged user as a script reads it.
 */
public class JSUser {

	public String userId;
	public String userIdgr;
	public String name;
	public String surname;
	public String email;

	public JSUser(String userId, String userIdgr, String name, String surname, String email) {
		this.userId = userId;
		this.userIdgr = userIdgr;
		this.name = name;
		this.surname = surname;
		this.email = email;
	}
}
