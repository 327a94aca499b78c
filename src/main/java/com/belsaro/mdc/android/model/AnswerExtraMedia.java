/*
 * Adds no state of its own: the file path is kept as the inherited value, so getVal returns the
 * path.
 */
package com.belsaro.mdc.android.model;

/**
 * An extra value of an answer that is the path of a media file (photo, audio, signature); stored
 * in the answersextra table like the other extra values.
 */
public class AnswerExtraMedia extends AnswerExtra {

	public AnswerExtraMedia(int type, String path) {
		super(type, path);
	}
}
