/*
 * Robolectric tests that feed FrBaseMessagingService hand-built messaging intents and check where
 * each message ends up: a notification under one fixed id, a notification history row, AppParams
 * flags, or EventBus events. receive runs the whole service life cycle once per message, so no
 * service state carries over between messages. Tests that register this instance collect
 * PushNotificationEvents in events, and the @After method unregisters it so later tests start with
 * no subscriber. The last test checks FrBaseTopics against the topic set that FirebaseMessaging
 * reports.
 */
package com.belsaro.mdc.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.model.eventbus.MessageTopicEvent;
import com.belsaro.mdc.android.model.eventbus.PushNotificationEvent;
import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrBaseMessagingServiceTest {

    /**
     * The tests expect text to become the message and notification text, appbar_idq 3 to become
     * the event idq, and the two booleans to become the sync and sound flags.
     */
    private static final String JSON = "{\"text\":\"Price list\",\"appbar_idq\":3,\"play_notification_sound\":true,\"sync\":false}";

    /**
     * JUnit builds a new test instance for each test, so this list always starts empty; it fills
     * only while a test has registered this instance.
     */
    private final List<Object> events = new ArrayList<>();
    private final AppParams params = AppParams.getInstance();

    @Subscribe
    public void onPush(PushNotificationEvent e) { events.add(e); }

    /** Subscribes to topic messages only. */
    public static class TopicSubscriber {
        /**
         * Stays null if no topic event arrives, so a missing post fails the assertion with a
         * NullPointerException.
         */
        MessageTopicEvent got;
        @Subscribe
        public void onTopic(MessageTopicEvent e) { got = e; }
    }

    @After
    public void unregister() {
        // Only some tests register this instance, so unregistering is done only when a
        // registration exists.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /** Delivers a push message carrying the given keys and values, as the push service does. */
    private static void receive(String... keyValues) {
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read as key, value pairs; an odd count throws on the last key. For example
        // ("from", "/topics/interval-30", "interval", "30") becomes two extras.
        for (int k = 0; k < keyValues.length; k += 2) i.putExtra(keyValues[k], keyValues[k + 1]);
        // Creating, starting and destroying the service in one chain makes the message fully
        // handled before the caller's assertions run.
        Robolectric.buildService(FrBaseMessagingService.class, i).create().startCommand(0, 1).destroy();
    }

    private static String shownText() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the one notification id the service posts under; only the latest text under
        // that id can be read.
        Notification n = shadowOf(nm).getNotification(85764);
        // Null means nothing was posted, which the topic test relies on.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void plainTextMessageNobodyHandlesIsShownStoredAndAsksForASync() {
        receive("displaymessage", "New orders to collect");

        assertEquals("New orders to collect", shownText());
        assertEquals(1, AppDb.getInstance().getDAOFactory().getDAONotificationHistory().getRecordCount());
        // With no subscriber, a plain text message asks for a sync on resume and requests no
        // appbar.
        assertTrue(params.getBooleanValue("synconresume"));
        assertEquals("", params.getStringValue("notificationappbaridqrequired"));
    }

    @Test
    public void jsonMessageNobodyHandlesAsksForItsAppbar() {
        receive("title", JSON);

        assertEquals("Price list", shownText());
        // With no subscriber, the JSON appbar_idq 3 is stored as the required appbar instead of a
        // sync request.
        assertEquals(3, params.getIntValue("notificationappbaridqrequired"));
        assertFalse(params.getBooleanValue("synconresume"));
    }

    @Test
    public void messagesWithASubscriberGoToItAndAreShown() {
        EventBus.getDefault().register(this);
        receive("displaymessage", "New orders to collect");
        receive("displaymessage", JSON);

        PushNotificationEvent plain = (PushNotificationEvent) events.get(0);
        assertEquals("New orders to collect", plain.getMessage());
        // Plain text carries no appbar, so idq is -1, sync is on and sound is off.
        assertEquals(-1, plain.getIdq());
        assertTrue(plain.isSync());
        assertFalse(plain.isPlaySound());
        PushNotificationEvent json = (PushNotificationEvent) events.get(1);
        assertEquals("Price list", json.getMessage());
        assertEquals(3, json.getIdq());
        assertFalse(json.isSync());
        assertTrue(json.isPlaySound());
        // Both messages were shown under the same id, so only the later JSON text remains
        // readable.
        assertEquals("Price list", shownText());
        // When a subscriber takes the messages, neither fallback flag is set.
        assertFalse(params.getBooleanValue("synconresume"));
        assertEquals("", params.getStringValue("notificationappbaridqrequired"));
    }

    @Test
    public void topicMessageIsPostedAsTopicEvent() {
        TopicSubscriber topics = new TopicSubscriber();
        EventBus.getDefault().register(topics);
        EventBus.getDefault().register(this);
        // A sender starting with /topics/ makes the data go out as a MessageTopicEvent instead of
        // a push notification.
        receive("from", "/topics/interval-30", "interval", "30");
        // Unregistering the extra subscriber here keeps it from outliving the test; this instance
        // is left to @After.
        EventBus.getDefault().unregister(topics);

        assertEquals("30", topics.got.getData().get("interval"));
        // A topic message produces neither a push event nor a notification.
        assertTrue(events.isEmpty());
        assertNull(shownText());
    }

    @Test
    public void topicsAreSubscribedAndAllUnsubscribed() {
        FrBaseTopics.getInstance().subscribeTo30SecondsIntervalTopic();
        FrBaseTopics.getInstance().subscribeTo5MinutesIntervalTopic();
        // Two subscriptions give two topics, the five-minute one named interval-300.
        assertEquals(2, FirebaseMessaging.getInstance().getTopics().size());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("interval-300"));

        FrBaseTopics.getInstance().unsuscribeAll();
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
    }
}
