/*
 * Lets script code send an Android broadcast and, if asked, wait for one reply broadcast with a
 * given action, reporting the reply or a timeout as a JSM event. Only one request runs at a time:
 * mIsBusy is claimed by compare-and-set on entry and released when no reply is awaited, when the
 * reply arrives, when the timeout fires, or on failure. When waiting, a single reusable receiver
 * is registered for the reply action, and a thread sleeps for the timeout and then posts to a
 * Handler. A per-request AtomicBoolean makes sure only the first of reply and timeout fires the
 * event. The receiver and the timer are set up before the broadcast is sent, so a reply that comes
 * back at once is not missed.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventID;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSIntentExtra;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;

import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class JSMIntent extends AJSM {

	/**
	 * Return codes that sendBroadcast hands back to script.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_BUSY = 1;
	public static final int RESULT_ERROR = 3;
	public static final int RESULT_TIMEOUT_ERROR = 4;
	
	// JSMIntent fields
	private JSMBroadcastReceiver mJsmBroadcastReceiver = null;
	/**
	 * Only the most recently started timeout thread is kept, and interruptTimeoutThread only
	 * reaches that one.
	 */
	private Thread mTimeoutThread = null;
	/**
	 * True while a request is in progress; checked atomically so concurrent sendBroadcast calls
	 * cannot both proceed.
	 */
	private AtomicBoolean mIsBusy = new AtomicBoolean(false);
	
	public JSMIntent(FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(frmMdcApp, jsmEventListener);
	}

	/**
	 * Lets each request plug its own callback into the one shared receiver.
	 */
	private interface JSMBroadcastReceiverListener {
		public void onReceive(Intent intent);
	}
	
	private class JSMBroadcastReceiver extends BroadcastReceiver {
		
		private JSMBroadcastReceiverListener mListener = null;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before any listener is set are ignored.
			if (mListener != null){
				mListener.onReceive(intent);;
			}
		}
		
		public void setListener(JSMBroadcastReceiverListener listener){
			mListener = listener;
		}
	}

	/**
	 * Registers for exactly one action; failures are logged and not thrown, so the caller goes on
	 * and only the timeout can then end the wait.
	 */
	private void registerJsmBroadcastReceiver(String filter, JSMBroadcastReceiverListener listener){
		Log.println("JSMIntent.registerBroadcastReceiver: " + filter);
		try {
			
			// Register broadcast receiver
			if(mJsmBroadcastReceiver==null){
				mJsmBroadcastReceiver = new JSMBroadcastReceiver();
			}
			mJsmBroadcastReceiver.setListener(listener);
			IntentFilter intentFilter = new IntentFilter(filter);  
	        getApplicationContext().registerReceiver(mJsmBroadcastReceiver, intentFilter);
			
		} catch (Exception e){
			Log.printException(this, e);
		}
	}

	/**
	 * Exceptions are swallowed, e.g. when unregistering a receiver that is not currently
	 * registered, which happens when this runs from both the reply path and the error path.
	 */
	private void unregisterJsmBroadcastReceiver(){
		Log.println("JSMIntent.unregisterBroadcastReceiver");
		try {
			
			if (mJsmBroadcastReceiver!=null){
				getApplicationContext().unregisterReceiver(mJsmBroadcastReceiver);
			}

		} catch (Exception e){
		}
	}
	
	/**
	 * Interrupting breaks the thread's sleep, so its handler message is never sent, and the thread
	 * ends quietly through its catch.
	 */
	private void interruptTimeoutThread(){
		try{
			if (mTimeoutThread!=null){
				mTimeoutThread.interrupt();
			}	
		} catch (Exception e){
		}
	}
	
	/**
	 * The thread sleeps for timeout milliseconds and then posts an empty message, so the timeout
	 * logic runs in the handler and not on this thread.
	 */
	private void startTimeout(final int timeout, final Handler handler){
		try{
			mTimeoutThread = new Thread(){
				@Override
				public void run(){
					 try {
		    			 Thread.sleep(timeout);
		    			 handler.sendEmptyMessage(0);
		    		 } catch(Exception e){
		    		 }
				}
			};
			mTimeoutThread.start();
		} catch(Exception e){
			Log.printException(this, e);
		}
	}

	private void setFree(){
		mIsBusy.set(false);
	}

	/**
	 * Returns false, and changes nothing, when another request already holds the flag.
	 */
	private boolean ifFreeSetBusy(){
		// Cas-like operation
		return mIsBusy.compareAndSet(false, true);
	}
	
	/**
	 * Reply and timeout share one event id; the isTimeoutError flag and an empty extra list mark
	 * the timeout case.
	 */
	private void onBroadcastResult(String action, Vector<JSIntentExtra> listOfExtra, int requestId, boolean isTimeoutError){
		Log.println("JSMIntent.onBroadcastResult: " + action);
		fireJSMEvent(JSMEventID.EVENT_ID_JSMINTENT_BROADCASTRECEIVER, null, action, listOfExtra, requestId, isTimeoutError);
	}
	
	/**
	 * Every extra is flattened to a string with toString, and null becomes an empty string; e.g.
	 * an int extra 5 arrives as "5".
	 */
	private Vector<JSIntentExtra> getListOfJSIntentExtra(Intent intent){
		Vector<JSIntentExtra> list = new Vector<JSIntentExtra>();
		Bundle bundle = intent.getExtras();
		if (bundle!=null){
	        Set<String> keys = bundle.keySet();
	        for (String key : keys) {
	        	Object value = bundle.get(key);
	        	String stringValue = value!=null ? value.toString() : "";
	            list.add(new JSIntentExtra(key, stringValue));
	        }			
		}
		return list;
	}

	/**
	 * Extras come as a JSON array of JSIntentExtra objects; a null, empty or malformed string is
	 * logged and the broadcast is still sent without extras. Returns true once sendBroadcast was
	 * called without throwing.
	 */
	private boolean sendBroadcastHelper(String action, String jsonListOfJSIntentExtra){
		boolean res = false;
		try {
			
			Intent intent = new Intent();
			intent.setAction(action);
			
			JSIntentExtra[] listOfExtra = null;
			try{
				if (!jsonListOfJSIntentExtra.isEmpty()){
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.setPrettyPrinting();
					Gson gson = gsonBuilder.create();
					listOfExtra = gson.fromJson(jsonListOfJSIntentExtra, JSIntentExtra[].class);
				}
			} catch (Exception e){
				Log.printException(this, e);
			}
			
			if (listOfExtra!=null){
				for (JSIntentExtra extra : listOfExtra){
					intent.putExtra(extra.getName(), extra.getValue());
				}
			}
			
			getApplicationContext().sendBroadcast(intent);
			res = true;
			
		}catch(Exception e){
			Log.printException(this, e);
		}
		return res;
	}
	
	//##############################################################################################
	
	@JavascriptInterface
	public int sendBroadcast(String intentAction, String jsonListOfJSIntentExtra){
		return sendBroadcast(intentAction, jsonListOfJSIntentExtra, "", 0, 0);		
	}
	
	@JavascriptInterface
	public int sendBroadcast(String intentAction, String jsonListOfJSIntentExtra, String filterAction, int timeout){
		// Waits for a reply with filterAction, using request id 0.
		return sendBroadcast(intentAction, jsonListOfJSIntentExtra, filterAction, 0, timeout);
	}

	@JavascriptInterface
	public int sendBroadcast(final String intentAction, final String jsonListOfJSIntentExtra, final String filterAction, final int requestId, final int timeout){
		
		// A call made while another request is pending returns RESULT_BUSY at once and sends
		// nothing.
		if(!ifFreeSetBusy()){
			return RESULT_BUSY;
		}
		
		// Waiting needs a positive timeout; e.g. filterAction "X" with timeout 0 releases the flag
		// and returns RESULT_TIMEOUT_ERROR.
		boolean waitingResponse = filterAction!=null && !filterAction.isEmpty();
		if (waitingResponse==true && timeout <= 0){
			setFree();
			return RESULT_TIMEOUT_ERROR;
		}

		int result = RESULT_ERROR;
		// Cancels a timeout thread left from an earlier request before a new one can start.
		interruptTimeoutThread();
		try {

			if (waitingResponse==true){
				
				// Whichever of reply or timeout sets this first wins; the other does nothing.
				final AtomicBoolean timeoutReached = new AtomicBoolean(false);

				// BroadcastReceiver + TimeOut
				final Handler handler = new Handler() {
					@Override
				    public void handleMessage(Message msg) {
						if (timeoutReached.getAndSet(true)) return; // la risposta è arrivata prima
						// Timeout path: stops listening, frees the module and reports the filter
						// action with no extras and isTimeoutError true.
						unregisterJsmBroadcastReceiver();
						setFree();
						onBroadcastResult(filterAction, new Vector<JSIntentExtra>(), requestId, true);				
					}
				};
				
				registerJsmBroadcastReceiver(filterAction, new JSMBroadcastReceiverListener() {
					@Override
					public void onReceive(Intent intent) {
						// Unregisters and stops the timer first so no second reply or timeout
						// event can follow; the busy flag is released in both branches.
						unregisterJsmBroadcastReceiver();
						interruptTimeoutThread();
						if (!timeoutReached.getAndSet(true)){
							Vector<JSIntentExtra> listOfExtra = getListOfJSIntentExtra(intent); 
							onBroadcastResult(filterAction, listOfExtra, requestId, false);
						}
						setFree();
					}
				});
				
				if (timeout > 0){
					startTimeout(timeout, handler);						
				}				
			}
			
			// RESULT_OK only means the broadcast was sent; the reply or timeout comes later as an
			// event.
			if (sendBroadcastHelper(intentAction, jsonListOfJSIntentExtra)){
				result = RESULT_OK;
			}
			
			// When waiting, the flag stays set until the reply path or the timeout path clears it.
			if (waitingResponse==false){
				setFree();        		
			}
			
		} catch(Exception e){
			// Undoes any registration and timer so a failed request does not leave the module
			// busy.
			unregisterJsmBroadcastReceiver();
			interruptTimeoutThread();
			setFree();
			printJsExceprion(this.getClass().getName(), "sendBroadcast(String intentAction, String jsonListOfJSIntentExtra, boolean waitingResponse, String filterAction, int timeoutMs)", e);
			Log.printException(this, e);
		}
		return result;
	}

	//##############################################################################################

	public final static String getName(){
		return "JSMIntent";
	}

}
