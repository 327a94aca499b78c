/*
 * Tests the location singleton in three areas: one-shot current-location requests with a timeout,
 * the tracker that stores fixes in the gpstracker table, and starting or stopping the tracker as
 * the GPS provider turns on and off. setUp grants fine location, enables location with GPS on and
 * network off, and opens the main form that the one-shot requests run against. Callbacks and
 * provider changes go through the main looper, so the tests idle it after each change.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationData;
import com.belsaro.mdc.android.advancedfeatures.location.config.LocationParams;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLocationTest {

    private final App app = App.getInstance();
    private final AppLocation appLocation = AppLocation.getInstance();
    private ShadowLocationManager slm;
    private FrmMdcApp frm;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        slm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        slm.setLocationEnabled(true);
        setGps(true);
        slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
    }

    @After
    public void tearDown() {
        // The database outlives a test: take back what this one wrote.
        appLocation.stopLocationTracker();
        AppDb.getInstance().getSqliteDb().execSQL("DELETE FROM gpstracker");
        AppDb.getInstance().getSqliteDb().execSQL("DELETE FROM config WHERE name IN ('loctype', 'locpositionaccuracymeters')");
        AppParams.getInstance().reload();
        LocationParams.getInstance().reload();
    }

    private void setGps(boolean on) {
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // Runs queued main-looper work, so the provider change has reached the app before the
        // caller checks the tracker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(long time, double latitude, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(time);
        l.setLatitude(latitude);
        // Every fix shares longitude 9.0, so distances between fixes come from latitude alone.
        l.setLongitude(9.0);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void currentLocationIsTheFixWithinTheTimeoutElseNotAvailable() {
        // Callback results in arrival order: a LocationData on success, or a Boolean telling
        // whether location was enabled when no fix came.
        final List<Object> answers = new ArrayList<Object>();
        AppLocation.LastLocationCallBack callback = new AppLocation.LastLocationCallBack() {
            @Override
            public void onLocationNotAvailable(boolean locationEnabled) {
                answers.add(locationEnabled);
            }

            @Override
            public void onLocationAvailable(LocationData location) {
                answers.add(location);
            }
        };

        // A fix that arrives within the 5000 ms timeout is passed on exactly once.
        appLocation.getCurrentLocation(frm, 1, 5000, callback);
        slm.simulateLocation(fix(1000, 45.5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, answers.size());
        LocationData got = (LocationData) answers.get(0);
        assertEquals(45.5, got.getLatitude(), 0);
        assertEquals(LocationManager.GPS_PROVIDER, got.getProvider());

        appLocation.getCurrentLocation(frm, 2, 5000, callback);
        // No fix this time: after 4 s nothing has been answered. Once the 5 s timeout passes, the
        // callback reports no location with location enabled, TRUE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, answers.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Boolean.TRUE, answers.get(1));

        setGps(false);
        // With GPS off, the answer FALSE arrives at once, without idling the looper.
        appLocation.getCurrentLocation(frm, 1, 5000, callback);
        assertEquals(Boolean.FALSE, answers.get(2));
    }

    @Test
    public void trackerRecordsAccurateFixesWhileRunning() {
        // Fixes with accuracy worse than 50 m are not stored.
        AppParams.getInstance().setValue("locpositionaccuracymeters", 50);
        LocationParams.getInstance().reload();
        LocationParams.getInstance().setType(2);

        appLocation.startLocationTracker();
        assertTrue(appLocation.isLocationTrackerRunning());
        // Of the four fixes, only those at 1000 and 3000 ms are stored. The 200 m fix fails the
        // accuracy limit, and the last one comes after the tracker has stopped.
        slm.simulateLocation(fix(1000, 45.0, 10));
        slm.simulateLocation(fix(2000, 45.001, 200));
        slm.simulateLocation(fix(3000, 45.002, 10));
        appLocation.stopLocationTracker();
        slm.simulateLocation(fix(4000, 45.003, 10));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(appLocation.isLocationTrackerRunning());
        Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT millis, distance, loctype FROM gpstracker ORDER BY millis", null);
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(3000, c.getLong(0));
        // Distance is measured from the last stored fix, 45.0 to 45.002 degrees latitude: 0.002 ×
        // about 111 km per degree ≈ 222 m. The skipped 45.001 fix plays no part.
        assertEquals(222, c.getDouble(1), 1);
        // The loctype column stores the type given to setType.
        assertEquals(2, c.getInt(2));
        c.close();
    }

    @Test
    public void providerChangesStartAndStopTheTracker() {
        // With type 2 set, the tracker follows the GPS provider and runs only while GPS is on.
        LocationParams.getInstance().setType(2);

        setGps(false);
        assertFalse(appLocation.isLocationTrackerRunning());
        setGps(true);
        assertTrue(appLocation.isLocationTrackerRunning());
        setGps(false);
        assertFalse(appLocation.isLocationTrackerRunning());
    }
}
