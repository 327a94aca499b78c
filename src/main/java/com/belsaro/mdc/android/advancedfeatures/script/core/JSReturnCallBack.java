/*
 * onReturn carries the int result together with a success flag, while onError carries only a
 * message text.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

/**
 * Receives the outcome of a function called through JSEvaluator: its int result or the error.
 */
public interface JSReturnCallBack {

	void onReturn(int result, boolean success);

	void onError(String message);
}
