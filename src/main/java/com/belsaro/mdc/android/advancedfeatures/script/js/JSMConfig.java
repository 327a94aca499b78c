/*
 * Gives scripts two configuration hooks. setSyncType stores an int under the "synctype" app
 * parameter. getLoggedUser copies five fields of the current login into a JSUser and returns it as
 * pretty-printed JSON.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSUser;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;

public class JSMConfig extends AJSM implements AppParams.ParamsKeys {

	public JSMConfig(FrmMdcApp activity, JSMEventListener eventlistener) {
		super(activity, eventlistener);
	}

	@JavascriptInterface
	public void setSyncType(int value){
		AppParams.getInstance().setValue("synctype", value); 
	}

	@JavascriptInterface
	public String getLoggedUser(){
		// The user fields are read from AppLogin's user parameters at call time, so the JSON
		// reflects whoever is logged in at that moment.
		AppLogin.UserParams uparam = AppLogin.getInstance().getUserParams();
		String userId = uparam.getUser();
		String userIdgr = uparam.getUserId();
		String userName = uparam.getName();
		String userSurname = uparam.getSurname();
		String userEmail = uparam.getEmail();
		// The arguments are passed in the order user, user ID, name, surname and email, and that
		// order must match the JSUser constructor.
		JSUser user = new JSUser(userId, userIdgr, userName, userSurname, userEmail);
		return new GsonBuilder().setPrettyPrinting().create().toJson(user);
	}

	public static final String getName(){
		return "JSMConfig";
	}
}
