/*
 * An immutable name and value pair: both are set in the constructor and then only read through the
 * getters, with values of any kind carried as text.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

/**
 * An extra of a broadcast that a script sends or receives: its name and value as text.
 */
public class JSIntentExtra {

	private String name;
	private String value;

	public JSIntentExtra(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
