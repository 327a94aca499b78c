/*
 * Holds one parsed activation-server reply: a numeric return code and, when the server sends one,
 * the user record. ActivationProcess builds it from the response JSON with Gson and chooses its
 * listener callback by comparing the code against these constants.
 */
package com.belsaro.mdc.android.activation;

import java.io.Serializable;

/**
 * This object will have encoded inside the specific activation error code
 */
class ActivationResponseModel implements Serializable {

	/**
	 * Changing this value stops Java serialization from reading instances that were written with
	 * the old value.
	 */
	private static final long serialVersionUID = 19494029848L;

	// range 1000 = error
	public static final int RET_CODE_ERR_INVALID_REQUEST                        = 1001;
	/**
	 * Both 1001 and 1002 make the activation lookup call onActivationError and return no user.
	 */
	public static final int RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND              = 1002;
	/**
	 * Signup reports 1010 through onActivationAlreadySignupError and 1020 through
	 * onActivationNotAllowedError.
	 */
	public static final int RET_CODE_ERR_SIGNUP_ALREADY_EXIST                   = 1010;
	public static final int RET_CODE_ERR_SIGNUP_NOT_ALLOWED                     = 1020;

	// range 100 = OK
	public static final int RET_CODE_ACTIVATION_CODE_FOUND                      = 100;
	/**
	 * This is the only code that counts as success when confirming an activation.
	 */
	public static final int RET_CODE_ACTIVATION_CODE_ACTIVATED                  = 101;
	/**
	 * Signup and usage sending count any code other than their listed error codes as success, so
	 * an exact 110 or 120 is not required.
	 */
	public static final int RET_CODE_SIGNUP_DONE                                = 110;
	public static final int RET_CODE_USAGE_DONE                                 = 120;

	/**
	 * Return code
	 */
	private int retCode = 0;

	/**
	 * Activation user returned by the server
	 */
	private ActivationUserModel activationUser = null;


	// ##########################################################################
	// Construction
	// ##########################################################################

	/**
	 * Base constructor
	 */
	public ActivationResponseModel() {
	}

	/**
	 * Constructor
	 * 
	 * @param retCode
	 * @param activationUser
	 */
	public ActivationResponseModel(int retCode, ActivationUserModel activationUser) {
		this.retCode = retCode;
		this.activationUser = activationUser;
	}

	// ##########################################################################
	// Get methods
	// ##########################################################################

	public int getRetCode() {
		// This returns 0 if the reply had no retCode, and 0 matches none of the constants.
		return retCode;
	}

	public ActivationUserModel getActivationUser() {
		return activationUser;
	}

	// ##########################################################################
	// Set methods
	// ##########################################################################

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setActivationUser(ActivationUserModel activationUser) {
		this.activationUser = activationUser;
	}

	@Override
	public String toString() {
		return "ActivationResponse [retCode=" + retCode + ", activationUser=" + activationUser + "]";
	}

}
