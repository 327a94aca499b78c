/*
 * Keeps at most one LE scan running, and its callback object also marks that the scan is running.
 * Each matching advertisement is parsed and stored under uuid:major:minor with its latest signal.
 * It is then checked against the alarm beacon settings, which may send the last known location to
 * the sync server. Readers get a copy of the stored beacons and may clear them.
 */
package com.belsaro.mdc.android.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belsaro.mdc.android.advancedfeatures.beacon.config.BeaconParams;
import com.belsaro.mdc.android.advancedfeatures.beacon.sync.SyncBeaconAlarmClient;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.MdcBeacon;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Beacons: while the beacon settings turn them on, a Bluetooth LE scan keeps the iBeacons it
 * sees (the last signal of each) in the current beacons list, and reports the alarm beacon.
 */
public class AppBeacon implements AppParams.ParamsKeys {

	/** Apple's company id, under which iBeacons advertise. */
	private static final int IBEACON_COMPANY_ID = 0x004C;

	private static AppBeacon me = null;

	/**
	 * Insertion-ordered: a beacon seen again keeps its first place while its entry takes the new
	 * signal. The map is touched only under its own lock, because scan results and readers may run
	 * on different threads.
	 */
	private final Map<String, MdcBeacon> mBeacons = new LinkedHashMap<String, MdcBeacon>();
	/**
	 * Non-null exactly while a scan started here is running; stopScan needs this same object.
	 */
	private ScanCallback mScanCallback = null;
	/**
	 * Stays 0 until the first alarm, so the first matching sighting always passes the interval
	 * check.
	 */
	private long mLastAlarmTs = 0;

	public static AppBeacon getInstance() {
		if (me == null) me = new AppBeacon();
		return me;
	}

	public boolean isBeaconEnabled() {
		return BeaconParams.getInstance().isEnabled();
	}

	/** The LE scanner of the Bluetooth adapter when it is on, else null. */
	private static BluetoothLeScanner getScanner() {
		BluetoothManager bm = (BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
		// Null when the system has no Bluetooth service, no adapter, or the adapter is off.
		return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
	}

	/** Starts the scan when beacons are on and it is not running yet. */
	public synchronized void startBeaconIfRequired() {
		if (!isBeaconEnabled() || mScanCallback != null) return;
		BluetoothLeScanner scanner = getScanner();
		if (scanner == null) {
			Log.println("AppBeacon - Bluetooth is off, no beacon scan");
			return;
		}
		ScanCallback callback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				addBeacon(result);
			}
		};
		try {
			scanner.startScan(callback);
			// Set only after startScan returns, so a refused scan (SecurityException) leaves the
			// way open to try again later.
			mScanCallback = callback;
			Log.println("AppBeacon - scan started");
		} catch (SecurityException e) {
			Log.printException(this, e);
		}
	}

	/** Stops the scan; unless forced, it goes on where beacons are on in background too. */
	public synchronized void stopBeacon(boolean force) {
		if (mScanCallback == null || (!force && BeaconParams.getInstance().isBackgroundEnabled())) return;
		BluetoothLeScanner scanner = getScanner();
		// The callback is cleared even when Bluetooth is already off and stopScan cannot be
		// called.
		if (scanner != null) scanner.stopScan(mScanCallback);
		mScanCallback = null;
		Log.println("AppBeacon - scan stopped");
	}

	/** Keeps an iBeacon advertisement: 0x02 0x15, uuid (16 bytes), major, minor. */
	private void addBeacon(ScanResult result) {
		ScanRecord record = result.getScanRecord();
		byte[] data = record == null ? null : record.getManufacturerSpecificData(IBEACON_COMPANY_ID);
		// At least 22 bytes are needed: 2 header bytes, 16 of uuid, 2 of major and 2 of minor; any
		// bytes beyond these are not read.
		if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) return;
		ByteBuffer b = ByteBuffer.wrap(data, 2, 20);
		String uuid = new UUID(b.getLong(), b.getLong()).toString();
		// ByteBuffer reads big-endian, and the mask maps the signed short to 0..65535: bytes FF FE
		// give -2, which becomes 65534.
		int major = b.getShort() & 0xFFFF;
		int minor = b.getShort() & 0xFFFF;
		MdcBeacon beacon = new MdcBeacon(uuid, major, minor, result.getRssi());
		synchronized (mBeacons) {
			mBeacons.put(uuid + ":" + major + ":" + minor, beacon);
		}
		checkAlarmBeacon(beacon);
	}

	/**
	 * When the alarm beacon of the alarmbeacon* settings is seen, sends the last known location to
	 * the sync server, at most once per alarmbeaconalarminterval seconds.
	 */
	private void checkAlarmBeacon(MdcBeacon beacon) {
		AppParams p = AppParams.getInstance();
		if (!p.getBooleanValue(PARAM_KEY_ALARM_BEACON_ENABLED) || !beacon.getUuid().equalsIgnoreCase(p.getStringValue(PARAM_KEY_ALARM_BEACON_UUID))
				|| beacon.getMajor() != p.getIntValue(PARAM_KEY_ALARM_BEACON_MAJOR) || beacon.getMinor() != p.getIntValue(PARAM_KEY_ALARM_BEACON_MINOR)) return;
		long now = System.currentTimeMillis();
		LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			// GPS first, with the network provider as fallback. Without location permission the
			// SecurityException is logged, last stays null and nothing is sent.
			last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			Log.printException(this, e);
		}
		// With an interval of 60, an alarm sent at second 0 blocks further sends until second 60.
		// A sighting with no known location neither sends nor moves the timestamp.
		if (last == null || now - mLastAlarmTs < p.getLongValue(PARAM_KEY_ALARM_BEACON_ALARM_INTERVAL) * 1000) return;
		mLastAlarmTs = now;
		AppLogin.UserParams user = AppLogin.getInstance().getUserParams();
		new SyncBeaconAlarmClient(App.getInstance(), user.getServerUrl(), user.getArea(), user.getUser(), user.getPassword())
				.asyncSendBeaconAlarm(AppLocation.toLocationData(last));
	}

	public void clearCurrentBeaconsList() {
		synchronized (mBeacons) {
			mBeacons.clear();
		}
	}

	/** The beacons seen since the list was last cleared. */
	public Collection<MdcBeacon> getCurrentBeaconsList() {
		synchronized (mBeacons) {
			// Returns a copy, so callers can iterate it while scan results keep updating the map.
			return new ArrayList<MdcBeacon>(mBeacons.values());
		}
	}
}
