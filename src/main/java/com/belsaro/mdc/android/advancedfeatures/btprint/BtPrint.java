/*
 * Builds the whole print text once, in the constructor; startPrint then sends it from a new
 * thread. print finds the bonded device, opens an RFCOMM socket to it, writes the text once per
 * copy and closes the socket. Every outcome goes to the listener, which must be set before
 * startPrint, because print calls it with no null check. Those calls come on the print thread, not
 * on the caller's.
 */
package com.belsaro.mdc.android.advancedfeatures.btprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.TabGen;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.Vector;

/**
 * Prints a title, a subtitle, labelled values and lookup rows as text on a paired Bluetooth
 * printer (serial port profile), on its own thread.
 */
public class BtPrint {

	private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Only written to the log; the bytes sent are the same for every printer type.
	 */
	private final int mPrinterType;
	private final String mPrinterId;
	private final String mText;
	private final int mCopies;
	private BtPrintListener mListener = null;

	/**
	 * @param printerId the paired printer's name or address
	 * @param rows lookup rows printed after the values, a line each
	 */
	public BtPrint(int printerType, String printerId, String title, String subTitle, Vector<String> labels,
			Vector<String> values, Vector<TabGen> rows, int copies) {
		mPrinterType = printerType;
		mPrinterId = StringUtils.trim(printerId);
		mCopies = copies;
		StringBuilder text = new StringBuilder();
		text.append(StringUtils.trim(title)).append("\n").append(StringUtils.trim(subTitle)).append("\n\n");
		// values needs at least labels.size() entries; each label pairs with the value at the same
		// index.
		for (int i = 0; i < labels.size(); i++) {
			text.append(labels.get(i)).append(": ").append(values.get(i)).append("\n");
		}
		for (TabGen row : rows) {
			text.append("\n").append(row.getElementId());
			// Values 1 to 20 follow the element id on one line, blank ones skipped: row X with
			// only values 2 and 5 set gives "X v2 v5". The check trims each value, but the value
			// is appended untrimmed.
			for (int i = 1; i <= 20; i++) {
				if (!StringUtils.trim(row.getVal(i)).isEmpty()) {
					text.append(" ").append(row.getVal(i));
				}
			}
		}
		mText = text.append("\n\n\n").toString();
	}

	public void setBtPrintListener(BtPrintListener listener) {
		mListener = listener;
	}

	public void startPrint() {
		new Thread() {
			@Override
			public void run() {
				print();
			}
		}.start();
	}

	private void print() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			mListener.onErrorBtUnsupported();
			return;
		}
		if (!adapter.isEnabled()) {
			mListener.onErrorBtIsOff();
			return;
		}
		BluetoothDevice printer = null;
		// There is no break, so when several bonded devices match by name or address (case
		// ignored), the last one met is used.
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (mPrinterId.equalsIgnoreCase(device.getName()) || mPrinterId.equalsIgnoreCase(device.getAddress())) {
				printer = device;
			}
		}
		if (printer == null) {
			mListener.onErrorBtPrinterNotFound(mPrinterId);
			return;
		}
		mListener.onStartBtPrint();
		boolean printed = false;
		Log.println("BtPrint - printer type " + mPrinterType + " on " + mPrinterId);
		// try-with-resources closes the socket on every path, whether the write succeeds or fails.
		try (BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE)) {
			socket.connect();
			OutputStream out = socket.getOutputStream();
			for (int i = 0; i < mCopies; i++) {
				out.write(mText.getBytes(StandardCharsets.UTF_8));
			}
			out.flush();
			// printed is true only once every copy has been written and flushed. Any exception
			// leaves it false and is only logged, then onEndBtPrint reports the result.
			printed = true;
		} catch (Exception e) {
			Log.printException(this, e);
		}
		mListener.onEndBtPrint(printed);
	}
}
