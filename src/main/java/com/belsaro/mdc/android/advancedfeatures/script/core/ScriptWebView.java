/*
 * Wraps an Android WebView set up to run page scripts. It enables JavaScript and DOM storage,
 * picks the cache mode, and forwards console output to a listener and a log collector. It routes
 * tel:, mailto:, PDF and office-document links to the dialer, the mail sender, the in-app PDF form
 * or an external app. An AtomicBoolean ready flag is cleared by every load method and set half a
 * second after onPageFinished through a handler, which also notifies the listener.
 * callJavascriptFuncion runs scripts only while that flag is set. The class either builds its own
 * hidden view or drives one supplied by the caller.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.gui.FrmPdfView;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialogListener;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.log.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("SetJavaScriptEnabled")
class ScriptWebView {

	/**
	 * While this is true, logln writes only for internally created views, so views supplied by the
	 * caller produce no log lines.
	 */
	private static final boolean DEBUG_ONLY_CODE_WEBVIEW = true;
	private static final int CACHE_SIZE_MB = 50;

	private Context mContext;
	protected WebView mWebView;
	private ScriptWebViewListener mSwvListener;
	/**
	 * Cleared by every load method and set by the delayed page-finished handler;
	 * callJavascriptFuncion reads it to decide whether to run a script.
	 */
	private AtomicBoolean mReady = new AtomicBoolean(false);
	
	// true se il webview è creato internamente (solo codice)
	private boolean mISOnlyCodeWebView = false;
	
	/**
	 * Costruttore della classe che gestisce il webview per la corretta interpretazione degli script html e js.
	 * Se il webview passato è null ne crea uno interno.
	 * @param context
	 * @param wv
	 * @param cacheEnabled
	 */
	public ScriptWebView(Context context, WebView wv, boolean cacheEnabled) {
		
		mContext = context;
		mReady.set(false);
		if (wv == null) {
			// se non è stato passato un webView, ne crea uno che non viene disegnato
			mWebView = new WebView(context);
			// The internal view is never drawn; it exists only to execute scripts.
			mWebView.setWillNotDraw(true);
			// elimina cache
			mWebView.clearCache(true);
			// rimuove cronologia pagine	
			mWebView.clearHistory();
			
			mISOnlyCodeWebView = true;
			
		} else {
			mWebView = wv;
			
			mISOnlyCodeWebView = false;
		}
		
		
		// segnala il caricamento completato della pagina (invocato con ritardo da onPageFinished)
		final Handler pageFinished_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The flag is set before the listener is notified, so a function called from
				// onScriptLoaded is executed rather than skipped.
				mReady.set(true);
				if (mSwvListener != null)
					mSwvListener.onScriptLoaded();		
			}
		};
		
		
		final WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setDefaultTextEncodingName("utf-8"); 
		settings.setAllowFileAccess(true);              
		// File access stays on for loading local pages, but scripts in file: pages may not read
		// other files or cross-origin content.
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowContentAccess(true);
		settings.setDomStorageEnabled(true); 
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
	        // permette la riproduzione dei media senza gesto dell'utente
	        settings.setMediaPlaybackRequiresUserGesture(false);
	    } 
        
		if (cacheEnabled) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			// Connectivity is checked once at construction; a later change in the network does not
			// switch the cache mode.
			if (!App.getInstance().isNetworkAvailable()) {
				// senza rete forza l'uso della versione in cache
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		} else {
			// ignore cache
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}


		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
	
				logln("ScriptView.onConsoleMessage: " + cm.message());
				
				boolean isError = (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR); 
				
				String message = cm.message();
				if (isError) 
					message += "\n\t\tlineNumber: " + cm.lineNumber();
	
				AppDataCollectionScript.getInstance().addJsLogMessage((isError ? "CONSOLE ERROR: " : "CONSOLE LOG: ") + message);
	
				if (mSwvListener != null)
					mSwvListener.onConsoleMessage(message, isError);
				
				// Returning true marks the message as handled by this client.
				return true;
			}
			
			// Gestione della richiesta di location da parte del javascript: solo le pagine locali dell'app
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants geolocation only to origins that start with "file:" after trimming, and
				// passes false for remembering the choice, so every request is decided again.
				callback.invoke(origin, StringUtils.trim(origin).startsWith("file:"), false);
			}
			
			
		});
		
		
		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				logln("ScriptView.constructor.WebViewClient.onPageFinished: " + url);
				// Each finished load schedules its own message 500 ms later, so loads that finish
				// close together each set the flag and notify the listener.
				pageFinished_handler.sendEmptyMessageDelayed(0, 500);
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				logln("ScriptView.constructor.WebViewClient.shouldOverrideUrlLoading: " + url);
				
				try {

					// The lowercased copy is used only for matching, while the original url is
					// passed on. For example, "TEL:123" still goes to the dialer.
					String surl = StringUtils.trim(url).toLowerCase();

					// url to phone caller
					if (surl.startsWith("tel:") ) { 
						Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						context.startActivity(dialIntent);
						view.reload();
						return true;
					}

					// url to email sender
					if (surl.startsWith("mailto:") ) { 
						MailTo mt = MailTo.parse(url);

						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, new String[] {mt.getTo()});
						email.putExtra(Intent.EXTRA_TEXT, mt.getBody());
						email.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
						email.putExtra(Intent.EXTRA_CC, new String[] {mt.getCc()});
						email.setType("message/rfc822");							
						context.startActivity(email);
						view.reload();
						return true;
					}
					
					// PDF
					if (surl.endsWith(".pdf")) {
						downloadAndShowPdf(url);
						return true;
					}
					else if (surl.endsWith(".doc") || surl.endsWith(".docx") ||
							surl.endsWith(".xls") || surl.endsWith(".xlsx") ||
							surl.endsWith(".ppt") || surl.endsWith(".pptx")) {
					
						downloadAndShowOfficeDoc(url);
						return true;
					}
					
				} catch (Exception e) { 
					Log.printException(this, e);
					// On failure the link is consumed: returning true stops the WebView from
					// loading it.
					return true;
				}
				
				// Other links load in this same view through the WebView directly, so mReady is
				// not cleared here. The flag is set again only by the new page's delayed
				// page-finished message.
				view.loadUrl(url);
				return true;
			}


		});
	}
	
	/**
	 * Costruttore base, instanzia il WebView
	 * @param context
	 */
	public ScriptWebView(Context context) {
		this(context, null, false);
	}


	/**
	 * 
	 * @param swvListener
	 */
	public void setScriptWebViewListener(ScriptWebViewListener swvListener) {
		mSwvListener = swvListener;
	}

	public void loadFile(File file) {

		mReady.set(false);
		String url = "file://" + file.getAbsolutePath();
		mWebView.loadUrl(url);
	}

	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

		mReady.set(false);
		mWebView.loadUrl(url, additionalHttpHeaders);
	}

	public void loadUrl(String url) {

		mReady.set(false);
		mWebView.loadUrl(url);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl){
		mReady.set(false);
		mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void loadData(String data, String mimeType, String encoding){
		mReady.set(false);
		mWebView.loadData(data, mimeType, encoding);
	}

	/**
	 * Espone al javascript l'oggetto indicato con il nome specificato
	 * 
	 * @param object
	 * @param name
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name){
		mWebView.addJavascriptInterface(object, name);
	}

	/**
	 * 
	 * @param method
	 * @return 
	 */
	public synchronized String callJavascriptFuncion(String method) {

		// While not ready, the script is dropped and only logged, not kept for later; the same
		// string is returned either way.
		if (mReady.get()) {
			
			logln("ScriptView.callJavascriptFuncion: " + method);
			// Loading a "javascript:" url runs the script in the page currently shown.
			mWebView.loadUrl(method);
		} else
			logln("ScriptView.callJavascriptFuncion skip not ready: " + method);
		
		return method;
	}

	
	
	private void logln(String s){
		// Example: with the flag true, a caller-supplied view logs nothing and an internal one
		// logs everything.
		if(!DEBUG_ONLY_CODE_WEBVIEW || mISOnlyCodeWebView)
			Log.println(s);
	}

	/**
	 * Download del file pdf specificato dall'url e apertura del form di visualizzazione
	 */
	private void downloadAndShowPdf(String fileUrl) {
		
		boolean forceDownload = false ;
    	FileDownloadDialog downloadDialog = new FileDownloadDialog(mContext, fileUrl, forceDownload);
    	
    	// set listener
    	FileDownloadDialogListener downloadListener = new FileDownloadDialogListener() {

			@Override
			public void onFileDownloadCreateFolderError(File downloadFolder) {
				logln("Downlaod ScriptWebView.downloadAndShowPdf.onFileDownloadCreateFolderError");
			}

			@Override
			public boolean onFileDownloadAlreadyExist(File baseDirectory) {
				return false;
			}

			@Override
			public void onFileDownloadError(String message, File downloadedFile) {}

			@Override
			public void onFileDownloadCompleted(File pdfFile) {
				
				try {
					Bundle  bundle = new Bundle();
					bundle.putSerializable("pdffilepath", pdfFile.getAbsolutePath());
					// The context must be a FrmModel to open the PDF form; otherwise the cast
					// throws and the exception is only logged.
					FrmModel frmModel = (FrmModel) mContext;
					frmModel.showForm(FrmPdfView.class, 0, bundle, true, false);
					
				} catch (Exception e) {
					Log.printException(this, e);
				}				
			}
			
		};
		downloadDialog.setFileDownloadDialogListener(downloadListener);
		downloadDialog.startDownload(false);
	}


	/**
	 * Download del file doc,xls,ppt specificato dall'url e apertura con applicazione esterna
	 */
	private void downloadAndShowOfficeDoc(String fileUrl) {
		
		boolean forceDownload = false ;
    	final FileDownloadDialog downloadDialog = new FileDownloadDialog(mContext, fileUrl, forceDownload);
    	
    	// set listener
    	FileDownloadDialogListener downloadListener = new FileDownloadDialogListener() {

			@Override
			public void onFileDownloadCreateFolderError(File downloadFolder) {
				logln("Downlaod ScriptWebView.downloadAndShowOfficeDoc.onFileDownloadCreateFolderError");
			}

			@Override
			public boolean onFileDownloadAlreadyExist(File baseDirectory) {
				return false;
			}

			@Override
			public void onFileDownloadError(String message, File downloadedFile) {}

			@Override
			public void onFileDownloadCompleted(File officeDocFile) {
				
				try {
					// Tramite l'applicazione esterna
			        GuiUtils.openLocalContentWithExternalApp(mContext, officeDocFile, null); 
					
				} catch (Exception e) {
					Log.printException(this, e);
				}				
			}
			
		};
		downloadDialog.setFileDownloadDialogListener(downloadListener);
		downloadDialog.startDownload(false);
	}

	
	
	
}
