/*
 * Immutable event holding a topic and the message's key/value data; the map is stored as given,
 * not copied.
 */
package com.belsaro.mdc.android.model.eventbus;

import java.util.Map;

/**
 * Posted on the EventBus for each push message sent to a topic: the topic ("/topics/<name>") and
 * the message's data.
 */
public class MessageTopicEvent {

	private final String topic;
	private final Map<String, String> data;

	public MessageTopicEvent(String topic, Map<String, String> data) {
		this.topic = topic;
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}
}
