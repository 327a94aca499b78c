/*
 * Holds the seven signup fields exactly as given, with no checks or defaults, so a null argument
 * stays null in the object and in the JSON built from it.
 */
package com.belsaro.mdc.android.activation;

import java.io.Serializable;

/**
 * The data of a signup request (code 1002), sent as JSON inside the request.
 */
class ActivationSignupModel implements Serializable {

	private static final long serialVersionUID = 19494029850L;

	private String name;
	private String surname;
	private String email;
	private String password;
	private String customerName;
	private String syncUrl;
	private String area;

	public ActivationSignupModel(String name, String surname, String email, String password, String customerName, String syncUrl, String area) {
		this.name = name;
		this.surname = surname;
		this.email = email;
		this.password = password;
		this.customerName = customerName;
		this.syncUrl = syncUrl;
		this.area = area;
	}
}
