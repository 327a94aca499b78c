/*
 * Stand-in for Firebase's FirebaseMessaging (com.google.firebase.messaging), the push service's
 * topic subscriptions: a plain replacement that keeps the subscribed topics in a set.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new HashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Only kept in this set, whereas Firebase registers the topic with its servers.
        mTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
    }

    /** The topics subscribed to. */
    public Set<String> getTopics() {
        return mTopics;
    }
}
