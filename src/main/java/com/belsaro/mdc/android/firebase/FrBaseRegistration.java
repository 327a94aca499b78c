/*
 * Keeps the push registration on the server in step with the logged-in user. A background thread
 * compares the user recorded under "cmregisteredforuser" with the current login every 30 seconds
 * and registers the Firebase token again when they differ. startRegistration resets that record to
 * a sentinel and starts the thread, and stopRegistration clears the running flag and interrupts
 * the sleep so the loop ends. A successful AppSync registration writes the current user back, so
 * later passes skip registration.
 */
package com.belsaro.mdc.android.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.sync.SyncProcessCmRegisterListener;

public class FrBaseRegistration implements AppParams.ParamsKeys {

	/**
	 * This sentinel is written at start, so the first pass with a defined user always registers.
	 */
	private static final String UNDEFINED_USER = "-*UNDEFINED*-";
	private static final int THREAD_PERIOD_MS = 30000; //30 seconds

	private volatile boolean	mIsRunning = false;
	private Thread mThread = null;

	private Context mContext = null;

	private static FrBaseRegistration me;
	private FrBaseRegistration(Context context){
		mContext = context;
	}
	/**
	 * Only the context from the first call is kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static FrBaseRegistration getInstance(Context context){
		if(me == null){
			me = new FrBaseRegistration(context);
		}
		return me;
	}

	public void startRegistration(){
		startRegistrationHelper();
		Log.println("FrBaseRegistration.startRegistration");
	}
	public void stopRegistration(){

		try {
			mIsRunning = false;
			// Interrupting cuts the 30 second sleep short, and the loop then sees the cleared flag
			// and exits.
			mThread.interrupt();
		} catch (Exception e) {}

		Log.println("FrBaseRegistration.stopRegistration");
	}
	private void startRegistrationHelper(){

		final AppParams params = AppParams.getInstance();

		//init register for user to undefined value
		params.setValue("cmregisteredforuser", UNDEFINED_USER);

		mThread = new Thread() {
			@Override
			public void run() {
				Log.println("FrBaseRegistration.startRegistrationHelper Thread started.");

				while (mIsRunning) {

					String userRegistered = params.getStringValue("cmregisteredforuser");

					AppLogin login = AppLogin.getInstance();
					if(login.isUserDefined()){
						// For example, if the record holds "userA" and the login switches to
						// "userB", the strings differ and the token is registered again for userB.
						if(userRegistered.equals(UNDEFINED_USER) || !userRegistered.equals(login.getUserParams().getUser())){
							//register cm
							register(mContext);
						}else{
							Log.println("FrBaseRegistration.startRegistrationHelper skip registration because user already registered.");
						}
					}else{
						Log.println("FrBaseRegistration.startRegistrationHelper skip registration because user is undefined.");
					}

					// An interrupt is swallowed here, and the loop goes on only while mIsRunning
					// is still true.
					try {Thread.sleep(THREAD_PERIOD_MS);} catch (InterruptedException e) {}
				}
				Log.println("FrBaseRegistration.startRegistrationHelper Thread finished.");
			}
		};
		// Set before the start, so that a stop that comes first is not overwritten by the thread
		mIsRunning = true;
		mThread.start();

	}
	private void register(Context context){

		try {

			AppParams appParams = AppParams.getInstance();
			AppLogin appLogin = AppLogin.getInstance();
			String serverUrl = appLogin.getUserParams().getServerUrl();

			// Without a configured server URL, no token is fetched and nothing is sent.
			if(!serverUrl.isEmpty()){

				// Get updated InstanceID token.
				final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
				appParams.setValue("cmregisterid", refreshedToken);

				Log.println("FrBaseRegistration.register Token: " + (refreshedToken != null ? "token received" : "null"));

				// A null or empty token is still stored above but not sent, and the next pass
				// tries again because the user record is unchanged.
				if(refreshedToken != null && !refreshedToken.isEmpty()){
					// Send any registration to app server.
					sendRegistrationToServer(context, refreshedToken);
				}

			}
		} catch (Exception e) {
			// Any exception is logged and swallowed, so the polling thread keeps running.
			Log.printException(this, e);
		}

	}

	/**
	 * Persist token to the registration server.
	 *
	 */
	private void sendRegistrationToServer(final Context context, String registrationToken) {
		Log.println("FrBaseRegistration.sendRegistrationToServer");

		AppSync appSync = AppSync.getInstance();

		appSync.asyncCmRegister(context, new SyncProcessCmRegisterListener() {
			@Override
			public void onSyncProcessEndRegister(boolean didRegister) {

				Log.println("FrBaseRegistration.sendRegistrationToServer registered: " + didRegister);
				if(didRegister){
					AppLogin appLogin = AppLogin.getInstance();
					AppParams params = AppParams.getInstance();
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
