/*
 * Both fields start as empty strings, which Gson keeps when the script's JSON omits them.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

/**
 * The value that a script gives to a form, as JSON: the value and its time.
 */
public class JSFormValue {

	public String value = "";
	public String dttime = "";
}
