/*
 * Appends location fixes to table gpstracker; each row holds the fix's fields plus values the
 * caller works out.
 */
package com.belsaro.mdc.android.dao;

import android.content.ContentValues;

import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationData;
import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table gpstracker: the location fixes to send.
 */
public class DAOGpsData extends ADAOTable {

	public DAOGpsData(AppDb db) {
		super(db, "gpstracker", "millis");
	}

	/** A fix of the tracker, with its direction, its distance from the fix before and its type. */
	public void insertRecord(LocationData data, double direction, double distance, int locType) throws Exception {
		ContentValues v = new ContentValues();
		// The fix's time goes in millis, the column updateRecord would use as key.
		v.put("millis", data.getTime());
		v.put("timezone", data.getTimeZone());
		v.put("latitude", data.getLatitude());
		v.put("longitude", data.getLongitude());
		v.put("altitude", data.getAltitude());
		v.put("speed", data.getSpeed());
		// Direction and distance come from the caller, not from LocationData.
		v.put("direction", direction);
		v.put("distance", distance);
		v.put("loctype", locType);
		// Builds its own row, since this DAO has no toValues and the inherited writers would
		// throw.
		db().insertOrThrow("gpstracker", null, v);
	}
}
