/*
 * Immutable event made once per message. Subscribers read the text, the target idq and the sync
 * and sound flags through its getters, and no field changes after construction.
 */
package com.belsaro.mdc.android.model.eventbus;

/**
 * Posted on the EventBus for each push message that is not a topic message: its text, the appbar
 * it asks for (idq), whether it asks for a sync and whether it plays the notification sound.
 */
public class PushNotificationEvent {

	private final String message;
	private final int idq;
	private final boolean sync;
	private final boolean playSound;

	public PushNotificationEvent(String message, int idq, boolean sync, boolean playSound) {
		this.message = message;
		this.idq = idq;
		this.sync = sync;
		this.playSound = playSound;
	}

	public String getMessage() {
		return message;
	}

	public int getIdq() {
		return idq;
	}

	public boolean isSync() {
		return sync;
	}

	public boolean isPlaySound() {
		return playSound;
	}
}
