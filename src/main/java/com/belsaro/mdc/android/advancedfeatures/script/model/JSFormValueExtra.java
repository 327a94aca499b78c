/*
 * getAnswerExtra builds a new AnswerExtra from the current type and value on every call; the
 * defaults are 0 and an empty string.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.AnswerExtra;

/**
 * An extra value that a script adds to a form, as JSON: its type and value.
 */
public class JSFormValueExtra {

	public int type = 0;
	public String value = "";

	public AnswerExtra getAnswerExtra() {
		return new AnswerExtra(type, value);
	}
}
