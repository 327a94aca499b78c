/*
 * Immutable name/value pair whose toXML puts the name in an attribute and the value in the text,
 * e.g. name a and value b give <config name="a">b</config>.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

/**
 * A setting of the config table: name and value.
 */
public class Config implements ModelInterface {

	private String name;
	private String value;

	public Config(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toXML() {
		return "<config name=\"" + name + "\">" + value + "</config>";
	}
}
