/*
 * Base class for tests that talk to MdcStubServer. Before each test it clears FileProvider's
 * cached roots, starts a server on port 0 so the system picks a free port, and writes its URL, the
 * test user's credentials and 5 s connection and read timeouts into AppParams. After each test it
 * stops whatever server the field holds. Subclasses wait for background work through await.
 */
package com.belsaro.mdc.android.sync;

import android.support.v4.content.FileProvider;

import com.belsaro.mdc.android.app.AppParams;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mdcstub.MdcStubServer;

/** Starts the stand-in sync server on a free port and points the app's settings at it. */
public abstract class StubServerTestBase {

    protected MdcStubServer server;

    @Before
    public void startServer() throws Exception {
        resetFileProvider();
        server = MdcStubServer.start(0, new File("stubs/mdcstub/seed"));
        AppParams p = AppParams.getInstance();
        p.setValue("serverurl", server.getSyncUrl());
        p.setValue("serveruser", "demo@example.com");
        p.setValue("serverpwd", "demo");
        p.setValue("serverconnectiontimeoutms", 5000);
        p.setValue("serverreadtimeoutms", 5000);
    }

    /**
     * FileProvider caches its roots in a static map, and each Robolectric test has its own app
     * folders: tests that share files forget the previous test's roots.
     */
    public static void resetFileProvider() throws Exception {
        // The private field is reached by reflection; if it is not found, getDeclaredField throws
        // and the test fails during setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void await(CountDownLatch latch) throws InterruptedException {
        // Waits up to 20 s, then fails the test instead of blocking forever.
        if (!latch.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
    }
}
