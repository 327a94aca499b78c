package com.belsaro.mdc.android.activation;

import com.google.gson.Gson;
import com.belsaro.android.lib.http.HttpURLConnectionHelper;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.log.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

/**
 * Runs one activation, signup or usage-data exchange with the activation server on a new
 * background thread and reports progress to the listener. Each public call stores its inputs in
 * shared fields that the thread reads later. A second call made before the previous thread
 * finishes overwrites those fields.
 */
public abstract class ActivationProcess {

	/**
	 * Both values, 10000, are passed to the connection helper as connect and read timeouts.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int CONNECTION_READ_TIMEOUT = 10000;
	private ActivationProcessListener m_listener = null;
	private Operation m_operation = Operation.NONE;

	// INPUT
	private String m_activationCode = "";
	private String m_name = "";
	private String m_surname = "";
	private String m_email = "";
	private String m_customerName = "";
	private String m_password = "";
	private String m_syncUrl = "";
	private String m_area = "";
	private String m_deviceId = "";
	private String m_so = "";
	private String m_soVersion = "";
	private String m_deviceName = "";
	private String m_appPackage = "";
	private String m_appVersion = "";
	private String m_jsonLastSyncs = "";

	public void setActivationProcessListener(ActivationProcessListener listener) {
		m_listener = listener;
	}

	/**
	 * Only the activation code is set here; the other input fields keep whatever values earlier
	 * calls left.
	 */
	public void activate(String activationCode) {
		m_operation = Operation.ACTIVATE;
		// Set input parameters
		m_activationCode = activationCode;
		// Start thread
		new ActivationThread().start();
	}

	/**
	 * The activation code is not set here, so the signup request carries the value from any
	 * earlier activate or sendUsageData call.
	 */
	public void signup(String name, String surname, String email, String password, String customerName, String syncUrl, String area) {
		m_operation = Operation.SIGNUP;
		// Set input parameters in order prepare signup procedure
		m_name = name;
		m_surname = surname;
		m_email = email;
		m_customerName = customerName;
		m_password = password;
		m_syncUrl = syncUrl;
		m_area = area;
		// Start thread
		new ActivationThread().start();
	}

	public void sendUsageData(String activationCode, String deviceId, String so, String soVersion, String deviceName, String appPackage, String appVersion, String jsonLastSyncs) {
		m_operation = Operation.SENDUSAGEDATA;
		// Set input parameters
		m_activationCode = activationCode;
		m_deviceId = deviceId;
		m_so = so;
		m_soVersion = soVersion;
		m_deviceName = deviceName;
		m_appPackage = appPackage;
		m_appVersion = appVersion;
		m_jsonLastSyncs = jsonLastSyncs;
		// Start thread
		new ActivationThread().start();
	}

	/**
	 * Activation thread
	 */
	private class ActivationThread extends Thread {

		/**
		 * This runs in the constructor, on the caller's thread, so activation is reset before
		 * activate or signup returns. Usage-data sends leave the current activation as it is.
		 */
		public ActivationThread() {
			if (m_operation != Operation.SENDUSAGEDATA) {
				// Always at start of activation thread reset the activation status but not in case of sendUsageData
				AppLogin.getInstance().resetActivation();
			}
		}

		/**
		 * Errors from disconnect are swallowed so cleanup cannot abort the request flow.
		 */
		@SuppressWarnings("unused")
		private void closeConnection(HttpURLConnection httpConn) {
			try {
				httpConn.disconnect();
			} catch (Exception ex) {
			}
		};

		/**
		 * Errors from close are swallowed for the same reason.
		 */
		@SuppressWarnings("unused")
		private void closeStream(Closeable streamObj) {
			try {
				streamObj.close();
			} catch (Exception ex) {
			}
		};

		/**
		 * Request activation code to remote url
		 * 
		 * @return ActivationUserModel
		 */
		private ActivationUserModel activationGetUser() {

			// Sends request code 1000. Returns the user only if the server knows the code and it
			// may be activated now. Returns null otherwise, after notifying the listener for the
			// known rejection cases.
			ActivationUserModel activationUser = null;

			try {

				// Fill request data (request code 1000 = get activation user)
				ActivationRequestModel actReq = new ActivationRequestModel(1000, m_activationCode);

				// Create request (convert "
				// ActivationRequestModel" to json)
				Gson gson = new Gson();
				String request = gson.toJson(actReq);

				// CALL REMOTE ACTIVATION URL
				HttpURLConnection httpConn = null;
				BufferedReader in = null;
				PrintWriter out = null;
				boolean success = false;
				try {
					// Create new URL Connection
					httpConn = HttpURLConnectionHelper.getHttpURLConnection(AppParams.getInstance().getStringValue(AppParams.ParamsKeys.PARAM_KEY_ACTIVATION_URL), CONNECTION_TIMEOUT, CONNECTION_READ_TIMEOUT);
					success = true;
				} catch (Exception ex) {
					success = false;
					Log.printException(this, ex);
				}

				if (success) {

					// Request
					out = new PrintWriter(httpConn.getOutputStream());
					out.write(request);
					closeStream(out);
					out = null;

					// Response
					in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
					String inputLine;
					StringBuffer result = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						result.append(inputLine);
						// readLine strips line terminators, so one is put back to keep tokens on
						// adjacent lines apart before the JSON is parsed.
						result.append('\r');
					}
					closeStream(in);
					in = null;

					// Close connection
					closeConnection(httpConn);

					// Create ActivationResponse obj from response
					ActivationResponseModel actResp = gson.fromJson(result.toString(), ActivationResponseModel.class);
					Log.println("actResp: " + actResp);

					// Only these two codes count as a lookup failure. Any other code, including
					// unknown ones, goes on to the status check.
					if ((actResp.getRetCode() == ActivationResponseModel.RET_CODE_ERR_INVALID_REQUEST) || (actResp.getRetCode() == ActivationResponseModel.RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND)) {
						if (m_listener != null) {
							m_listener.onActivationError();
						}
						return null;
					}

					// Get activationUser
					activationUser = actResp.getActivationUser();

					// Check condition for can activate
					boolean canActivate = true;
					
					// Check if user already activated
					if ((activationUser.getActivationstatus() > 0) && (activationUser.getCanreactivate() <= 0)) {
						canActivate = false;
					}
					
					// If can activate
					if (canActivate) {
						return activationUser;
					}
					else {
						if (m_listener != null) {
							m_listener.onActivationAlreadyActivatedError();
						}
						return null;
					}
				}

			} catch (Exception ex) {
				Log.printException(this, ex);
			}

			return null;
		}

		/**
		 * Tell the remote url that the activation code is now activated.
		 * 
		 * @return boolean
		 */
		private boolean activationSetUserActivated(ActivationUserModel activationUser) {

			// Sends request code 1001. True means the server confirmed the activation
			// (RET_CODE_ACTIVATION_CODE_ACTIVATED) and a user was supplied.
			try {

				boolean success;

				// Fill request data (request code 1001 = set activated)
				ActivationRequestModel actReq = new ActivationRequestModel(1001, m_activationCode);

				// Create request (convert
				// "ActivationRequestModel" to json)
				Gson gson = new Gson();
				String request = gson.toJson(actReq);

				// CALL REMOTE ACTIVATION URL
				HttpURLConnection httpConn = null;
				BufferedReader in = null;
				PrintWriter out = null;
				try {
					// Create new URL Connection
					httpConn = HttpURLConnectionHelper.getHttpURLConnection(AppParams.getInstance().getStringValue(AppParams.ParamsKeys.PARAM_KEY_ACTIVATION_URL), CONNECTION_TIMEOUT, CONNECTION_READ_TIMEOUT);
					success = true;
				} catch (Exception ex) {
					success = false;
					Log.printException(this, ex);
				}

				if (success) {

					// Request
					out = new PrintWriter(httpConn.getOutputStream());
					out.write(request);
					closeStream(out);
					out = null;

					// Response
					in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
					String inputLine;
					StringBuffer result = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						result.append(inputLine);
						result.append('\r');
					}
					closeStream(in);
					in = null;

					// Close connection
					closeConnection(httpConn);

					ActivationResponseModel actResp = gson.fromJson(result.toString(), ActivationResponseModel.class);
					success = (actResp != null) && (actResp.getRetCode() == ActivationResponseModel.RET_CODE_ACTIVATION_CODE_ACTIVATED);

					// If ok and user is not null
					if (success && (activationUser != null)) {
						if (m_listener != null) {
							// Alert
							m_listener.onActivationDone(activationUser.getSyncurl(), activationUser.getSyncuser(), activationUser.getSyncpwd(), activationUser.getArea());
						}
						return true;
					}
				}
			} catch (Exception ex) {
				Log.printException(this, ex);
			}

			return false;
		}

		/**
		 * Signup
		 * 
		 * @return boolean
		 */
		private boolean signup() {

			// Becomes true once the server has accepted the signup
			boolean signupDone = false;

			try {

				boolean success = true;

				// Fill request fields
				Gson gson = new Gson();
				ActivationSignupModel signUp = new ActivationSignupModel(m_name, m_surname, m_email, m_password, m_customerName, m_syncUrl, m_area);

				// Create request (convert "ActivationRequestModel" to json), request code 1002 = signup
				ActivationRequestModel actReq = new ActivationRequestModel(1002, "", m_activationCode, gson.toJson(signUp));
				String request = gson.toJson(actReq);

				// CALL REMOTE ACTIVATION URL
				HttpURLConnection httpConn = null;
				BufferedReader in = null;
				PrintWriter out = null;
				try {
					// Create new URL Connection
					httpConn = HttpURLConnectionHelper.getHttpURLConnection(AppParams.getInstance().getStringValue(AppParams.ParamsKeys.PARAM_KEY_ACTIVATION_URL), CONNECTION_TIMEOUT, CONNECTION_READ_TIMEOUT);
					success = true;
				} catch (Exception ex) {
					success = false;
					Log.printException(this, ex);
				}

				if (success) {

					// Request
					out = new PrintWriter(httpConn.getOutputStream());
					out.write(request);
					closeStream(out);
					out = null;

					// Response
					in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
					String inputLine;
					StringBuffer result = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						result.append(inputLine);
						result.append('\r');
					}
					closeStream(in);
					in = null;

					// Close connection
					closeConnection(httpConn);

					// Create ActivationResponse obj from response
					ActivationResponseModel actResp = gson.fromJson(result.toString(), ActivationResponseModel.class);
					Log.println("actResp: " + actResp);

					// Gson returns null for an empty body, and that case is handled the same as an
					// invalid request.
					if ((actResp == null) || (actResp.getRetCode() == ActivationResponseModel.RET_CODE_ERR_INVALID_REQUEST)) {
						if (m_listener != null) {
							m_listener.onActivationError();
						}
						return false;
					}
					else if (actResp.getRetCode() == ActivationResponseModel.RET_CODE_ERR_SIGNUP_ALREADY_EXIST) {
						if (m_listener != null) {
							m_listener.onActivationAlreadySignupError();
						}
						return false;
					}
					else if (actResp.getRetCode() == ActivationResponseModel.RET_CODE_ERR_SIGNUP_NOT_ALLOWED) {
						if (m_listener != null) {
							m_listener.onActivationNotAllowedError();
						}
						return false;
					}

					// This is set before the listener runs. If the callback throws, or the
					// returned user is null, the catch still ends with a true result.
					signupDone = true;
					if (m_listener != null) {
						// Get activationUser (we can use it to fill activation data fields for login controls)
						ActivationUserModel activationUser = actResp.getActivationUser();

						// Alert
						m_listener.onSignupDone(activationUser.getSyncurl(), activationUser.getSyncuser(), activationUser.getSyncpwd(), activationUser.getArea());
					}

					// The signup counts as done even if the listener fails
					return true;
				}
			} catch (Exception ex) {
				Log.printException(this, ex);
			}

			return signupDone;
		}

		/**
		 * Usage Data
		 */
		private boolean usageData() {

			// Becomes true once the server has accepted the usage data
			boolean usageSent = false;

			try {

				boolean success = true;

				// Fill request fields
				Gson gson = new Gson();
				// The usage fields are nested as a JSON string inside the request, the same way
				// the signup fields are.
				ActivationUsageModel usageData = new ActivationUsageModel(m_so, m_soVersion, m_deviceName, m_appPackage, m_appVersion, m_jsonLastSyncs);

				// Create request (convert "ActivationRequestModel" to json), request code 1003 = send usage data
				ActivationRequestModel actReq = new ActivationRequestModel(1003, m_activationCode, m_deviceId, gson.toJson(usageData));
				String request = gson.toJson(actReq);

				// CALL REMOTE ACTIVATION URL
				HttpURLConnection httpConn = null;
				BufferedReader in = null;
				PrintWriter out = null;
				try {
					// Create new URL Connection
					httpConn = HttpURLConnectionHelper.getHttpURLConnection(AppParams.getInstance().getStringValue(AppParams.ParamsKeys.PARAM_KEY_ACTIVATION_URL), CONNECTION_TIMEOUT, CONNECTION_READ_TIMEOUT);
					success = true;
				} catch (Exception ex) {
					success = false;
					Log.printException(this, ex);
				}

				if (success) {

					// Request
					out = new PrintWriter(httpConn.getOutputStream());
					out.write(request);
					closeStream(out);
					out = null;

					// Response
					in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
					String inputLine;
					StringBuffer result = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						result.append(inputLine);
						result.append('\r');
					}
					closeStream(in);
					in = null;

					// Close connection
					closeConnection(httpConn);

					// Create ActivationResponse obj from response
					ActivationResponseModel actResp = gson.fromJson(result.toString(), ActivationResponseModel.class);
					Log.println("actResp: " + actResp);

					// Only an invalid-request code counts as failure here. Every other return code
					// is reported as sent.
					if (actResp.getRetCode() == ActivationResponseModel.RET_CODE_ERR_INVALID_REQUEST) {
						if (m_listener != null) {
							m_listener.onActivationError();
						}
						return false;
					}

					if (success) {
						usageSent = true;
						if (m_listener != null) {
							// Alert
							m_listener.onSendUsageDataDone();
						}

						return true;
					}
				}
			} catch (Exception ex) {
				Log.printException(this, ex);
			}

			return usageSent;
		}

		@Override
		public void run() {

			// All listener callbacks run on this background thread, not on the thread that started
			// the operation.
			if (m_listener != null) {
				m_listener.onStart();
				m_listener.onCreateConnection();
			}

			// Whether an activationUser is found
			ActivationUserModel activationUser = null;
			// For every operation except ACTIVATE this stays true and has no effect.
			boolean canSetActivated = true;

			// Whether ok
			boolean success = false;

			// Do different logic for sign up, activate or send usage data
			switch (m_operation) {
			case NONE:
				break;
			case SIGNUP:
				success = signup();
				break;
			case ACTIVATE:
				// Get activationUser
				activationUser = activationGetUser();

				// At that point we are able to insert into app data base column "SyncUser, SyncPwd, SyncUrl, Area" taken from user; for it we can forEach to
				// it or insert here specific
				// column formatted with the data.
				canSetActivated = true;

				// The listener is asked even when no activationUser was found
				if (m_listener != null) {
					// The listener is asked even when the lookup returned null, so it can react to
					// a failed lookup. If it returns false, the confirm request (code 1001) is
					// skipped and success stays false.
					canSetActivated = m_listener.onActivationUser(activationUser);
				}

				// If there is an activationUser, tell to server we can proceed with the activation
				if (canSetActivated && (activationUser != null)) {
					success = activationSetUserActivated(activationUser);
				}
				break;
			case SENDUSAGEDATA:
				success = usageData();
				break;
			}

			// onEnd fires for every operation, including NONE. It receives false whenever the
			// server exchange did not complete successfully.
			if (m_listener != null) {
				m_listener.onEnd(success);
			}
		}
	}

	/**
	 * Operation type
	 */
	private enum Operation {
		/**
		 * NONE is the initial state. A thread started while in NONE only fires onStart,
		 * onCreateConnection and onEnd(false).
		 */
		NONE, ACTIVATE, SIGNUP, SENDUSAGEDATA
	}
}
