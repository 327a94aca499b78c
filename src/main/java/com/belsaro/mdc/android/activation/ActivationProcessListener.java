/*
 * Callbacks run on the background thread that ActivationProcess starts, not on the caller's
 * thread. onStart and onCreateConnection fire first, and onEnd fires last with the overall result.
 * onActivationUser receives the looked-up user, which may be null, and returning false skips the
 * request that marks the code as activated.
 */
package com.belsaro.mdc.android.activation;

public interface ActivationProcessListener {
	void onStart();

	void onEnd(boolean success);

	void onCreateConnection();

	void onCreateConnectionDone();

	void onCreateConnectionError();

	boolean onActivationUser(ActivationUserModel activationUserModel);

	void onActivationDone(String syncUrl, String syncUser, String syncPwd, String area);

	void onActivationError();

	void onActivationAlreadyActivatedError();

	void onActivationAlreadySignupError();

	void onActivationNotAllowedError();

	void onSignupDone(String syncUrl, String syncUser, String syncPwd, String area);

	void onSendUsageDataDone();

}
