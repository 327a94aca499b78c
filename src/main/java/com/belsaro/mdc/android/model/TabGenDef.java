package com.belsaro.mdc.android.model;

/**
 * The definition of a lookup table: its description fields, print titles and whether its
 * record count is shown as a counter.
 */
public class TabGenDef {

	private String tabName;
	private String descIdxFields;
	private String printTitle;
	private String printSubTitle;
	private boolean usedAsCounter;

	public TabGenDef(String tabName, String descIdxFields, String printTitle, String printSubTitle, boolean usedAsCounter) {
		this.tabName = tabName;
		this.descIdxFields = descIdxFields;
		this.printTitle = printTitle;
		this.printSubTitle = printSubTitle;
		this.usedAsCounter = usedAsCounter;
	}

	public String getTabName() {
		return tabName;
	}

	/** The value index of the n-th description field (from 0), read from the comma list; -1 when absent. */
	public int getDescIdxField(int n) {
		String[] idx = descIdxFields == null ? new String[0] : descIdxFields.split(",");
		try {
			return Integer.parseInt(idx[n].trim());
		} catch (Exception e) {
			return -1;
		}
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
