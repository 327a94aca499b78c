/*
 * Drives the automatic sync and the server-time clock against the stub sync server from
 * StubServerTestBase. Sync completion is awaited through EventBus: the test subscribes, and an
 * event with code 2 opens a one-shot latch that the test blocks on. Alarm scheduling is read from
 * Robolectric's ShadowAlarmManager. The NTP request thread is driven directly by invoking its
 * private syncNowHelper through reflection. The @After step undoes shared state the tests change
 * (the subscription, the stub's clock offset and the usentpdatetime setting), then refreshes
 * AppDateTime so later tests see the device clock.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.belsaro.mdc.android.app.support.RequestNtpDateTimeThread;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.model.eventbus.SyncEvent;
import com.belsaro.mdc.android.sync.StubServerTestBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mdcstub.MdcNtpHandler;

@RunWith(RobolectricTestRunner.class)
public class AppAutoSyncAndDateTimeTest extends StubServerTestBase {

    /**
     * A count of one: the first sync-end event releases the waiting test, and later ones do
     * nothing.
     */
    private final CountDownLatch syncEnded = new CountDownLatch(1);

    @Subscribe
    public void onSyncEvent(SyncEvent event) {
        if (event.getEventCode() == 2) syncEnded.countDown();
    }

    @After
    public void stopClock() {
        EventBus.getDefault().unregister(this);
        MdcNtpHandler.clockOffsetMs = 0;
        AppParams.getInstance().setValue("usentpdatetime", 0);
        AppDateTime.getInstance().refresh();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theAlarmOfTheMainFormRunsADataSyncOnTheServerUntilStopped() throws Exception {
        AppParams.getInstance().setValue("synctype", 1);
        AppParams.getInstance().setValue("syncinterval", 900);
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        EventBus.getDefault().register(this);

        frm.startAutoSync();
        // With synctype 1 and a syncinterval of 900 seconds, startAutoSync sets a repeating alarm
        // of 900 × 1000 = 900000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(900000, alarm.getIntervalMs());
        // Robolectric delivers no action-less broadcast: the receiver declared for the alarm gets its intent here.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Confirms the saved intent targets a receiver declared in the manifest before that
        // receiver is called by hand.
        assertNotNull(frm.getPackageManager().getReceiverInfo(intent.getComponent(), 0));
        new AppAutoSyncProcessAlarmBroadcastReceiver().onReceive(frm, intent);
        // Blocks until the sync has posted its end event, so the upload count below is stable.
        await(syncEnded);

        // The stub server holds exactly one upload for the configured user.
        assertEquals(1, server.uploads.get("demo@example.com").size());
        frm.stopAutoSync();
        // Stopping cancels the alarm, leaving none scheduled.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void syncTypes1And2RepeatOnTheIntervalAnd0SchedulesNothing() {
        AppParams.getInstance().setValue("syncinterval", 60);
        // Counts down so that type 1 replaces the alarm type 2 set: the shadow then still holds
        // one alarm. Type 0 leaves none, which shows startSyncProcess drops the old alarm even
        // when it schedules nothing.
        for (int type = 2; type >= 0; type--) {
            AppParams.getInstance().setValue("synctype", type);
            long now = System.currentTimeMillis();
            AppAutoSyncProcess.getInstance().startSyncProcess(() -> { });
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
            assertEquals(type == 0 ? 0 : 1, scheduled.size());
            if (type > 0) {
                assertEquals(60000, scheduled.get(0).getIntervalMs());
                // The first trigger is one interval from now: 60 s gives now + 60000 ms, with a
                // second of slack for the time the call takes.
                assertEquals(now + 60000, scheduled.get(0).getTriggerAtMs(), 1000);
            }
        }
        AppParams.getInstance().setValue("synctype", 1);
        AppAutoSyncProcess.getInstance().startSyncProcess(() -> { });
        // Shutting the app down also cancels the repeating alarm.
        App.getInstance().shutDown();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void afterASyncWithTheConfigTableTheClockFollowsTheServerTime() throws Exception {
        // The stub server reports a time one hour (3600000 ms) ahead of the local clock, so a
        // server-based time can be told apart from System.currentTimeMillis.
        MdcNtpHandler.clockOffsetMs = 3600000;
        // A non-zero usentpdatetime turns server time on; setting it back to 0 below turns it off.
        AppParams.getInstance().setValue("usentpdatetime", 30);
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        EventBus.getDefault().register(this);
        assertTrue(AppSync.getInstance().asyncSyncData(frm, null));
        await(syncEnded);

        AppDateTime.DateTimeData now = AppDateTime.getInstance().getCurrentDateTime();
        // The server time is fetched in the background after the sync, so this polls up to 300 ×
        // 100 ms = 30 s until the clock reports an NTP-based value.
        for (int i = 0; i < 300 && !now.isNtp(); i++) {
            Thread.sleep(100);
            now = AppDateTime.getInstance().getCurrentDateTime();
        }
        assertTrue(now.isNtp());
        // Expects local time plus the one-hour offset, within 2.5 s for the request round trip and
        // the polling delay.
        assertEquals(System.currentTimeMillis() + 3600000, now.getDate().getTime(), 2500);

        AppParams.getInstance().setValue("usentpdatetime", 0);
        AppDateTime.getInstance().refresh();
        assertFalse(AppDateTime.getInstance().getCurrentDateTime().isNtp());
    }

    @Test
    public void aFailedRequestKeepsTheLastGoodServerTime() throws Exception {
        RequestNtpDateTimeThread ntp = new RequestNtpDateTimeThread(server.getSyncUrl(), 30);
        Method request = RequestNtpDateTimeThread.class.getDeclaredMethod("syncNowHelper");
        request.setAccessible(true);
        request.invoke(ntp);
        // The first request against the running stub yields a server time paired with the local
        // millis at which it was read.
        RequestNtpDateTimeThread.NtpDate good = ntp.getNtpDate();
        assertNotNull(good);

        server.stop();
        // With the server stopped the request fails, and the stored pair stays unchanged, both the
        // server date and its local reading time.
        request.invoke(ntp);

        assertEquals(good.getNtpDate(), ntp.getNtpDate().getNtpDate());
        assertEquals(good.getLocalMillis(), ntp.getNtpDate().getLocalMillis());
    }

    @Test
    public void theServerTimeIsReadWhileARequestWaitsForTheServer() throws Exception {
        AppParams.getInstance().setValue("ntpreadtimeoutms", 5000);
        // A backlog of one on loopback. The socket accepts the connection but never answers, so
        // the request blocks in its read for up to ntpreadtimeoutms = 5000 ms.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            RequestNtpDateTimeThread ntp = new RequestNtpDateTimeThread("http://127.0.0.1:" + silent.getLocalPort() + "/mdcsync", 30);
            Method request = RequestNtpDateTimeThread.class.getDeclaredMethod("syncNowHelper");
            request.setAccessible(true);
            new Thread(() -> {
                try { request.invoke(ntp); } catch (Exception e) { }
            }).start();
            // Once the connection is accepted, the request is known to be in flight. getNtpDate on
            // another thread must return within one second, showing reads are not held up by the
            // pending request. It returns null because no time was ever fetched.
            try (Socket waiting = silent.accept()) {
                assertNull(Executors.newSingleThreadExecutor().submit(ntp::getNtpDate).get(1, TimeUnit.SECONDS));
            }
        }
    }
}
