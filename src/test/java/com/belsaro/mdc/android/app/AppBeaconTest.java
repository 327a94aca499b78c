/*
 * Tests the BLE beacon scanner against Robolectric's Bluetooth and location shadows, with the stub
 * sync server collecting any location the app sends. scanResult enables the adapter and builds one
 * advertisement. Each test writes beacon settings to AppParams, then reloads BeaconParams so the
 * scanner sees them before startBeaconIfRequired runs. The @After step stops scanning, clears the
 * seen list, deletes the config rows written here and reloads both parameter caches.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.model.MdcBeacon;
import com.belsaro.mdc.android.sync.StubServerTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppBeaconTest extends StubServerTestBase {

    /**
     * A fixed UUID encoded into the advertisement and expected back both as the alarm beacon's id
     * and in the parsed beacon list.
     */
    private static final UUID ID = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    private BluetoothAdapter adapter;

    /** An iBeacon advertisement: length, manufacturer data, Apple's id, 0x02 0x15, uuid, major, minor, power. */
    private ScanResult scanResult() {
        // Also stores the adapter in the field, so tests must call this before they use adapter.
        adapter = ((BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // 27 bytes in all: a 6-byte header, 16 for the UUID as two longs, major 7 and minor 40000
        // as shorts, and one power byte. 40000 does not fit a signed short; the cast keeps the bit
        // pattern, and the parsed minor still reads 40000, so the parser reads it as unsigned.
        ByteBuffer ad = ByteBuffer.allocate(27).put(new byte[] {26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(ID.getMostSignificantBits()).putLong(ID.getLeastSignificantBits())
                .putShort((short) 7).putShort((short) 40000).put((byte) -59);
        // RSSI -60 is the value the parsed beacon reports back.
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad.array()), -60, 0);
    }

    @Test
    public void alarmBeaconSendsTheLastLocationOncePerInterval() throws Exception {
        ScanResult result = scanResult();
        AppParams p = AppParams.getInstance();
        p.setValue("enablebeacons", true);
        p.setValue("alarmbeaconenabled", true);
        // Upper-cased while the parsed UUID is lower-case, so the location being sent shows the
        // match ignores case.
        p.setValue("alarmbeaconuuid", ID.toString().toUpperCase());
        p.setValue("alarmbeaconmajor", 7);
        p.setValue("alarmbeaconminor", 40000);
        BeaconParams.getInstance().reload();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        // The fix time is the second field of the line the server receives.
        fix.setTime(1765800000000L);
        ShadowLocationManager locations = shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(fix);

        // The shadow scanner hands its results to each scan that starts: two sightings.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        AppBeacon.getInstance().startBeaconIfRequired();
        // Stopping with true and starting again gives a second scan, so the alarm beacon is seen
        // twice within one interval.
        AppBeacon.getInstance().stopBeacon(true);
        AppBeacon.getInstance().startBeaconIfRequired();

        // Waits up to 100 × 50 ms = 5 s for a first location, then 300 ms more, so that a second
        // send, if any, would arrive before the count is checked.
        for (int i = 0; i < 100 && server.locations.isEmpty(); i++) Thread.sleep(50);
        Thread.sleep(300);
        assertEquals(1, server.locations.size());
        // Fields in the server line are joined by |?|: the user, then the fix time, with latitude
        // and longitude further on.
        assertTrue(server.locations.get(0).startsWith("demo@example.com|?|1765800000000|?|"));
        assertTrue(server.locations.get(0).contains("|?|45.4642|?|9.19|?|"));
    }

    @Test
    public void scanFillsTheBeaconListOnlyWhenBeaconsAreOn() {
        ScanResult result = scanResult();
        AppBeacon appBeacon = AppBeacon.getInstance();
        // A snapshot of the params while beacons are off, used below to prove that reload picked
        // up the changed setting.
        String paramsBefore = BeaconParams.getInstance().toString();

        appBeacon.startBeaconIfRequired();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        // While enablebeacons is unset, a result fed to the scanner never reaches the list.
        assertTrue(appBeacon.getCurrentBeaconsList().isEmpty());

        AppParams.getInstance().setValue("enablebeacons", true);
        BeaconParams.getInstance().reload();
        assertNotEquals(paramsBefore, BeaconParams.getInstance().toString());
        appBeacon.startBeaconIfRequired();
        // The result is added after the scan starts, so it is delivered to the running scan and
        // lands in the list.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);

        // A copy, so the assertions read a fixed snapshot.
        List<MdcBeacon> seen = new ArrayList<MdcBeacon>(appBeacon.getCurrentBeaconsList());
        assertEquals(1, seen.size());
        assertEquals(ID.toString(), seen.get(0).getUuid());
        assertEquals(7, seen.get(0).getMajor());
        assertEquals(40000, seen.get(0).getMinor());
        assertEquals(-60, seen.get(0).getRssi());
    }

    @After
    public void tearDown() {
        // The database outlives a test: take back what this one wrote.
        AppBeacon.getInstance().stopBeacon(true);
        AppBeacon.getInstance().clearCurrentBeaconsList();
        // Deletes only the rows this class sets: enablebeacons and every name starting with
        // alarmbeacon.
        AppDb.getInstance().getSqliteDb().execSQL("DELETE FROM config WHERE name = 'enablebeacons' OR name LIKE 'alarmbeacon%'");
        AppParams.getInstance().reload();
        BeaconParams.getInstance().reload();
    }
}
