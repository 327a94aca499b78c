/*
 * getAnswerExtraMedia builds a new AnswerExtraMedia from the current type and path on every call;
 * the defaults are 0 and an empty string.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.AnswerExtraMedia;

/**
 * A media file that a script adds to a form, as JSON: its type and path.
 */
public class JSFormValueExtraMedia {

	public int type = 0;
	public String path = "";

	public AnswerExtraMedia getAnswerExtraMedia() {
		return new AnswerExtraMedia(type, path);
	}
}
