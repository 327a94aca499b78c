/*
 * Offers only getters, so the values come in through the fields themselves. A field that is never
 * set keeps its initial value: 0 for the two status ints and an empty string for the four text
 * fields.
 */
package com.belsaro.mdc.android.activation;

import java.io.Serializable;

/**
 * The user of an activation code as the activation server returns it: whether the code is
 * activated and may be activated again, and the sync server's coordinates for the user.
 */
public class ActivationUserModel implements Serializable {

	private static final long serialVersionUID = 19494029852L;

	private int activationstatus = 0;
	private int canreactivate = 0;
	private String syncurl = "";
	private String syncuser = "";
	private String syncpwd = "";
	private String area = "";

	public int getActivationstatus() {
		return activationstatus;
	}

	public int getCanreactivate() {
		return canreactivate;
	}

	public String getSyncurl() {
		return syncurl;
	}

	public String getSyncuser() {
		return syncuser;
	}

	public String getSyncpwd() {
		return syncpwd;
	}

	public String getArea() {
		return area;
	}
}
