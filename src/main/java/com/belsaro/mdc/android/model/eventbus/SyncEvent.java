/*
 * Immutable event carrying one int code; the class itself does not check the value.
 */
package com.belsaro.mdc.android.model.eventbus;

/**
 * Posted on the EventBus when a sync starts (1) and ends (2).
 */
public class SyncEvent {

	private final int eventCode;

	public SyncEvent(int eventCode) {
		this.eventCode = eventCode;
	}

	public int getEventCode() {
		return eventCode;
	}
}
