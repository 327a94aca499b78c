package com.belsaro.mdc.android.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * TOPICS:
 * Subscribing to a topic: This registers the client (application) instance for the topic and subscribes it to receive messages sent to the topic.
 * Unsubscribing from a topic: This unregisters the client instance for the topic and unsubscribe from it.
 */
public class FrBaseTopics {

	/**
	 * Topic names carry the interval in seconds: 30, 60 and 300.
	 */
	private static final String TOPIC_INTERVAL_30_SECS = "interval-30";
	private static final String TOPIC_INTERVAL_1_MINUTE = "interval-60";
	private static final String TOPIC_INTERVAL_5_MINUTES = "interval-300";

	private static FrBaseTopics me;
	private FrBaseTopics(){}
	public static FrBaseTopics getInstance(){
		if(me == null){
			me = new FrBaseTopics();
		}
		return me;
	}



	/**
	 * Unsuscribe from all topics
	 */
	public void unsuscribeAll() {
		// Each call only starts the unsubscribe in Firebase; nothing here waits for it to finish.
		FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_INTERVAL_30_SECS);
		FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_INTERVAL_1_MINUTE);
		FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_INTERVAL_5_MINUTES);
	}


	/**
	 * Subscribe to the 30 Seconds Interval topic.
	 *
	 */
	public void subscribeTo30SecondsIntervalTopic() {
		// Subscribing does not leave the other interval topics; call unsuscribeAll first to keep
		// only one.
		FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_INTERVAL_30_SECS);
	}

	/**
	 * Subscribe to the 1 Minute Interval topic.
	 *
	 */
	public void subscribeTo1MinuteIntervalTopic() {
		FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_INTERVAL_1_MINUTE);
	}

	/**
	 * Subscribe to the 5 Minutes Interval topic.
	 *
	 */
	public void subscribeTo5MinutesIntervalTopic() {
		FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_INTERVAL_5_MINUTES);
	}

}
