/*
 * onStartBtPrint and onEndBtPrint come only after a printer has been found. The three error calls
 * each end a print before any connection is tried.
 */
package com.belsaro.mdc.android.advancedfeatures.btprint;

/**
 * Told by BtPrint, on its thread, how a print goes.
 */
public interface BtPrintListener {

	void onStartBtPrint();

	void onEndBtPrint(boolean printed);

	void onErrorBtUnsupported();

	void onErrorBtIsOff();

	void onErrorBtPrinterNotFound(String printerName);
}
