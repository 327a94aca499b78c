/*
 * A single method receives every module event: the event id, the firing object and any extra
 * arguments.
 */
package com.belsaro.mdc.android.advancedfeatures.script.event;

/**
 * Receives the events that the script modules fire (ids in JSMEventID).
 */
public interface JSMEventListener {

	void onJSMEvent(int eventId, Object source, Object... args);
}
