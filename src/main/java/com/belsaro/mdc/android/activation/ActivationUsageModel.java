/*
 * Holds six descriptive fields for the system, device, app and last syncs. jsonLastSyncs is
 * already JSON text but is a String field, so Gson writes it as a quoted string and does not nest
 * it as an object.
 */
package com.belsaro.mdc.android.activation;

import java.io.Serializable;

/**
 * The data of a usage-data request (code 1003), sent as JSON inside the request.
 */
class ActivationUsageModel implements Serializable {

	private static final long serialVersionUID = 19494029851L;

	private String so;
	private String soVersion;
	private String deviceName;
	private String appPackage;
	private String appVersion;
	private String jsonLastSyncs;

	public ActivationUsageModel(String so, String soVersion, String deviceName, String appPackage, String appVersion, String jsonLastSyncs) {
		this.so = so;
		this.soVersion = soVersion;
		this.deviceName = deviceName;
		this.appPackage = appPackage;
		this.appVersion = appVersion;
		this.jsonLastSyncs = jsonLastSyncs;
	}
}
