/*
 * Wraps SyncClient operations (login, data sync, cm id registration, signup, user profile update
 * and remote function call) in pairs: a blocking form that runs on the caller's thread and an
 * async form that runs the same call on a new minimum-priority thread. Every method builds a fresh
 * SyncClient from the stored context and attaches only the listener its operation needs, so calls
 * share no client state. Results reach callers only through those listeners, and the async forms
 * return before the work has finished.
 */
package com.belsaro.mdc.android.sync;

import android.content.Context;

class Sync {

	/**
	 * Stored exactly as passed and reused for every SyncClient this object creates.
	 */
	private Context mContext = null;
	
	Sync(Context context){
		mContext = context;
	}
	
	/**
	 * The listener is attached before the thread starts, so it is in place when login begins on
	 * the background thread.
	 */
	void asyncLogin(final SyncClientLoginListener syncClientLoginListener){
		
		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientLoginListener(syncClientLoginListener);

		Thread t = new Thread(){
			public void run(){
				sc.login();
			}
		};
		// Minimum priority lowers the scheduling weight of the background work; no reference to t
		// is kept, so the call cannot be joined or interrupted from here.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();		
	}
		
	/**
	 * Blocks the caller until sc.login() returns, with the listener set the same way as in the
	 * async form.
	 */
	void login(final SyncClientLoginListener syncClientLoginListener){
		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientLoginListener(syncClientLoginListener);
		sc.login();	
	}

	void asyncSyncData(final SyncClientSyncDataListener syncClientSyncDataListener){

		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientSyncDataListener(syncClientSyncDataListener);

		Thread t = new Thread(){
			public void run(){
				sc.syncData();
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();		

	}

	void syncData(final SyncClientSyncDataListener syncClientSyncDataListener){
		
		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientSyncDataListener(syncClientSyncDataListener);
		sc.syncData();	
		
	}
	
	void asyncRegisterCmId(final SyncClientCmRegisterListener syncClientCmRegisterListener){
		
		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientCmRegisterListener(syncClientCmRegisterListener);

		Thread t = new Thread(){
			public void run(){
				sc.registerCmId();
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();		

	}

	void registerCmId(final SyncClientCmRegisterListener syncClientCmRegisterListener){

		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientCmRegisterListener(syncClientCmRegisterListener);
		sc.registerCmId();	
		
	}
	
	void asyncSignup(final SyncClientSignupListener syncClientSignupListener){
		
		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientSignupListener(syncClientSignupListener);

		Thread t = new Thread(){
			public void run(){
				sc.signup();
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();		

	}

	void signup(final SyncClientSignupListener syncClientSignupListener){

		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientSignupListener(syncClientSignupListener);
		sc.signup();	
		
	}

	void asyncUpdateUserProfile(final SyncClientUpdateUserProfileListener syncClientUpdateUserProfileListener){
		
		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientUpdateUserProfileListener(syncClientUpdateUserProfileListener);

		Thread t = new Thread(){
			public void run(){
				sc.updateUserProfile();
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();		

	}
	
	void updateUserProfile(final SyncClientUpdateUserProfileListener syncClientUpdateUserProfileListener){

		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientUpdateUserProfileListener(syncClientUpdateUserProfileListener);
		sc.updateUserProfile();	
		
	}

	/**
	 * Name and JSON arguments are captured by the anonymous thread and passed to callFunction
	 * unchanged.
	 */
	void asyncCallFunction(final String functionName, final String jsonFunctionArgs , final SyncClientCallFunctionListener syncClientCallFunctionListener){
		
		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientFunctionListener(syncClientCallFunctionListener);

		Thread t = new Thread(){
			public void run(){
				sc.callFunction(functionName, jsonFunctionArgs);
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();		

	}

	void callFunction(final String functionName, final String jsonFunctionArgs , final SyncClientCallFunctionListener syncClientCallFunctionListener){
		
		final SyncClient sc = new SyncClient(mContext);
		sc.setSyncClientFunctionListener(syncClientCallFunctionListener);
		sc.callFunction(functionName, jsonFunctionArgs);	
		
	}

}
