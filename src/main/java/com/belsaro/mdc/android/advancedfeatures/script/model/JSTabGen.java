/*
 * Converts a TabGen to a copy a script can read, and back again. Values are copied only on
 * request; otherwise vals stays a zero-length array.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.TabGen;

/**
 * Script-side copy of a lookup row: its table, element id and, when asked, its values 1 to 20.
 */
public class JSTabGen {

	public String tabname = "";
	public String elementid = "";
	public String[] vals = new String[0];

	public JSTabGen(TabGen tabGen, boolean withValues) {
		tabname = tabGen.getTabName();
		elementid = tabGen.getElementId();
		if (withValues) {
			vals = new String[20];
			for (int i = 1; i <= 20; i++) {
				// vals is 0-based while getVal counts from 1, so value 1 lands in vals[0] and
				// value 20 in vals[19].
				vals[i - 1] = tabGen.getVal(i);
			}
		}
	}

	public TabGen getTabGen() {
		return new TabGen(tabname, elementid, vals);
	}
}
