/*
 * Reacts to a new Firebase instance token by storing it under "cmregisterid" in AppParams and
 * asking AppSync to register it asynchronously. On success it writes the logged-in user under
 * "cmregisteredforuser", the same key that FrBaseRegistration's periodic check compares with the
 * current login.
 */
package com.belsaro.mdc.android.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.sync.SyncProcessCmRegisterListener;

public class FrBaseInstanceIdService extends FirebaseInstanceIdService implements AppParams.ParamsKeys{

	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// Only whether a token arrived is logged, never the token itself.
		Log.println("FrBaseInstanceIdService.onTokenRefresh: " + (refreshedToken != null ? "token received" : "null"));

		// update params.
		AppParams params = AppParams.getInstance();
		// Written even when null, so the stored value follows the latest getToken result.
		params.setValue("cmregisterid", refreshedToken);

		// Send any registration to app server.
		sendRegistrationToServer(this);

	}

	/**
	 * Persist token to the app server.
	 *
	 */
	private void sendRegistrationToServer(final Context context) {
		Log.println("FrBaseInstanceIdService.sendRegistrationToServer");
		AppSync appSync = AppSync.getInstance();

		appSync.asyncCmRegister(context, new SyncProcessCmRegisterListener() {
			@Override
			public void onSyncProcessEndRegister(boolean didRegister) {

				Log.println("FrBaseInstanceIdService.sendRegistrationToServer registered: " + didRegister);
				if(didRegister){
					AppLogin appLogin = AppLogin.getInstance();
					AppParams params = AppParams.getInstance();
					// The user is read when the callback fires, not when the request started; a
					// failed registration leaves this key unchanged.
					params.setValue("cmregisteredforuser", appLogin.getUserParams().getUser());
				}

			}
			@Override
			public void onSyncProcessShowMessage(String message) {}
			@Override
			public void onSyncProcessStartSync() {}
		});
	}

}
