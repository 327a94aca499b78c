/*
 * Collects an e-mail's fields for ServiceUtilClient, which writes the whole object as JSON with
 * Gson. asyncSend is transient, so Gson leaves it out; it only decides whether sendEmail uses a
 * new thread.
 */
package com.belsaro.mdc.android.advancedfeatures.serviceutil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An e-mail for the sync server's service: sender, recipients, subject, body, language and the
 * server template that builds the text from the template fields.
 */
public class EmailMessage {

	private final String from;
	private final String to;
	private final String cc;
	private final String subject;
	private final String body;
	private final String lang;
	private final String template;
	/**
	 * The LinkedHashMap keeps fields in the order they were added, so the JSON lists them that
	 * way. Adding a field again replaces its value but keeps its place.
	 */
	private final Map<String, String> templateFields = new LinkedHashMap<String, String>();
	/** Sent on its own thread; the listener tells the result. */
	private transient boolean asyncSend = false;

	public EmailMessage(String from, String to, String cc, String subject, String body, String lang, String template) {
		this.from = from;
		this.to = to;
		this.cc = cc;
		this.subject = subject;
		this.body = body;
		this.lang = lang;
		this.template = template;
	}

	public void addTemplateFieldValue(String field, String value) {
		templateFields.put(field, value);
	}

	public void setAsyncSend(boolean asyncSend) {
		this.asyncSend = asyncSend;
	}

	public boolean isAsyncSend() {
		return asyncSend;
	}
}
