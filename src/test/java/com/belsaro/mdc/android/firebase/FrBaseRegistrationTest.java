/*
 * Checks that the push token reaches the stub server for the logged-in user, either through a
 * token refresh delivered to FrBaseInstanceIdService or through the background loop in
 * FrBaseRegistration. Registration runs on other threads, so waitFor polls a condition.
 * registeredForUser reads the user the app marks as registered, and logged counts exact lines
 * under the MDC log tag.
 */
package com.belsaro.mdc.android.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.sync.StubServerTestBase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FrBaseRegistrationTest extends StubServerTestBase {

    private static final String USER = "demo@example.com";

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 400 times with 50 ms sleeps, about 20 seconds in all.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        // The condition is checked once more after the loop, so a result that arrives during the
        // last sleep still counts.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    private static boolean registeredForUser() {
        return USER.equals(AppParams.getInstance().getStringValue("cmregisteredforuser"));
    }

    private static long logged(String line) {
        return ShadowLog.getLogsForTag("MDC").stream().filter(l -> l.msg.equals(line)).count();
    }

    @Test
    public void tokenRefreshIsRegisteredForTheUser() throws Exception {
        Robolectric.buildService(FrBaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1).destroy();

        // The refresh only starts the registration, so the test waits for the stored user before
        // comparing tokens.
        waitFor(FrBaseRegistrationTest::registeredForUser);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, server.pushTokens.get(USER));
        assertEquals(token, AppParams.getInstance().getStringValue("cmregisterid"));
    }

    @Test
    public void theLoopStartedByTheAppRegistersALoggedInUserOnce() throws Exception {
        // The loop thread is private, so reflection reads it in order to interrupt it from the
        // test.
        Field f = FrBaseRegistration.class.getDeclaredField("mThread");
        f.setAccessible(true);
        Thread loop = (Thread) f.get(FrBaseRegistration.getInstance(null));

        // Each interrupt cuts the loop's 30-second wait short.
        waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
        // Waiting for TIMED_WAITING first makes the interrupt land on the sleep rather than while
        // a pass is running.
        loop.interrupt();
        waitFor(FrBaseRegistrationTest::registeredForUser);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.pushTokens.get(USER));

        waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
        loop.interrupt();
        // The second pass must see the user already registered and log the skip exactly once.
        waitFor(() -> logged("FrBaseRegistration.startRegistrationHelper skip registration because user already registered.") == 1);
        // Only the first pass sends to the server, so this line was logged exactly once.
        assertEquals(1, logged("FrBaseRegistration.sendRegistrationToServer"));
    }
}
