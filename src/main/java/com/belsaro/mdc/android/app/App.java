/*
 * Runs once per process start. onCreate stores the instance for getInstance, prepares the
 * constants, database and settings in that order, then starts the location-provider receiver and
 * the push token registration. The remaining methods are app-wide helpers: a permission check, the
 * network state, the version name and a device id.
 */
package com.belsaro.mdc.android.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.advancedfeatures.location.receiver.LocationProviderChangedReceiver;
import com.belsaro.mdc.android.firebase.FrBaseRegistration;
import com.belsaro.mdc.android.log.Log;

import java.util.UUID;

/**
 * The application: opens the database, sets the settings' defaults and starts what runs for the
 * whole app.
 */
public class App extends Application {

	private static App me = null;

	public static App getInstance() {
		return me;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything started below that calls App.getInstance already finds the
		// instance.
		me = this;
		AppGlobalConstant.init(this);
		AppDb.init(this);
		AppParams params = AppParams.getInstance();
		// Stored settings are read before the blank ones get defaults. LocationParams and
		// BeaconParams reload after that, because they cache values read from AppParams.
		params.reload();
		params.setDefaultValuesIfAreBlanck();
		LocationParams.getInstance().reload();
		BeaconParams.getInstance().reload();
		// PROVIDERS_CHANGED is an implicit broadcast: since API 26 a receiver in the manifest
		// no longer gets it, so it is registered here for the app's lifetime.
		registerReceiver(new LocationProviderChangedReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
		FrBaseRegistration.getInstance(this).startRegistration();
		Log.println("App - started " + getVersionStr());
	}

	/** Called only where the process is emulated (tests): ends the push token registration loop. */
	@Override
	public void onTerminate() {
		FrBaseRegistration.getInstance(this).stopRegistration();
		super.onTerminate();
	}

	/** Called when the main form goes away: stops what runs for the whole app. */
	public void shutDown() {
		Log.println("App - shutdown");
		AppAutoSyncProcess.getInstance().stopSyncProcess();
	}

	/**
	 * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as ContextCompat gives it.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getVersionStr() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty name instead of an exception when the package is not found.
			return "";
		}
	}

	/** The device's Android id, or an id made once and kept when the device has none. */
	public String getDeviceId_2() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && !id.isEmpty()) {
			return id;
		}
		// The fallback id is kept in the private "device" preferences under "deviceid". apply
		// writes it in the background, and later calls read it back, so the id stays the same
		// across starts.
		SharedPreferences prefs = getSharedPreferences("device", MODE_PRIVATE);
		id = prefs.getString("deviceid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("deviceid", id).apply();
		}
		return id;
	}
}
