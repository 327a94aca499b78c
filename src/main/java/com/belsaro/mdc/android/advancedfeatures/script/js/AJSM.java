/*
 * Gives subclasses their form, a context that works without a form, an event hook and error
 * reports. Script errors are logged and, when a form is present, also shown in a dialog on its UI
 * thread. Deprecated calls are only logged.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.Context;
import android.content.res.Resources;

import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.util.JSUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;

/**
 * Base of the script modules: the form they act on, the listener of their events, and the
 * reports of script errors.
 */
public abstract class AJSM {

	private final FrmMdcApp mFrmMdcApp;
	private final JSMEventListener mEventListener;

	public AJSM(FrmMdcApp frmMdcApp, JSMEventListener eventListener) {
		mFrmMdcApp = frmMdcApp;
		mEventListener = eventListener;
	}

	public FrmMdcApp getFrmMdcApp() {
		return mFrmMdcApp;
	}

	public Context getApplicationContext() {
		// Without a form, the application object serves as the context, so modules also work with
		// a null form.
		return mFrmMdcApp != null ? mFrmMdcApp.getApplicationContext() : App.getInstance();
	}

	public Resources getResources() {
		return getApplicationContext().getResources();
	}

	protected void fireJSMEvent(int eventId, Object source, Object... args) {
		if (mEventListener != null) {
			mEventListener.onJSMEvent(eventId, source, args);
		}
	}

	/**
	 * runOnUiThread runs the dialog at once when called on the UI thread, or posts it there from
	 * any other thread; dialogs may only be shown on the UI thread.
	 */
	private void showError(final String className, final String message) {
		Log.println("JS error in " + className + ": " + message);
		if (mFrmMdcApp != null) {
			mFrmMdcApp.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSUtils.showJSErrorDialog(mFrmMdcApp, className, message);
				}
			});
		}
	}

	/**
	 * Logs the stack trace, then shows the method name, a colon and the exception's toString, e.g.
	 * "save: java.io.IOException: ...".
	 */
	protected void printJsExceprion(String className, String method, Exception e) {
		Log.printException(className, e);
		showError(className, method + ": " + e);
	}

	protected void printJsError(String className, String method, String error) {
		showError(className, method + ": " + error);
	}

	protected void printJsDeprecated(String className, String message) {
		Log.println("JS deprecated call in " + className + ": " + message);
	}
}
