package com.belsaro.mdc.android.advancedfeatures.script.model;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A broadcast that a script sends, as JSON: the intent's action, its extras and its flags.
 */
public class JSBroadcastSpecs {

	private String intentName = "";
	private Hashtable<String, Object> intentExtras = new Hashtable<String, Object>();
	private Vector<Integer> intentFlags = new Vector<Integer>();

	public String getIntentName() {
		return intentName;
	}

	public Hashtable<String, Object> getIntentExtras() {
		return intentExtras;
	}

	public Vector<Integer> getIntentFlags() {
		return intentFlags;
	}
}
