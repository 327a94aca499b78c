/*
 * Console lines arrive with a flag marking error lines; onScriptLoaded signals that the page has
 * finished loading.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

/**
 * Receives what the page of a ScriptWebView reports: its console lines and the end of its load.
 */
public interface ScriptWebViewListener {

	void onConsoleMessage(String message, boolean hasError);

	void onScriptLoaded();
}
