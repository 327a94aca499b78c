/*
 * Wraps the login state kept in AppParams: credentials and server, profile, last login, session
 * flags and activation. Only the external login pair lives in fields. Setters trim values before
 * storing them, and UserParams reads every value once when it is built, so a snapshot taken
 * earlier does not see later changes. Enum settings are stored as ordinals and read back through
 * fromCode, which maps codes out of range to the first constant.
 */
package com.belsaro.mdc.android.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belsaro.android.lib.util.Base64Utils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.log.Log;

/**
 * The user's login: credentials, profile, session and activation, all kept in AppParams.
 */
public class AppLogin implements AppParams.ParamsKeys {

	/** How the login dialog checks the user (setting logintype: the ordinal). */
	public enum LoginType { UNDEFINED, USER_ONLY, NUMERIC_USER_ONLY, NORMAL }

	/** When the login goes to the sync server (setting remotelogin: the ordinal). */
	public enum RemoteLoginType { NONE, CHECK_ALWAYS, CHECK_ON_NEW_USER }

	/** How the app was activated (setting activationtype: the ordinal). */
	public enum ActivationType { NONE, CODE, SIGNUP }

	/** A snapshot of the user's credentials and profile. */
	public static class UserParams {
		/**
		 * Field initializers run in textual order, so p is set before the fields below read from
		 * it.
		 */
		private final AppParams p = AppParams.getInstance();
		private final String user = p.getStringValue(PARAM_KEY_SERVER_USER);
		private final String password = p.getStringValue(PARAM_KEY_SERVER_PWD);
		private final String userId = p.getStringValue(PARAM_KEY_SERVER_IDAGENTE);
		private final String serverUrl = p.getStringValue(PARAM_KEY_SERVER_URL);
		private final String area = p.getStringValue(PARAM_KEY_SERVER_AREA);
		private final String name = p.getStringValue(PARAM_KEY_USER_NOME);
		private final String surname = p.getStringValue(PARAM_KEY_USER_COGNOME);
		private final String email = p.getStringValue(PARAM_KEY_USER_EMAIL);
		private final String profilePhoto = p.getStringValue(PARAM_KEY_USER_PROFILE_PHOTO);
		private final long sessionTimeoutMillis = p.getLongValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS);

		public String getUser() { return user; }
		public String getPassword() { return password; }
		public String getUserId() { return userId; }
		public String getServerUrl() { return serverUrl; }
		public String getArea() { return area; }
		public String getName() { return name; }
		public String getSurname() { return surname; }
		public String getEmail() { return email; }
		public long getSessionTimeoutMillis() { return sessionTimeoutMillis; }

		/** @return the profile photo, or null when there is none */
		public Bitmap getProfilePhoto() {
			try {
				byte[] data = Base64Utils.decode(profilePhoto);
				// Decoded data with no bytes gives null, and a decode failure is logged and also
				// gives null.
				return data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				Log.printException(this, e);
				return null;
			}
		}
	}

	private static AppLogin me = null;

	/**
	 * Kept only in memory and never written to AppParams.
	 */
	private String mExternalUser = "";
	private String mExternalPwd = "";

	private AppLogin() {
	}

	public static AppLogin getInstance() {
		if (me == null) {
			me = new AppLogin();
		}
		return me;
	}

	private static AppParams params() {
		return AppParams.getInstance();
	}

	public UserParams getUserParams() {
		return new UserParams();
	}

	public void setUserParams(String user, String pwd) {
		params().setValue(PARAM_KEY_SERVER_USER, StringUtils.trim(user));
		params().setValue(PARAM_KEY_SERVER_PWD, StringUtils.trim(pwd));
	}

	public void setUserParams(String serverUrl, String area, String user, String pwd) {
		params().setValue(PARAM_KEY_SERVER_URL, StringUtils.trim(serverUrl));
		params().setValue(PARAM_KEY_SERVER_AREA, StringUtils.trim(area));
		setUserParams(user, pwd);
	}

	public void setUserParamsExt(String name, String surname, String email, String b64Photo) {
		params().setValue(PARAM_KEY_USER_NOME, StringUtils.trim(name));
		params().setValue(PARAM_KEY_USER_COGNOME, StringUtils.trim(surname));
		params().setValue(PARAM_KEY_USER_EMAIL, StringUtils.trim(email));
		params().setValue(PARAM_KEY_USER_PROFILE_PHOTO, StringUtils.trim(b64Photo));
	}

	/** Forgets the credentials, the profile and the session. */
	public void resetUserParams() {
		// Clears credentials, profile and the session flag, but keeps the last logged user,
		// remember-me and the server settings.
		setUserParams("", "");
		setUserParamsExt("", "", "", "");
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED, false);
	}

	public boolean isUserDefined() {
		// Builds a fresh snapshot on every call, so it reflects the latest stored user.
		return !getUserParams().getUser().isEmpty();
	}

	public boolean isRememberUserAtLogin() {
		return params().getBooleanValue(PARAM_KEY_LGN_REMEMBER_LAST_USER_AT_LOGIN);
	}

	public boolean isLastLoggedUser() {
		return !getLastLoggedUser().isEmpty();
	}

	public String getLastLoggedUser() {
		return params().getStringValue(PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGGED_USER);
	}

	/** Credentials handed over by a sibling MDC app that opened this one. */
	public void setExternalLoginParams(String user, String pwd) {
		mExternalUser = StringUtils.trim(user);
		mExternalPwd = StringUtils.trim(pwd);
	}

	public boolean hasExternalLoginParams() {
		return !mExternalUser.isEmpty();
	}

	public String getExternalUser() {
		return mExternalUser;
	}

	public String getExternalPwd() {
		return mExternalPwd;
	}

	public void resetExternalLoginParams() {
		setExternalLoginParams("", "");
	}

	public void setRememberMe(boolean rememberMe) {
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME, rememberMe);
	}

	/** Records a completed login of the current user. */
	public void login() {
		// Stores the user, the time in milliseconds and the session flag that isLoginSessionValid
		// checks.
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGGED_USER, getUserParams().getUser());
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGIN_TS, System.currentTimeMillis());
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED, true);
	}

	/** A login that remember-me keeps and that is within its session timeout (0: none). */
	public boolean isLoginSessionValid() {
		long timeout = params().getLongValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS);
		// Both flags must be set. With a timeout of 600000 and a login at T, a check at T+300000
		// is valid and one at T+700000 is not; a timeout of 0 never expires.
		return params().getBooleanValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED) && params().getBooleanValue(PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME)
				&& (timeout <= 0 || System.currentTimeMillis() - params().getLongValue(PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGIN_TS) < timeout);
	}

	public void setLoginSessionTimeout(long seconds) {
		// Seconds become milliseconds: 900 is stored as 900000, and 0 turns the timeout off.
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS, seconds * 1000);
	}

	private static <E extends Enum<E>> E fromCode(E[] values, int code) {
		// For LoginType, which has four constants, code 5 or -1 both give UNDEFINED.
		return code >= 0 && code < values.length ? values[code] : values[0];
	}

	public LoginType getLoginType() {
		return fromCode(LoginType.values(), params().getIntValue(PARAM_KEY_LGN_LOGIN_TYPE));
	}

	public RemoteLoginType getRemoteLoginType() {
		return fromCode(RemoteLoginType.values(), params().getIntValue(PARAM_KEY_LGN_REMOTE_LOGIN));
	}

	public ActivationType getActivationType() {
		return fromCode(ActivationType.values(), params().getIntValue(PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE));
	}

	public void setActivated(ActivationType type, String code) {
		// The ordinal is stored, so reordering the constants would change the meaning of values
		// already saved.
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE, type.ordinal());
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_CODE, StringUtils.trim(code));
		// Activation status is 1 here, and resetActivation sets it back to 0.
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_STATUS, 1);
	}

	public void resetActivation() {
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE, ActivationType.NONE.ordinal());
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_CODE, "");
		params().setValue(PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_STATUS, 0);
	}
}
