/*
 * Collects PDF field values and a page selection from script for native code to read. Script
 * appends fields and sets the pages; native code reads them through getFieldList and getShowPages
 * and calls clearFieldList between uses.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.advancedfeatures.pdf.PdfField;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;

import java.util.Vector;

public class JSMSummaryPdf extends AJSM {

	/**
	 * Fields build up in call order; repeated names are kept as separate entries.
	 */
	private Vector<PdfField> mFieldList = null;
	private String mShowPages = "";

	public JSMSummaryPdf(FrmMdcApp frmMdcApp, JSMEventListener jSMEventListener) {
		super(frmMdcApp, jSMEventListener);
		mFieldList = new Vector<PdfField>();
	}

	public void clearFieldList(){
		mFieldList.clear();
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in later reads.
	 */
	public Vector<PdfField> getFieldList(){
		return mFieldList;
	}

	public String getShowPages() {
		return mShowPages;
	}
	
	@JavascriptInterface
	public void setField(String name, String value, int type) {
		PdfField pdfField = new PdfField(name, value, type);
		mFieldList.add(pdfField);
	}
	
	@JavascriptInterface
	public void setShowPages(String showPages) {
		this.mShowPages = showPages;
	}
	
	//##############################################################################################

	public final static String getName(){
		return "JSMSummaryPdf";
	}

}
