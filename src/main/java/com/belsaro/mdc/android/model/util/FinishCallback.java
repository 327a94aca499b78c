/*
 * One-method callback, called when the work ends with its success flag.
 */
package com.belsaro.mdc.android.model.util;

/**
 * Told when a piece of work ends, and whether it went well.
 */
public interface FinishCallback {

	void onFinish(boolean result);
}
