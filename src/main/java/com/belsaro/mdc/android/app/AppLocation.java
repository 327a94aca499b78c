/*
 * Serves location through the Android LocationManager in two ways. The tracker is a single
 * listener held in mTracker that records each accepted fix through the gps data DAO, with its
 * bearing and its distance from the last saved fix. Starting and stopping the tracker are
 * synchronized, and starting does nothing when it is already running or no provider is on.
 * getCurrentLocation is one-shot: it races the first fix against a timeout posted on a main-thread
 * handler, and whichever comes first cancels the other.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationData;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

/**
 * The device's location: the current fix, and the tracker that records fixes in the gps data
 * table (sent with the data sync) as LocationParams says.
 */
public class AppLocation {

	/** The answer of getCurrentLocation. */
	public interface LastLocationCallBack {
		void onLocationNotAvailable(boolean locationEnabled);
		void onLocationAvailable(LocationData location);
	}

	/** A location listener that only takes fixes. */
	private abstract static class FixListener implements LocationListener {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private static AppLocation me = null;

	private FixListener mTracker = null;
	/**
	 * The base for the distance of the next fix; stopping the tracker resets it, so the first fix
	 * after a restart records a distance of 0.
	 */
	private Location mLastSaved = null;
	/** The form that shows the location-off prompt until it is answered, so that it shows once. */
	private WeakReference<FrmModel> mFrmShowingLocationSettings = new WeakReference<FrmModel>(null);

	public static AppLocation getInstance() {
		if (me == null) me = new AppLocation();
		return me;
	}

	private static LocationManager getLocationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The tracker is on when LocationParams has a tracker type. */
	public boolean isLocationTrackerEnabled() {
		// A type of 0 means no tracker.
		return LocationParams.getInstance().getType() != 0;
	}

	/** Whether the provider is on; an empty provider means gps or network. */
	public boolean isLocationEnabled(String provider) {
		LocationManager lm = getLocationManager(App.getInstance());
		// A null or empty provider gives true when either gps or network is on.
		if (provider == null || provider.length() == 0) {
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		return lm.isProviderEnabled(provider);
	}

	/** The provider that is on for the accuracy state (1 high: gps first, else network first), or null. */
	private String getProvider(int state) {
		// Any state other than 1 uses the low order: for state 2, network is tried first, then
		// gps, and the result is null when neither is on.
		String first = state == 1 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		String second = state == 1 ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		return isLocationEnabled(first) ? first : isLocationEnabled(second) ? second : null;
	}

	public synchronized boolean isLocationTrackerRunning() {
		return mTracker != null;
	}

	/** Starts recording fixes, every interval seconds and minimum meters apart, unless it runs. */
	public synchronized void startLocationTracker() {
		// The tracker always uses the high-accuracy order, whatever state callers pass elsewhere.
		String provider = getProvider(1);
		// Returns silently; callers can tell from isLocationTrackerRunning whether the tracker
		// started.
		if (mTracker != null || provider == null) return;
		LocationParams lp = LocationParams.getInstance();
		FixListener tracker = new FixListener() {
			@Override
			public void onLocationChanged(Location location) {
				saveFix(location);
			}
		};
		try {
			// The interval is multiplied by 1000L so the milliseconds are computed as a long, and
			// the updates arrive on the main looper.
			getLocationManager(App.getInstance()).requestLocationUpdates(provider, lp.getIntervalSec() * 1000L,
					lp.getMinMetersToSave(), tracker, Looper.getMainLooper());
			// mTracker is set only after the request succeeded, so on a SecurityException the
			// tracker stays off and the exception is only logged.
			mTracker = tracker;
			Log.println("AppLocation - tracker started on " + provider);
		} catch (SecurityException e) {
			Log.printException(this, e);
		}
	}

	public synchronized void stopLocationTracker() {
		if (mTracker == null) return;
		// The listener is removed before it is dropped, so no further fixes reach saveFix.
		getLocationManager(App.getInstance()).removeUpdates(mTracker);
		mTracker = null;
		mLastSaved = null;
		Log.println("AppLocation - tracker stopped");
	}

	/** Records a fix that is as accurate as the settings ask. */
	private synchronized void saveFix(Location location) {
		LocationParams lp = LocationParams.getInstance();
		// A limit of 0 or less disables the filter. With a limit of 50 m, a fix with 80 m accuracy
		// is dropped and mLastSaved stays unchanged, so the next distance is measured from the
		// last stored fix.
		if (lp.getAccuracyMeters() > 0 && location.getAccuracy() > lp.getAccuracyMeters()) return;
		try {
			double distance = mLastSaved == null ? 0 : mLastSaved.distanceTo(location);
			AppDb.getInstance().getDAOFactory().getDAOGpsData().insertRecord(toLocationData(location),
					location.getBearing(), distance, lp.getType());
			// The base moves only after the insert succeeded; a failed insert keeps the previous
			// base.
			mLastSaved = location;
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}

	static LocationData toLocationData(Location l) {
		// The time zone is stored as the offset in milliseconds at the fix's own time, daylight
		// saving included, written as a string.
		return new LocationData(l.getTime(), String.valueOf(TimeZone.getDefault().getOffset(l.getTime())),
				l.getLatitude(), l.getLongitude(), l.getAltitude(), l.getSpeed(), false,
				l.getAccuracy(), 0, "", null, l.getProvider());
	}

	/**
	 * Asks the provider of the accuracy state (1 high, 2 low) for a fix: the callback gets the
	 * first one within timeoutMs, else "not available" (with false when location is off).
	 */
	public void getCurrentLocation(FrmMdcApp frmMdcApp, int state, int timeoutMs, final LastLocationCallBack callback) {
		String provider = getProvider(state);
		// With no provider on, the callback runs at once on the caller's thread with false.
		if (provider == null) {
			callback.onLocationNotAvailable(false);
			return;
		}
		final LocationManager lm = getLocationManager(frmMdcApp);
		final Handler handler = new Handler(Looper.getMainLooper());
		final FixListener listener = new FixListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The first fix removes the listener and every pending handler message, so the
				// timeout can no longer fire.
				lm.removeUpdates(this);
				handler.removeCallbacksAndMessages(null);
				callback.onLocationAvailable(toLocationData(location));
			}
		};
		// The timeout stops listening and reports true, meaning location is on but no fix arrived
		// in time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lm.removeUpdates(listener);
				callback.onLocationNotAvailable(true);
			}
		}, timeoutMs);
		try {
			// A minimum time and distance of 0 ask for the fastest fix. If this throws, the
			// timeout is already posted, so the callback still gets not-available(true) after
			// timeoutMs.
			lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.printException(this, e);
		}
	}

	/** A dialog that opens the device's location settings, unless the form shows it already; callback may be null. */
	public void showMessageDeviceLocationSettings(final FrmModel frm, final FrmModel.DialogCallback callback) {
		// Identity check on the weakly held form: a different form replaces it and gets its own
		// dialog.
		if (mFrmShowingLocationSettings.get() == frm) return;
		mFrmShowingLocationSettings = new WeakReference<FrmModel>(frm);
		frm.showDialog(frm.getString(R.string.msgLocationDisabled), frm.getString(R.string.lblLocationSettings),
				frm.getString(R.string.cancel), new FrmModel.DialogCallback() {
					@Override
					public void onPositiveButton(String result) {
						// Positive and negative clear the reference so the prompt can show again;
						// neutral leaves it set.
						mFrmShowingLocationSettings.clear();
						frm.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						if (callback != null) callback.onPositiveButton(result);
					}

					@Override
					public void onNegativeButton() {
						mFrmShowingLocationSettings.clear();
						if (callback != null) callback.onNegativeButton();
					}

					@Override
					public void onNeutralButton() {
						if (callback != null) callback.onNeutralButton();
					}
				});
	}
}
