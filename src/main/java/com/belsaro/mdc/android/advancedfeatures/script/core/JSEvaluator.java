/*
 * Runs JavaScript functions inside a WebView one at a time and hands each integer result, or
 * console error, to the callback of the call that produced it. callFunction queues a request and
 * sends it only when nothing else is pending. The sent script reports back through the injected
 * "Result" object, whose handlers pop the finished request and send the next queued one. The
 * queue, the current callback inside FunctionResult and the last-function and timestamp fields are
 * shared between the calling path and those handlers. ScriptWebView runs a call only after the
 * page has finished loading, which is signalled through onPageLoaded.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belsaro.mdc.android.log.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Classe che gestisce l'interazione con il javascript
 * Carica la pagina html di servizio che permette la chiamata diretta alle funzioni
 * e le tratta a coda per discriminare le richieste e le colleghe alle corrette callback
 *
 */
public class JSEvaluator implements ScriptWebViewListener {

	/**
	 * The head of the queue is the call currently running in the page; the others wait in arrival
	 * order.
	 */
	private final ConcurrentLinkedQueue<FunctionData> _que = new ConcurrentLinkedQueue<FunctionData>();
	private ScriptWebView mScriptWebView;
	private JSEvaluatorListener mListener;
	private Context mContext;
	/**
	 * A single instance serves every call; its callback is swapped each time a queued call is
	 * sent.
	 */
	private FunctionResult mFunctionResult;
	private static final String UNDEFINED = "UNDEFINED";
	/**
	 * The name and the start time below are read only by log lines, to report which function
	 * answered and how many milliseconds it took.
	 */
	private String mLastFunction;
	private long mTs;
	
	
	
	
	/**
	 * Builds a hidden, internally created WebView with the cache disabled.
	 */
	public JSEvaluator(Context context, JSEvaluatorListener listener) {
		this(context, null, false, listener);
	}
	
	/**
	 * 
	 * @param context
	 * @param webView
	 * @param cacheEnable
	 * @param listener
	 */
	public JSEvaluator(Context context, WebView webView, boolean cacheEnable, JSEvaluatorListener listener) {
		super();
		mLastFunction = UNDEFINED;
		mContext = context;
		mListener = listener;
		// With a null view, the single-argument ScriptWebView constructor is used, which passes
		// false for caching, so cacheEnable has no effect.
		if (webView == null)
			mScriptWebView = new ScriptWebView(mContext);
		else
			mScriptWebView = new ScriptWebView(mContext, webView, cacheEnable);
		
		mScriptWebView.setScriptWebViewListener(this);
		mFunctionResult = new FunctionResult();
		// Registered in the constructor, so the object is present for the pages loaded afterwards,
		// which is when injected interfaces become visible to scripts.
		addJavascriptInterface(mFunctionResult, "Result");
	}

	/**
	 * 
	 * @param file
	 */
	public void loadFile(File file) {
		mScriptWebView.loadFile(file);
	}

	
    /**
     * 
     * @param url
     * @param additionalHttpHeaders
     */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		mScriptWebView.loadUrl(url, additionalHttpHeaders);
	}

	/**
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		mScriptWebView.loadUrl(url);
	}
	
	/**
	 * 
	 * @param baseUrl
	 * @param data
	 * @param mimeType
	 * @param encoding
	 * @param historyUrl
	 */
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl){
		mScriptWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		
	}
	
	
	/**
	 * 
	 * @param data
	 * @param mimeType
	 * @param encoding
	 */
	public void loadData(String data, String mimeType, String encoding){
		mScriptWebView.loadData(data, mimeType, encoding);
	}
	
	
	/**
	 * Aggiungo un riferimento ad un oggetto java per consentirne la gestione lato javascript
	 * es. addJavascriptInterface(new JsFunctions(), "jsfunctions");
	 * @param object
	 * @param name
	 */
	public void addJavascriptInterface(Object object, String name){
		mScriptWebView.addJavascriptInterface(object, name);
	}
	
	/**
	 * 
	 * @param function
	 * @param callBack
	 */
	public String callFunction(String function, JSReturnCallBack callBack) {
		// An empty argument array produces a call like "name()".
		return callFunction(function, callBack, new String[] {});
	}


	/**
	 * 
	 * @param function
	 * @param callBack
	 * @param args
	 */
	public synchronized String callFunction(String function, JSReturnCallBack callBack, String... args) {
		
		// The queue holds its own FunctionData built from the same values; the result handlers
		// later send the next call from those queued objects.
		FunctionData functionData = new FunctionData(function, callBack, args);
		// Aggiungo la chiamata alla coda
		_que.add(new FunctionData(function, callBack, args));

    	
    	// Lancio la chiamata solo se è l'unica in coda (senza altre funzioni attive)
    	if(_que.size() == 1){
    		// A size of 1 right after the add means no call was pending, so this one starts now.
    		// Otherwise the handler of the running call starts it when that call finishes.
    		callFunction(functionData);
    	}
	
    	// Returns the function name as given, not its result; the result arrives later through the
    	// callback.
    	return function;
    }
	
	/**
	 * 
	 * @param functionData
	 * @return
	 */
	private String callFunction(FunctionData functionData) { 
		
		String function = functionData.getFunction();
		JSReturnCallBack callBack = functionData.getCallBack();
		String[] args = functionData.getArgs();
		
		Log.println("JSEvaluator.callFunction function: " + function + " callback: " + callBack);
		mLastFunction = function;
		mTs = System.currentTimeMillis();
		
    	// Arguments are pasted in verbatim, so a string argument must already carry its own
    	// JavaScript quotes.
    	String functionCall = function + "(";
		if(args != null) {
			for (int i = 0; i < args.length; i++) {
				if(i == 0)
					functionCall += args[i];
				else
					functionCall += "," + args[i];
			}
		}
		// Example: function "sum" with args {"1","2"} gives "sum(1,2)", and the line below wraps
		// it as "javascript:Result.setIntResult(sum(1,2));".
		functionCall += ")";
		
		
		// Set before the script is sent, so the handlers deliver the result to this call's
		// callback.
		mFunctionResult.setCallback(callBack);

    	// Preparazione per l'esecuzione di un metodo javascript
    	// non voglio ricevere direttamente il return del js
    	// ottengo il risultato dalla classe injectata con tipo specifico
    	String jscript = String.format("javascript:Result.setIntResult(%s);", functionCall);

    	// Utilizzo il metodo standard della scriptview
    	return mScriptWebView.callJavascriptFuncion(jscript);
	}

	/**
	 * Implementazione listener dal ScriptWebView
	 */
	@Override
	public void onConsoleMessage(String message, boolean hasError) {
		// Solo gli errori, mentre una chiamata è in corso
		if (hasError && !_que.isEmpty()) {
			// Only errors count, and only while a call is queued; an error then ends the call at
			// the head of the queue, just as a result would.
			mFunctionResult.setErrorResult(message);
		}
	}

	/**
	 * Implementazione listener dal ScriptWebView
	 */
	@Override
	public void onScriptLoaded() {
		Log.println("JSEvaluator.onScriptLoaded");

		if (mListener != null) { 
			// Fires after ScriptWebView has marked itself ready, so calls made from this callback
			// are actually sent.
			mListener.onPageLoaded();
		}
	}

	/**
	 * Classe di transito che riceve il risultato dal javascript
	 */
	private class FunctionResult {
		/**
		 * The callback of the call now running; a null callback is allowed and is simply skipped
		 * by the handlers.
		 */
		private JSReturnCallBack mCallback;


		public FunctionResult() {   }

		public void setCallback(JSReturnCallBack callBack) {
			mCallback = callBack;
		}

		public void setErrorResult(String message) {
			Log.println("JSEvaluator.setErrorResult function: " + mLastFunction + " message: " + message);
			// Posting through a Handler moves delivery onto the looper of the thread that created
			// it, so the callback and the next call run there rather than on the caller's thread.
			Message e = mHandlerOnError.obtainMessage();
			e.obj = message;
			mHandlerOnError.sendMessage(e);
		}


		@JavascriptInterface
		public void setIntResult(int valore) {
			Log.println("JSEvaluator.setIntResult function: " + mLastFunction + " result: " + valore);
			Message m = mHandlerOnReturn.obtainMessage();
			m.arg1 = valore;
			mHandlerOnReturn.sendMessage(m);
		}

		/**
		 * The no-argument Handler binds to the looper of the thread that constructs JSEvaluator,
		 * which must therefore have one.
		 */
		private Handler mHandlerOnReturn = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				Log.println("JSEvaluator.FunctionResult.handleMessage.onReturn function: " + mLastFunction + " timespent: " + (System.currentTimeMillis() - mTs));

				/** Code message */
                int code = msg.arg1;

                if(mCallback != null){
					mCallback.onReturn(code, true);
				}
                
				// Tolgo la chiamata dalla coda
				_que.poll();
	
			    // Controllo se ho altre chiamate da effettuare
				FunctionData nextFunctionData = _que.peek();
	            // The poll comes after the callback, so a call queued from inside the callback
	            // lands behind the running one and is not started. It is then found by this peek
	            // and started here.
	            if(nextFunctionData != null){
	            	callFunction(nextFunctionData);
	            }
			}
		};
		
		private Handler mHandlerOnError = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				Log.println("JSEvaluator.FunctionResult.handleMessage.onError function: " + mLastFunction + " timespent: " + (System.currentTimeMillis() - mTs));

				String errorMsg = (String)msg.obj;
                // Mirrors the return path: the callback gets the message, then the queue advances
                // to the next call.
                if(mCallback != null){
					mCallback.onError(errorMsg);
				}
                
				// Tolgo la chiamata dalla coda
				_que.poll();
	
			    // Controllo se ho altre chiamate da effettuare
				FunctionData nextFunctionData = _que.peek();
	            if(nextFunctionData != null){
	            	callFunction(nextFunctionData);
	            }
			}
		};
	}

	/**
	 * Classe per la raccolta dei dati di una chiamata
	 */
	private class FunctionData {

		private String function;
		private JSReturnCallBack callBack;
		private String[] args;

		/**
		 * Holds one queued call: the function name, its callback and the raw argument strings.
		 */
		public FunctionData(String function, JSReturnCallBack callBack, String[] args) {
			this.function = function;
			this.callBack = callBack;
			this.args = args;
		}

		public String getFunction() { return function; }

		public JSReturnCallBack getCallBack() { return callBack; }

		public String[] getArgs() { return args; }
	}
}
