/*
 * Pairs a translated text with a custom1 field. getTranslation turns a null text into "", while
 * custom1 is returned as stored, null included.
 */
package com.belsaro.mdc.android.model;

/**
 * A translated text: type 1 answer item, 2 question, 4 questionnaire.
 */
public class Translation {

	private String translation;
	private String custom1;

	public Translation(String translation, String custom1) {
		this.translation = translation;
		this.custom1 = custom1;
	}

	public String getTranslation() {
		return translation == null ? "" : translation;
	}

	public String getCustom1() {
		return custom1;
	}
}
