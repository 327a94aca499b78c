/*
 * Gives the JavaScript of a web view a set of device actions and helpers through methods marked
 * @JavascriptInterface. These actions include dialing, maps and navigation, opening web pages and
 * documents, broadcasts, tones, HTTP calls, server functions, sync events, Bluetooth printing and
 * saving files. Most bridge methods pass their work to a private launcher, a manager or a
 * singleton such as App, AppSync, AppParams or AppDb. They catch every exception, so the script
 * sees no throw and the failure goes to printJsExceprion and the log. Data comes back to
 * JavaScript as JSON built with Gson, or as a plain string or boolean. The only per-instance state
 * is the BeepManager made in the constructor, plus the FrmMdcApp held by the superclass.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.http.HttpURLConnectionHelper;
import com.belsaro.android.lib.util.Base64Utils;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrint;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrintListener;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventID;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSBroadcastSpecs;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSCallFunctionResponse;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSHttpRequestResponse;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.dao.DAOTabGen;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialogListener;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.helper.MainThreadUtil;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.sound.BeepManager;
import com.belsaro.mdc.android.sync.SyncProcessCallFunctionListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Also implements AppParams.ParamsKeys, so its constants are available here unqualified; the
 * parameter lookups below still pass literal key strings.
 */
public class JSMUtil extends AJSM implements  AppParams.ParamsKeys {

	/**
	 * Created once per bridge and reused by vibrate and playTone, so every tone and vibration goes
	 * through the same manager.
	 */
	private BeepManager mBeepManager = null;

	public JSMUtil(FrmMdcApp frmMdcApp, JSMEventListener eventListener) {
		super(frmMdcApp, eventListener);
		// Built after super() so that getFrmMdcApp() already returns the form passed in.
		mBeepManager = new BeepManager(getFrmMdcApp());
	}


	private void launchExternalMaps(String geo) {
		Uri gmmIntentUri = Uri.parse(geo);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW,gmmIntentUri);
		// Limiting the intent to the Maps package means resolveActivity returns null when Maps is
		// missing, so the call then does nothing and opens no other app.
		mapIntent.setPackage("com.google.android.apps.maps");
		mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starting only after resolveActivity succeeds avoids the exception startActivity would
		// throw when no activity matches.
		if (mapIntent.resolveActivity(getFrmMdcApp().getPackageManager()) != null) {
			getFrmMdcApp().startActivity(mapIntent);
		}
	}


	private void launchExternalWeb(String url) {
		Uri webpageUri = Uri.parse(url);
		Intent externalWeb = new Intent(Intent.ACTION_VIEW,webpageUri);
		externalWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (externalWeb.resolveActivity(getFrmMdcApp().getPackageManager()) != null) {
			getFrmMdcApp().startActivity(externalWeb);
		}
	}

	private void launchExternalCall(String phone) {
		// There is no resolveActivity check here, so a missing dialer throws; makeCall catches and
		// logs that exception.
		Intent externalCall = new Intent(Intent.ACTION_DIAL,Uri.parse(phone));
		externalCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getFrmMdcApp().startActivity(externalCall);
	}

	private void showChooser(File file) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String title  = getResources().getString(R.string.openWithMenu);
			// The extension is lowercased before the lookup, so for example "REPORT.PDF" and
			// "report.pdf" both look up "pdf".
			String ext = FileNameUtils.getExtension(file.getAbsolutePath()).toLowerCase();
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			Uri uri = FileProvider.getUriForFile(getFrmMdcApp(), "com.belsaro.mdc.android.gui.openkomm.provider", file);
			intent.setDataAndType(uri, mimetype);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent openInChooser = Intent.createChooser(intent, title);
			// The check uses the base intent, so the chooser opens only if at least one app can
			// view this MIME type.
			if (intent.resolveActivity(getFrmMdcApp().getPackageManager()) != null) {
				getFrmMdcApp().startActivity(openInChooser);
			}
		}
		catch (Exception e)  {
			Log.printException(this, e);
			try {
				getFrmMdcApp().showToast(getResources().getString(R.string.msgChooserAppNotFound));
			}
			catch (Exception e2) {}
		}
	}



	/**
	 * Downloads remote documents through FileDownloadDialog before opening them, and opens local
	 * paths at once; both routes end in showChooser.
	 */
	private void showFileWithExternalViewer(String docUrl) {

		// scarica e apre il file
		FileDownloadDialog fileDownloadDialog = new FileDownloadDialog(getFrmMdcApp(), docUrl, false);

		// Gestore degli eventi...
		FileDownloadDialogListener myListener = new FileDownloadDialogListener() {

			@Override
			public void onFileDownloadError(String filename, File file) {
				// When the download fails but an earlier copy is on disk, that copy is opened with
				// a warning that a newer version could not be checked; only when no copy exists is
				// an error dialog shown.
				if (file.exists()) {
					// Apre il file gia in cash
					getFrmMdcApp().showToast(getResources().getString(R.string.msgUnableVerifyMoreRecentDoc));
					showChooser(file);

				}
				else {
					// Mostra un messaggio di errore
					getFrmMdcApp().showDialog(getResources().getString(R.string.msgUnableDownloadDoc), getResources().getString(com.belsaro.appupdater.R.string.ok));
				}
			}


			@Override
			public void onFileDownloadCreateFolderError(File file) {
				Log.println("Downlaod onFileDownloadCreateFolderError");
			}


			@Override
			public void onFileDownloadCompleted(File file) {
				// Apre il file
				showChooser(file);
			}


			@Override
			public boolean onFileDownloadAlreadyExist(File file) {
				return false;
			}

		};

		fileDownloadDialog.setFileDownloadDialogListener(myListener);
		// Scarica solo gli url http, i file locali vengono aperti direttamente
		if (docUrl.startsWith("http")) {
			fileDownloadDialog.startDownload(false);
		}
		else {
			showChooser(new File(docUrl));
		}

	}


	@JavascriptInterface
	public void makeCall(String phone) {
		try {
			// The number is prefixed with "tel:" and opened with ACTION_DIAL, so the dialer shows
			// the number and the call is not placed.
			launchExternalCall("tel:"+phone);
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "makeCall(String phoneNumber)", e);
			Log.printException(this, e);
		}
	}


	@JavascriptInterface
	public void showMap(String gpsAddress) {
		try {
			// Spaces become '+' in the query; for example "Via Roma 1" gives
			// "geo:0,0?q=Via+Roma+1".
			launchExternalMaps("geo:0,0?q="+gpsAddress.replace(" ", "+"));
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "showMap(String address)", e);
			Log.printException(this, e);
		}
	}


	@JavascriptInterface
	public void showMap(double latitude, double longitude) {
		try {
			// The doubles are concatenated with their default string form; for example 45.5 and
			// 9.2 give "geo:45.5,9.2".
			launchExternalMaps("geo:"+latitude+","+longitude);
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "showMap(double lat, double lng)", e);
			Log.printException(this, e);
		}
	}


	@JavascriptInterface
	public void showMdcMessenger(String roomName) {
		try {
			GuiUtils.openMdcMessenger(getFrmMdcApp(), roomName);
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "showMdcMessenger(String roomName)", e);
			Log.printException(this, e);
		}
	}


	@JavascriptInterface
	public void showMdcApp(String appName) {
		try {
			// Same as the three-argument overload with openStoreIfNotInstalled set to true and an
			// empty private store URL.
			GuiUtils.openMdcApp(getFrmMdcApp(), appName, true, "");
		}
		catch (Exception e)  {
			// The logged signature names the three-argument overload even though this is the
			// one-argument one.
			printJsExceprion(getClass().getName(), "showMdcApp(String appName, boolean openStoreIfNotInstalled, String privateStoreUrl)", e);
			Log.printException(this, e);
		}
	}


	@JavascriptInterface
	public void showMdcApp(String appName, boolean openStoreIfNotInstalled, String privateStoreUrl) {
		try {
			GuiUtils.openMdcApp(getFrmMdcApp(), appName, openStoreIfNotInstalled, privateStoreUrl);
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "showMdcApp(String appName, boolean openStoreIfNotInstalled, String privateStoreUrl)", e);
			Log.printException(this, e);
		}
	}


	@JavascriptInterface
	public void navigateTo(String gpsAddress) {
		try {
			// Same space-to-'+' rule as showMap(String), but it builds a turn-by-turn navigation
			// URI, for example "google.navigation:q=Via+Roma+1".
			launchExternalMaps("google.navigation:q="+gpsAddress.replace(" ", "+"));
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "navigateTo(String address)", e);
			Log.printException(this, e);
		}
	}

	@JavascriptInterface
	public void navigateTo(double latitude, double longitude) {
		try {
			launchExternalMaps("google.navigation:q="+latitude+","+longitude);
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "navigateTo(double lat, double lng)", e);
			Log.printException(this, e);
		}
	}


	@JavascriptInterface
	public void openWebUrl(String url) {
		try {
			launchExternalWeb(url);
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "openWebUrl(String webUrl)", e);
			Log.printException(this, e);
		}
	}


	@JavascriptInterface
	public void openDocument(String docUrl) {
		try {
			showFileWithExternalViewer(docUrl);
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "openDocument(String documentUrl)", e);
			Log.printException(this, e);
		}

	}



	@JavascriptInterface
	public void sendBroadcast(String jsBroadcastSpecs) {
		try {
    		// The JSON is turned into JSBroadcastSpecs, which supplies the action name, an extras
    		// table and a list of flags.
    		JSBroadcastSpecs br = new Gson().fromJson(jsBroadcastSpecs, JSBroadcastSpecs.class);
			// Setta l'intent
			Intent intent = new  Intent(br.getIntentName());
			// Setta gli extra dell'intent
			Hashtable<String, Object> extras = br.getIntentExtras();
			Iterator<String> keys = extras.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				Object val = extras.get(key);
				// Only String, Integer, Boolean and Double extras are copied; values of any other
				// type are skipped with no error. Under Gson's default handling a JSON number
				// stored as Object arrives as a Double, so a value like 5 is sent as the double
				// 5.0.
				if (val instanceof String) {
					intent.putExtra(key, ((String)val));
				}
				else if (val instanceof Integer) {
					intent.putExtra(key, ((Integer)val).intValue());
				}
				else if (val instanceof Boolean) {
					intent.putExtra(key, ((Boolean)val).booleanValue());
				}
				else if (val instanceof Double) {
					intent.putExtra(key, ((Double)val).doubleValue());
				}
			}
			// Set Flags
			Vector<Integer> flags = br.getIntentFlags();
			// Each flag is unboxed and OR-ed onto the intent, so duplicate flags have no further
			// effect.
			for (int flag : flags) {
				intent.addFlags(flag);
			}
		    // Spedisce il broadcast
		    getApplicationContext().sendBroadcast(intent);
		}
		catch (Exception e)  {
			printJsExceprion(getClass().getName(), "sendBroadcast(String jsonBroadcastSpecs)", e);
			Log.printException(this, e);
		}
	}

	
	@JavascriptInterface
	public void vibrate(int duration) {
		// The duration goes to BeepManager unchanged and this method has no try block, so any
		// exception goes back to the bridge.
		mBeepManager.vibrate(duration);
	}
	
	
	@JavascriptInterface
	public void playTone(int toneId) {
		try {
			// ERROR is the default, so every id except 1 and 2 plays the error tone; for example
			// toneId 7 plays ERROR, the same as 3.
			BeepManager.BeepType toneType = BeepManager.BeepType.ERROR;
			switch (toneId) {
				case 1: toneType = BeepManager.BeepType.OK; break;
				case 2: toneType = BeepManager.BeepType.NOTIFICATION; break;
				case 3: toneType = BeepManager.BeepType.ERROR; break;
			}
			mBeepManager.beep(toneType);
		}
		catch (Exception e) {}
	}


	@JavascriptInterface
	public String httpRequest(String httpUrl, String httpText, String netUsername, String netPassword, String contentType, int timeout) {
		
		StringBuffer sb = new StringBuffer();
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		int responseCode = -1;
		
		// The text is trimmed first, so a body of only whitespace counts as empty and nothing is
		// written to the output stream.
		httpText = StringUtils.trim(httpText);

		if (App.getInstance().isNetworkAvailable()) {
			// Prima apro la connessione cosi verifico se ce' una connesione
			try {
				// The same timeout value is passed for both timeout arguments of the helper.
				conn = HttpURLConnectionHelper.getHttpURLConnection(httpUrl, netUsername, netPassword, timeout, timeout);
				if (contentType.length() > 0) {
					conn.setRequestProperty("Content-Type", contentType);
				}
			}
			catch (Exception e)  {
				printJsExceprion(getClass().getName(), "httpRequest(String url, String params, String user, String password, String contentType, int timeout)", e);
				Log.printException(this, e);
				// Connessione non utilizzabile: non si procede con la richiesta
				conn = null;
			}
			// Se ce' connessione spedisco la richiesta
			if (conn != null) {
				try {
					// Se c'e' spedisco anche il testo
					if (httpText.length() > 0) {
						os = new BufferedOutputStream(conn.getOutputStream());
						os.write(httpText.getBytes());
						os.flush();
					}
					// The response code is read before the body, so a failing getInputStream on an
					// error status still leaves the real code in the result, together with
					// whatever text was read before the failure.
					responseCode = conn.getResponseCode();
					is = conn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					char[] buffer = new char[4096];
					int read;
					// Reads in 4096-character chunks and appends each chunk until end of stream.
					while ((read = br.read(buffer)) != -1) {
						sb.append(buffer, 0, read);
					}
				}
				catch (Exception e) { 
					printJsExceprion(getClass().getName(), "httpRequest(String url, String params, String user, String password, String contentType, int timeout)", e);
					Log.println("JSMUtil.httpRequest readException: "+e.getMessage());
				}
				// The streams are closed outside the try so they are released whether reading
				// succeeded or not; any close errors are ignored.
				if (is != null) 
					try { is.close();} catch (Exception ex) {}
				if (os != null) 
					try { os.close();} catch (Exception ex) {}
			}
			if (conn != null) {
				try { conn.disconnect(); } catch (Exception ex) {}
			}
		}
		JSHttpRequestResponse jResp = new JSHttpRequestResponse(responseCode, sb.toString()); 
	    Gson gson= new GsonBuilder().setPrettyPrinting().create();    
  	  	return gson.toJson(jResp);
	}
	
	
	@JavascriptInterface
	public String callFunction(String functionName, String optionalParams) {
		// The result object is final so the anonymous listener can set its fields. The JSON is
		// built from whatever values it holds when AppSync.callFunction returns, so it stays at -1
		// and empty unless the listener has run by then.
		final JSCallFunctionResponse jsCallFunctionResponse = new JSCallFunctionResponse(-1, "");
		if (App.getInstance().isNetworkAvailable()) {
			try {
				AppSync.getInstance().callFunction(getFrmMdcApp(), functionName, optionalParams, new SyncProcessCallFunctionListener () {
					@Override
					public void onSyncProcessStartSync() {
					}
					@Override
					public void onSyncProcessEndCallFunction(int responseCode, String responseData) {
						jsCallFunctionResponse.responseCode = responseCode;
						jsCallFunctionResponse.responseData = responseData;
					}
					@Override
					public void onSyncProcessShowMessage(String message) {
					}
				});
			}
			catch (Exception e)  {
				printJsExceprion(getClass().getName(), "callFunction(String functionName, String functionArgs)", e);
				Log.printException(this, e);
			}
		}
	    Gson gson= new GsonBuilder().setPrettyPrinting().create();    
		return gson.toJson(jsCallFunctionResponse);
	}
	
	
	@JavascriptInterface
	public void startSync() {
		// Raises the start-sync event with no payload; the work is done by whoever receives JSM
		// events.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUTIL_START_SYNC, null);
	}
	
	
	@JavascriptInterface
	public void fireHtmlPanelEvent(String jsonPanelDataSubset) {
		// Passes the script's JSON string through untouched as the event's extra argument.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUTIL_FIRE_HTML_PANEL_EVENT, null, jsonPanelDataSubset);
	}
		
	
	/**
	 * Static, so the name can be read without creating a bridge instance.
	 */
	public static final String getName() {
		return "JSMUtil";
	}


	@JavascriptInterface
	public String getLastSyncDate() {
		String returnValue;
		String lastSyncDateDone = AppParams.getInstance().getStringValue("lastsyncdatedone");
		if (lastSyncDateDone == null || lastSyncDateDone.isEmpty()) {
			// A missing or empty stored value is replaced by a string of fourteen zeros, so
			// scripts always receive a non-empty string.
			returnValue = "00000000000000";
		}
		else {
			returnValue = lastSyncDateDone;
		}
		return returnValue;
	}


	@JavascriptInterface
	public boolean printBtTabgenDetail(String tabName, String elementID) {
		boolean printed = true;
		try {
			DAOTabGen daoTabGen = AppDb.getInstance().getDAOFactory().getDAOTabGen();
			TabGenDef tabGenDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tabName);
			TabGen tabGen = daoTabGen.getRecord(tabName, elementID);
			Vector<String> colonne = new Vector<String>();
			Vector<String> valori = new Vector<String>();
			// Fields 1 to 20 are scanned, and only fields whose definition has a non-empty
			// description are printed. For example, if only fields 1 and 3 are described, the
			// columns hold those two descriptions and the values hold fields 1 and 3, kept in
			// matching order.
			for (int i=1; i<=20; i++) {
				String desc = StringUtils.trim(tabGenDef.getDescIdxField(i));
				if (!desc.isEmpty()) {
					colonne.add(desc);
					valori.add(StringUtils.trim(tabGen.getVal(i)));
				}
			}
			Vector<TabGen> img = new Vector<TabGen>();
			// The single record is also passed in a list of its own, as the image argument of
			// BtPrint.
			img.add(tabGen);
			// Avvisa l'utente dello start print
			getFrmMdcApp().showToast(getResources().getString(R.string.msgBTStartPrint));
			// The printer type and id come from the app parameters; the title and subtitle come
			// from the table definition.
			BtPrint btPrint = new BtPrint(AppParams.getInstance().getIntValue("printertype"), AppParams.getInstance().getStringValue("printerid"),  tabGenDef.getPrintTitle(), tabGenDef.getPrintSubTitle(), colonne, valori, img, 1);
			btPrint.setBtPrintListener(new BtPrintListener() {
				private void showBtMessage(final String message) {
					// Listener callbacks can arrive off the UI thread, so the dialog is posted to
					// the main thread.
					MainThreadUtil.runOnMainThread(new Runnable() {					
						public void run() {
							getFrmMdcApp().showDialog(message, getResources().getString(com.belsaro.appupdater.R.string.ok));
						}
					});
				}
				@Override
				public void onStartBtPrint() {
				}
				@Override
				public void onEndBtPrint(boolean printed) {
				}
				@Override
				public void onErrorBtUnsupported() {
					showBtMessage(getResources().getString(R.string.msgBTUnsupported));
				}
				@Override
				public void onErrorBtIsOff() {
					showBtMessage(getResources().getString(R.string.msgBTOff));
				}
				@Override
				public void onErrorBtPrinterNotFound(String printerName) {
					String errMsg = getResources().getString(R.string.msgBTPrinterNotFound);
					// The printer name replaces the "%s" placeholder in the localized message.
					errMsg = StringUtils.replace(errMsg, "%s", printerName);
					showBtMessage(errMsg);
				}
			});
			btPrint.startPrint();			
		}
		catch (Exception e) {
			printJsExceprion(getClass().getName(), "printBtTabgenDetail(String tabname, String key)", e);
			Log.printException(this, e);
			printed = false;
		}
		return printed;
	}



	@JavascriptInterface
	public String getLocalIpV4Address() {
		try {
			// Iterate through all available network interfaces
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					// The first IPv4 address that is not a loopback is the local one
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		}
		catch (Exception e1) { }

		return "";
	}

	@JavascriptInterface
	public String saveFile(String filename, String content) {
		String downloadedFilePAth = "";
		FileOutputStream fos = null;
		try {
			File downloadFile = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/" + filename);
			// Rejects names that resolve outside the folder, such as "../x"; the exception skips
			// the write and leaves the result empty.
			if (!isInsideFolder(new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME), downloadFile)) {
				throw new IOException("Invalid file name: " + filename);
			}
			// An existing file is deleted and written again, so saving under the same name
			// replaces the earlier content.
			if (downloadFile.exists()) downloadFile.delete();
			fos = new FileOutputStream(downloadFile);
			fos.write(Base64Utils.decode(content));
			fos.close();
			downloadedFilePAth = "/"+filename;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try { fos.close();}	catch (Exception ex) {}
		return downloadedFilePAth;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String basePath = folder.getCanonicalPath();
		// The separator is added so that a sibling folder whose name only starts with the base
		// name does not match; for example "/d/Download2/a" does not start with "/d/Download/".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// Canonical paths resolve "." and ".." segments, so for a folder "/d/Download" the name
		// "../a" becomes "/d/a" and fails the prefix test.
		return file.getCanonicalPath().startsWith(basePath);
	}
}
