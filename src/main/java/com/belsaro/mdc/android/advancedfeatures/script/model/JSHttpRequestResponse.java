/*
 * Holds the status code and body exactly as given, with no checks, in public fields for the script
 * side.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

/**
 * The answer of an HTTP request to a script: its status code (-1 when not sent) and body.
 */
public class JSHttpRequestResponse {

	public int code;
	public String body;

	public JSHttpRequestResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}
}
