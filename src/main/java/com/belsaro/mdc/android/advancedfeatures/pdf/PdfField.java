/*
 * Immutable holder: the name, value and type are set once in the constructor and are only read
 * afterwards.
 */
package com.belsaro.mdc.android.advancedfeatures.pdf;

/**
 * A field of the summary PDF that a script fills: its name, value and type.
 */
public class PdfField {

	private final String name;
	private final String value;
	private final int type;

	public PdfField(String name, String value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}
}
