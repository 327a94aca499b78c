/*
 * Reacts to the system broadcast sent when location providers change, but only while the app's
 * location tracker is switched on in the AppLocation singleton. If location is on, it asks the
 * last shown form for fine-location permission and starts the tracker once that is granted. If
 * location is off, it stops the tracker.
 */
package com.belsaro.mdc.android.advancedfeatures.location.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;

public class LocationProviderChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
			
        	try {
	        	final AppLocation appLocation = AppLocation.getInstance();
	
	        	if (appLocation.isLocationTrackerEnabled()) {
	        		if (appLocation.isLocationEnabled("")) {
	        			// se il localtracker è stato abilitato e il location è attivo,
	        			// richiede il permesso e avvia il localtracker
	        			FrmModel activeForm = FrmModel.getLastShowedForm();
						// Without a shown form nothing can host the permission request, so the
						// tracker stays as it is until a later broadcast finds a form.
						if (activeForm != null)
							activeForm.getPermission(Manifest.permission.ACCESS_FINE_LOCATION, 0, new FrmModel.RequestPermessionCallback() {
								
								@Override
								public void onPermissionGranted(int requestCode) {
									// Runs later, from the form's permission result, so the
									// tracker starts only after the user grants access.
									appLocation.startLocationTracker();
								}
								
								@Override
								public void onPermissionDenied(int requestCode) {
									// NOP
								}
							});
	        		} else {
	        			// se il localtracker è stato abilitato e il location è disabilitato, 
	        			// lo forza a fermare il localtracker
	        			appLocation.stopLocationTracker();
	        		}
	        	}
        	} catch (Exception ex) {
        		// Failures from the singleton or the permission request are logged here instead of
        		// being rethrown to the system.
        		com.belsaro.mdc.android.log.Log.printException(this, ex);
        	}
		}
	}
}
