/*
 * Carries one activation request as four plain fields with no getters, set only through the
 * constructors.
 */
package com.belsaro.mdc.android.activation;

import java.io.Serializable;

/**
 * A request to the activation server, sent as JSON: the request code (1000 get user, 1001 set
 * activated, 1002 signup, 1003 usage data), the activation code, the device and the request's own
 * data (a JSON string).
 */
class ActivationRequestModel implements Serializable {

	private static final long serialVersionUID = 19494029849L;

	private int code = 0;
	private String activationCode = "";
	private String deviceId = "";
	private String data = "";

	/**
	 * For requests that need only the code and the activation code: the device id and data go as
	 * empty strings, not null.
	 */
	public ActivationRequestModel(int code, String activationCode) {
		this(code, activationCode, "", "");
	}

	public ActivationRequestModel(int code, String activationCode, String deviceId, String data) {
		this.code = code;
		this.activationCode = activationCode;
		this.deviceId = deviceId;
		this.data = data;
	}
}
