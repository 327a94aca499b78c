/*
 * Gives script file copy and text file writing on the device, plus fixed platform facts and the
 * app version. File operations catch every exception, report it to script through printJsExceprion
 * and to the log, and return false, so script sees only a boolean for success.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.android.lib.util.FileUtils;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class JSMSystem extends AJSM {

	public JSMSystem(FrmMdcApp frmMdcApp, JSMEventListener jSMEventListener) {
		super(frmMdcApp, jSMEventListener);
	}

	@JavascriptInterface
	public boolean copyFile(String filePath, String destinationPath){
		boolean result;
		try {
			File sourceFile = new File(filePath);
			File destFile = new File(destinationPath);
			// The result is whatever FileUtils.copyfile reports.
			result = FileUtils.copyfile(sourceFile, destFile);
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "copyFile(String source, String dest)", e);
			Log.printException(this, e);
			result = false;
		}
		return result;
	}
	
	@JavascriptInterface
	public boolean writeTextFile(String filePath, String text){
		boolean success = false;
		BufferedWriter buffWrite = null;
		try{
			// FileWriter truncates an existing file and uses the platform default charset; the
			// finally block closes the writer when an exception left it open.
			buffWrite = new BufferedWriter(new FileWriter( filePath));
			buffWrite.write(text);
			buffWrite.close();
			success = true;
		} catch (Exception e) {
			printJsExceprion(this.getClass().getName(), "writeTextFile(String path, String content)", e);
			Log.printException(this, e);
		} finally {
			try{
				if (buffWrite!=null){
					buffWrite.close();
					buffWrite=null;
				}
			} catch (Exception e){
			}
		}
		return success;
	}

	@JavascriptInterface
	public int getApiLevel(){
		// A fixed value; the device's SDK level is not queried.
		return 8;
	}

	@JavascriptInterface
	public String getAppVersion(){
		return App.getInstance().getVersionStr();
	}

	@JavascriptInterface
	public String getPlatform(){
		// Constant platform tag returned to script.
		return "ANDROID";
	}
	
	//##############################################################################################

	public final static String getName(){
		return "JSMSystem";
	}
	
}
