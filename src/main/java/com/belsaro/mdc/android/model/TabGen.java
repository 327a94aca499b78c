/*
 * Serializable row of a lookup table. The values array is stored as given, and getVal maps a
 * one-based index onto it after a bounds check.
 */
package com.belsaro.mdc.android.model;

import java.io.Serializable;

/**
 * A row of a lookup table: its element id and values 1 to 20.
 */
public class TabGen implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tabName;
	private String elementId;
	private String[] vals;

	public TabGen(String tabName, String elementId, String[] vals) {
		this.tabName = tabName;
		this.elementId = elementId;
		this.vals = vals;
	}

	public String getTabName() {
		return tabName;
	}

	public String getElementId() {
		return elementId;
	}

	/** Value 1 to 20; "" outside that range. */
	public String getVal(int index) {
		// With 20 values, getVal(20) reads vals[19], while getVal(0) or getVal(21) gives ""
		// instead of throwing.
		return index >= 1 && index <= vals.length ? vals[index - 1] : "";
	}
}
