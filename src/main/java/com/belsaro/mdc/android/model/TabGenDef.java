package com.belsaro.mdc.android.model;

/**
 * The definition of a lookup table: the labels of its values, print titles and whether its
 * record count is shown as a counter.
 */
public class TabGenDef {

	private String tabName;
	private String[] descIdxFields;
	private String printTitle;
	private String printSubTitle;
	private boolean usedAsCounter;

	public TabGenDef(String tabName, String[] descIdxFields, String printTitle, String printSubTitle, boolean usedAsCounter) {
		this.tabName = tabName;
		this.descIdxFields = descIdxFields;
		this.printTitle = printTitle;
		this.printSubTitle = printSubTitle;
		this.usedAsCounter = usedAsCounter;
	}

	public String getTabName() {
		return tabName;
	}

	/** The label of value 1 to 20 of the table's rows; "" for a value without one. */
	public String getDescIdxField(int index) {
		return index >= 1 && index <= descIdxFields.length ? descIdxFields[index - 1] : "";
	}

	public String getPrintTitle() {
		return printTitle;
	}

	public String getPrintSubTitle() {
		return printSubTitle;
	}

	public boolean isUsedAsCounter() {
		return usedAsCounter;
	}
}
