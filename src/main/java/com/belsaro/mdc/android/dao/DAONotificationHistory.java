package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 * DAO of the table notificationhistory: the notification history.
 */
public class DAONotificationHistory extends ADAOTable {

	public DAONotificationHistory(AppDb db) {
		super(db, "notificationhistory", "id");
	}
}
