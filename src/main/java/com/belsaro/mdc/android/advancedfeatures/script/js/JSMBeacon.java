/*
 * Exposes beacon controls to JavaScript running in a WebView through @JavascriptInterface methods.
 * Each method that would reach AppBeacon first calls checkBeacon, which logs and returns false. As
 * a result, starting, stopping, clearing and listing do nothing, and getCurrentBeaconsList returns
 * an empty string. setAutoStartWhenMdcStart still stores its flag, setRegion only logs its
 * arguments, and the four tuning setters have empty bodies. The deprecated advertising methods
 * route to the same start and stop calls as scanning.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSBeacon;
import com.belsaro.mdc.android.app.AppBeacon;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.MdcBeacon;

import java.util.Collection;
import java.util.Vector;

public class JSMBeacon extends AJSM implements AppParams.ParamsKeys {

	public JSMBeacon(FrmMdcApp activity, JSMEventListener eventlistener){
		super(activity, eventlistener);
	}

	//-----------------------------------------------------------------------------------------------
	// PRIVATE
	//-----------------------------------------------------------------------------------------------
	// The beacon system is always disabled
	private boolean checkBeacon(){
		Log.println("Unable to use beacons, beacon sytem is disabled.");
		return false;
	}

	//-----------------------------------------------------------------------------------------------
	// JavaScript method that can be called by framework
	//-----------------------------------------------------------------------------------------------	
	@JavascriptInterface
	public void startScanning(){
		// The guard fails on every call, so startBeaconIfRequired is not reached.
		if(checkBeacon())
			AppBeacon.getInstance().startBeaconIfRequired();
	}

	@JavascriptInterface
	public void stopScanning(){
		if(checkBeacon())
			AppBeacon.getInstance().stopBeacon(true);
	}

	@Deprecated
	@JavascriptInterface
	public void startAdvertising(){
		if(checkBeacon())
			AppBeacon.getInstance().startBeaconIfRequired();
	}  

	/**
	 * The broadcast flag is ignored, so this overload behaves exactly like the no-argument one.
	 */
	@Deprecated
	@JavascriptInterface
	public void startAdvertising(boolean includeDeviceNameInBroadcast){
		if(checkBeacon())
			AppBeacon.getInstance().startBeaconIfRequired();
	}  

	@Deprecated
	@JavascriptInterface
	public void stopAdvertising(){
		if(checkBeacon())
			AppBeacon.getInstance().stopBeacon(true);
	}	

	@JavascriptInterface
	public void setAutoStartWhenMdcStart(boolean autostart){
		// This write sits outside the checkBeacon guard, so the autostart setting is saved even
		// while the beacon system is disabled.
		AppParams.getInstance().setValue("autostartbeacons", autostart);
	}

	@JavascriptInterface
	public void setRegion(String strUUID, String strMajor, String strMinor){
		// The three region parts go only to the log; no region is stored.
		Log.println("JSMBeacon.setRegion: id1="+strUUID+", id2="+strMajor+", id3="+strMinor);
	}

	@JavascriptInterface
	public void setBeaconMinDistanceToChange(double iMinRssi){
		// Do nothing
	}	

	@JavascriptInterface
	public void setForegroundScanPeriod(long ms){
		// Do nothing
	}  

	@JavascriptInterface
	public void setBackgroundScanPeriod(long ms){
		// Do nothing
	}  

	@JavascriptInterface
	public void setBeaconMaxAge(long ms){
		// Do nothing
	}  

	@JavascriptInterface
	public void clearCurrentBeaconsList(){
		if(checkBeacon())
			AppBeacon.getInstance().clearCurrentBeaconsList();
	}

	@JavascriptInterface
	public String getCurrentBeaconsList(){
		// The failed guard returns an empty string rather than a JSON array, so script callers
		// must accept "" as well as a list.
		if(!checkBeacon())
			return "";

		String jsonReturn = "";
		Collection<MdcBeacon> mdcBeacons = AppBeacon.getInstance().getCurrentBeaconsList();
		// A null collection leaves jsonReturn as an empty string. A non-null collection, including
		// an empty one, becomes a JSON array, so an empty collection yields "[]".
		if(mdcBeacons!=null){
			Vector<JSBeacon> vs = new Vector<JSBeacon>();
			for(MdcBeacon item : mdcBeacons){
				// Each MdcBeacon is wrapped in a JSBeacon, and the wrapper is what Gson
				// serializes, so the JSON fields come from JSBeacon.
				vs.add(new JSBeacon(item));	
			}			
			jsonReturn = new GsonBuilder().setPrettyPrinting().create().toJson(vs);
		}
		return jsonReturn;		
	}  	

	public static final String getName(){
		return "JSMBeacon";
	}
}
