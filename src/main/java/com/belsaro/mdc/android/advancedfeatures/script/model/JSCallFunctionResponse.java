/*
 * Holds the code and data exactly as given; neither is checked or defaulted, so a null data stays
 * null.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

/**
 * The answer of a server function to a script: its code (-1 when not called) and data.
 */
public class JSCallFunctionResponse {

	public int responseCode;
	public String responseData;

	public JSCallFunctionResponse(int responseCode, String responseData) {
		this.responseCode = responseCode;
		this.responseData = responseData;
	}
}
