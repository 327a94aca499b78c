/*
 * Gives script a one-shot current location plus checks and controls for the device location
 * setting and a continuous location tracker. getLocation first asks for the fine location
 * permission and only queries AppLocation when it is granted; results come back as events tagged
 * with the caller's id. A found location is reverse-geocoded into a one-line address, falling back
 * to raw coordinates. Denial and unavailability both fire the same timeout event.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventID;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationData;

import java.util.List;
import java.util.Locale;

public class JSMLocation extends AJSM {

	private static final int HIGH_ACCURANCY = -1;
	private static final int LOW_ACCURANCY = -2;
	
	public JSMLocation(FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(frmMdcApp, jsmEventListener);
	}

	private String getAddress(@NonNull LocationData lastLocation){

		String address = null;

		Geocoder geocoder = new Geocoder(getFrmMdcApp(), Locale.getDefault());
		List<Address> listFound = null;
		try {
			listFound = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
		} catch (Exception e) {
			Log.printException(this, e);
		}

		if (listFound!=null && listFound.size() > 0){
			Address addressFound = listFound.get(0);
			// getMaxAddressLineIndex is -1 when the address has no lines, so the first part is
			// then empty.
			address = String.format("%s, %s, %s",
					addressFound.getMaxAddressLineIndex() >= 0 ? addressFound.getAddressLine(0) : "",
							addressFound.getLocality(),
							addressFound.getCountryName());
		} else {
			address = String.format("Lat. "+lastLocation.getLatitude() +" Lng. "+lastLocation.getLongitude());	
		}

		return address;
	}

	@JavascriptInterface
	public void getLocation(final int id, final int accuracy, final int timeout){
		// Get current location
		getFrmMdcApp().getPermission("android.permission.ACCESS_FINE_LOCATION", 0, new FrmModel.RequestPermessionCallback() {
			@Override
			public void onPermissionGranted(int permessionId) {
				// Only HIGH_ACCURANCY maps to state 1; any other value, including LOW_ACCURANCY,
				// maps to 2.
				int accuracyState = accuracy == HIGH_ACCURANCY ? 1 : 2;
				AppLocation.getInstance().getCurrentLocation(getFrmMdcApp(), accuracyState, timeout, new AppLocation.LastLocationCallBack() {
					@Override
					public void onLocationNotAvailable(boolean locationEnabled) {
						// Carries only the id, the same event as permission denial, so script
						// cannot tell the two cases apart.
						fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_ON_TIMEOUT, null, id);
					}

					@Override
					public void onLocationAvailable(LocationData location) {
						String address = getAddress(location);
						double longitude = location.getLongitude();
						double latitude = location.getLatitude();
						// Event arguments follow the order id, address, latitude, longitude.
						fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_ON_LOCATION, null, id, address, latitude, longitude);
					}
				});
			}

			@Override
			public void onPermissionDenied(int permessionId) {
				fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_ON_TIMEOUT, null, id);
			}
		});
	}

	@JavascriptInterface
	public boolean isDeviceLocationEnabled(){
		return AppLocation.getInstance().isLocationEnabled("");
	}

	@JavascriptInterface
	public void showMessageDeviceLocationSettings(){
		// Only fires the event; showing the settings message is left to the event listener.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_SHOW_DEVICE_LOCATION_SETTINGS, null);
	}

	@JavascriptInterface
	public boolean isLocationTrackerRunning(){
		return AppLocation.getInstance().isLocationTrackerRunning();
	}
	
	@JavascriptInterface
	public void startLocationTracker(){
		// The LocationParams type is set before the tracker starts, and reset to 0 before it
		// stops.
		LocationParams.getInstance().setType(2);
		AppLocation.getInstance().startLocationTracker();
	}

	@JavascriptInterface
	public void stopLocationTracker(){
		LocationParams.getInstance().setType(0);
		AppLocation.getInstance().stopLocationTracker();
	}

	//##############################################################################################

	public final static String getName(){
		return "JSMLocation";
	}
}
