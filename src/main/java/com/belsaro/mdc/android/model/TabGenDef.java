/*
 * Holds a lookup table's name, the labels of its values and its print titles. getDescIdxField uses
 * the same one-based indexing as TabGen.getVal, so label n names value n of each row.
 */
package com.belsaro.mdc.android.model;

/**
 * The definition of a lookup table: the labels of its values and its print titles.
 */
public class TabGenDef {

	private String tabName;
	private String[] descIdxFields;
	private String printTitle;
	private String printSubTitle;

	public TabGenDef(String tabName, String[] descIdxFields, String printTitle, String printSubTitle) {
		this.tabName = tabName;
		this.descIdxFields = descIdxFields;
		this.printTitle = printTitle;
		this.printSubTitle = printSubTitle;
	}

	public String getTabName() {
		return tabName;
	}

	/** The label of value 1 to 20 of the table's rows; "" for a value without one. */
	public String getDescIdxField(int index) {
		// An array shorter than 20 gives "" for the labels it lacks: with 5 labels,
		// getDescIdxField(6) gives "".
		return index >= 1 && index <= descIdxFields.length ? descIdxFields[index - 1] : "";
	}

	public String getPrintTitle() {
		return printTitle;
	}

	public String getPrintSubTitle() {
		return printSubTitle;
	}
}
