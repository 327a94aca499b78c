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

import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.model.MdcBeacon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppBeaconTest {

    private static final UUID ID = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    @Test
    public void scanFillsTheBeaconListOnlyWhenBeaconsAreOn() {
        BluetoothAdapter adapter = ((BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // An iBeacon advertisement: length, manufacturer data, Apple's id, 0x02 0x15, uuid, major, minor, power
        ByteBuffer ad = ByteBuffer.allocate(27).put(new byte[] {26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(ID.getMostSignificantBits()).putLong(ID.getLeastSignificantBits())
                .putShort((short) 7).putShort((short) 40000).put((byte) -59);
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad.array()), -60, 0);
        AppBeacon appBeacon = AppBeacon.getInstance();
        String paramsBefore = BeaconParams.getInstance().toString();

        appBeacon.startBeaconIfRequired();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        assertTrue(appBeacon.getCurrentBeaconsList().isEmpty());

        AppParams.getInstance().setValue("enablebeacons", true);
        BeaconParams.getInstance().reload();
        assertNotEquals(paramsBefore, BeaconParams.getInstance().toString());
        appBeacon.startBeaconIfRequired();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);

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
        AppDb.getInstance().getSqliteDb().execSQL("DELETE FROM config WHERE name = 'enablebeacons'");
        AppParams.getInstance().reload();
        BeaconParams.getInstance().reload();
    }
}
