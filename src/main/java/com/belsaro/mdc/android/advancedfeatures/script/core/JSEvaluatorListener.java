/*
 * Its single callback marks the point from which calls into the page's functions can be made.
 */
package com.belsaro.mdc.android.advancedfeatures.script.core;

/**
 * Told by JSEvaluator when its page is loaded and its functions can be called.
 */
public interface JSEvaluatorListener {

	void onPageLoaded();
}
