/*
 * Tests the static busy flag. Callers claim it by name with setBusy and free it with release, and
 * a listener passed to isBusy is called back once the status is free. Release takes effect after a
 * delay, and its callback runs on the main looper, so each test sleeps 700 ms and then idles the
 * looper before checking.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.app.status.AppStatus;
import com.belsaro.mdc.android.app.status.AppStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppStatusTest {

    @Test
    public void releaseWakesTheWaitingListener() throws Exception {
        final AtomicInteger released = new AtomicInteger();
        AppStatus.setBusy("test");
        // isBusy with a listener reports true while busy and registers the listener to be called
        // on release.
        assertTrue(AppStatus.isBusy(new AppStatusListener() {
            @Override
            public void onRelease(long listenerAddedTs) {
                released.incrementAndGet();
            }
        }));

        AppStatus.release("test");
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();

        assertEquals(1, released.get());
        assertFalse(AppStatus.isBusy());
    }

    @Test
    public void aBusyClaimAfterTheReleaseDelayKeepsTheStatusBusy() throws Exception {
        AppStatus.setBusy("first");
        AppStatus.release("first");
        Thread.sleep(700);
        // A new claim made after the delay, but before the looper runs the pending release work,
        // leaves the status busy.
        AppStatus.setBusy("second");
        ShadowLooper.idleMainLooper();
        assertTrue(AppStatus.isBusy());

        AppStatus.release("second");
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertFalse(AppStatus.isBusy());
    }

    @Test
    public void releaseWhileFreeLeavesOtherThreadsUnblocked() throws Exception {
        AppStatus.release("free");

        // Asked from another thread: a result within 2 s shows that releasing a name never claimed
        // leaves nothing blocking isBusy.
        Future<Boolean> other = Executors.newSingleThreadExecutor().submit(() -> AppStatus.isBusy());

        assertFalse(other.get(2, TimeUnit.SECONDS));
    }
}
