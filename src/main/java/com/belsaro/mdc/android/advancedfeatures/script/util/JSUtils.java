/*
 * Static helpers for the script bridge: one quotes a string as a JavaScript single-quoted literal,
 * and the rest show error dialogs for script failures. Both dialog paths close the waiting dialog
 * first, fall back to "APP" as the context name, and build an HTML message. A non-empty
 * msgJSForceMessageError resource replaces that built message.
 */
package com.belsaro.mdc.android.advancedfeatures.script.util;

import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.model.FrmModel;

public class JSUtils {


	/**
	 * A private constructor stops instances, because every member is static.
	 */
	private JSUtils() {
	}

	/**
	 * Escapes newline, backspace, carriage return, tab, form feed, backslash and single quote,
	 * copies every other char as is, and wraps the result in single quotes. For example, "a<TAB>b"
	 * becomes 'a\tb', six chars. A null input throws on toCharArray.
	 */
	public static String escapeJsonParameter(String json) {
		char[] chars = json.toCharArray();
		StringBuilder tobeprinted = new StringBuilder();
	    for (int i = 0; i < chars.length; i++) {
	        switch (chars[i]) {
	            case '\n':tobeprinted.append("\\n");break;
	            case '\b':tobeprinted.append("\\b");break;
	            case '\r':tobeprinted.append("\\r");break;
	            case '\t':tobeprinted.append("\\t");break;
	            case '\f':tobeprinted.append("\\f");break;
	            case '\\':tobeprinted.append("\\\\");break;
	            // The quote must be escaped because the result is wrapped in single quotes, where
	            // a bare quote would end the literal early. Double quotes are copied unchanged for
	            // the same reason.
	            case '\'':tobeprinted.append("\\'");break;
	            default:tobeprinted.append(chars[i]);
	        };
	    }	    
		return  "'" + tobeprinted.toString() + "'";
	}
	
	/**
	 * Passes a null script name, which the three-argument overload turns into "APP".
	 */
	public static void showJSErrorDialog(FrmModel frmModel, String errorMsg) {
		showJSErrorDialog(frmModel, null, errorMsg);
	}
	
	
	public static void showJSErrorDialog(FrmModel frmModel, String scriptName, String errorMsg) {
		// Any waiting dialog is closed before the error dialog is shown.
		ProgressDialog.dismissWaitingDialog();
		if (scriptName == null || scriptName.isEmpty())
			scriptName = "APP";
		// For example, scriptName "onLoad" and errorMsg "x is undefined" give "<b>JAVASCRIPT
		// ERROR</b> (context: <b>onLoad</b>)<br/><br/>x is undefined". errorMsg is inserted into
		// the markup as is.
		String msg  = "<b>JAVASCRIPT ERROR</b> (context: <b>" + scriptName + "</b>)<br/><br/>" + errorMsg;
		String msgJSForceMessage = frmModel.getResources().getString(R.string.msgJSForceMessageError);
		// The built message is used only when the forced-message resource is empty. The OK label
		// comes from the appupdater resources.
		frmModel.showDialog((!msgJSForceMessage.isEmpty() ? msgJSForceMessage : msg), frmModel.getString(com.belsaro.appupdater.R.string.ok));
	}

	public static void showJSDownloadResourcesErrorDialog(FrmModel frmModel) {
		showJSDownloadResourcesErrorDialog(frmModel, null);
	}

	
	public static void showJSDownloadResourcesErrorDialog(FrmModel frmModel, String scriptName) {
		ProgressDialog.dismissWaitingDialog();
		if (scriptName == null || scriptName.isEmpty())
			scriptName = "APP";
		// Same layout as the script error dialog, but the body is the msgJSDownloadResourcesError
		// resource rather than a caller-supplied message.
		String msg  = "<b>JAVASCRIPT ERROR</b> (context: <b>" + scriptName + "</b>)<br/><br/>" + frmModel.getString(R.string.msgJSDownloadResourcesError);
		String msgJSForceMessage = frmModel.getResources().getString(R.string.msgJSForceMessageError);
		frmModel.showDialog((!msgJSForceMessage.isEmpty() ? msgJSForceMessage : msg), frmModel.getString(com.belsaro.appupdater.R.string.ok));
	}
	
}
