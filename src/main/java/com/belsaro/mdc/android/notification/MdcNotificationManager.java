/*
 * Notifications are made with MdcNotificationBuilder, which wraps a NotificationCompat.Builder and
 * also keeps the title, the text and the store and sound flags. build() pairs the builder with the
 * system Notification so that showNotification can still reach those fields. showNotification, on
 * the singleton made on first use, creates the type's channel on Android O and later, posts the
 * notification under the builder's id, beeps through BeepManager if asked and writes a history row
 * with the current date-time if asked. A failed history write is logged rather than thrown.
 */
package com.belsaro.mdc.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.sound.BeepManager;

import java.util.Date;

/**
 * Shows the app's notifications through the system NotificationManager, each type on its own
 * channel, plays the notification sound when asked and keeps the ones asked for in the
 * notification history.
 */
public class MdcNotificationManager {

	/** The kinds of notification, each with the name of its channel. */
	public enum NotificationType {
		/**
		 * The constant's name is both the channel id and the type written to the history, so
		 * renaming a constant changes both.
		 */
		SERVER(R.string.notificationChannelServer);

		private final int channelName;

		NotificationType(int channelName) {
			this.channelName = channelName;
		}
	}

	/** A built notification: the system one and the builder that holds what is stored of it. */
	public static class MdcNotification {
		private final MdcNotificationBuilder builder;
		private final Notification notification;

		private MdcNotification(MdcNotificationBuilder builder, Notification notification) {
			this.builder = builder;
			this.notification = notification;
		}
	}

	/** Builds a notification of one id and type. */
	public static class MdcNotificationBuilder {
		private final Context mContext;
		private final int mId;
		private final NotificationType mType;
		private final NotificationCompat.Builder mCompat;
		private String mTitle = "";
		private String mText = "";
		private boolean mStore = false;
		private boolean mPlaySound = false;

		private MdcNotificationBuilder(Context context, int id, NotificationType type) {
			mContext = context;
			mId = id;
			mType = type;
			// The channel id here is type.name(), the same id showNotification creates the channel
			// under. Auto-cancel removes the notification when it is tapped.
			mCompat = new NotificationCompat.Builder(context, type.name()).setAutoCancel(true);
		}

		public static MdcNotificationBuilder create(Context context, int id, NotificationType type) {
			return new MdcNotificationBuilder(context, id, type);
		}

		public MdcNotificationBuilder setSmallIcon(int icon) {
			mCompat.setSmallIcon(icon);
			return this;
		}

		public MdcNotificationBuilder setContentTitle(String title) {
			// The title is kept here as well as in the compat builder so that showNotification can
			// write it to the history; setContentText does the same for the text.
			mTitle = title;
			mCompat.setContentTitle(title);
			return this;
		}

		public MdcNotificationBuilder setContentText(String text) {
			mText = text;
			mCompat.setContentText(text);
			return this;
		}

		/** Whether the notification goes to the notification history. */
		public MdcNotificationBuilder setStore(boolean store) {
			mStore = store;
			return this;
		}

		/** Whether a tap opens the app: its launcher intent, which brings a running app to the front. */
		public MdcNotificationBuilder setBringAppToFront(boolean bringAppToFront) {
			// The notification id is also the PendingIntent request code, so notifications with
			// different ids get separate intents, and FLAG_UPDATE_CURRENT updates an existing one
			// with the same id. Passing false clears any intent set earlier.
			mCompat.setContentIntent(bringAppToFront ? PendingIntent.getActivity(mContext, mId,
					mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()),
					PendingIntent.FLAG_UPDATE_CURRENT) : null);
			return this;
		}

		public MdcNotificationBuilder setPlaySound(boolean playSound) {
			mPlaySound = playSound;
			return this;
		}

		public MdcNotification build() {
			// Each call builds a new Notification from the compat builder's settings at that
			// moment.
			return new MdcNotification(this, mCompat.build());
		}
	}

	private static MdcNotificationManager me = null;

	private MdcNotificationManager() {
	}

	public static MdcNotificationManager getInstance() {
		// Made on first use; the manager has no fields, so all state travels inside the
		// MdcNotification.
		if (me == null) {
			me = new MdcNotificationManager();
		}
		return me;
	}

	/** Posts the notification on its type's channel, then plays the sound and stores it as asked. */
	public void showNotification(MdcNotification built) {
		MdcNotificationBuilder b = built.builder;
		NotificationManager nm = (NotificationManager) b.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id is the type name, the same id given to the compat builder, so the
			// notification lands on its type's channel.
			NotificationChannel channel = new NotificationChannel(b.mType.name(), b.mContext.getString(b.mType.channelName), NotificationManager.IMPORTANCE_DEFAULT);
			// The channel is silent: the sound is played below only for the notifications that ask for it.
			channel.setSound(null, null);
			nm.createNotificationChannel(channel);
		}
		// A later notification posted with the same id replaces this one.
		nm.notify(b.mId, built.notification);
		if (b.mPlaySound) {
			// Played after posting and apart from the channel, since the channel itself has no
			// sound.
			new BeepManager(b.mContext).beep(BeepManager.BeepType.NOTIFICATION);
		}
		if (b.mStore) {
			try {
				Date now = new Date();
				// The date and the time are joined by one space, each in the format the named
				// AppDateTime constant selects.
				String dttime = AppDateTime.convertDateToString(now, AppDateTime.DATETYPE_YYYY_MM_DD) + " "
						+ AppDateTime.convertTimeToString(now, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS);
				AppDb.getInstance().getDAOFactory().getDAONotificationHistory().insertRecord(dttime, b.mType.name(), b.mTitle, b.mText);
			} catch (Exception e) {
				// A failed history write is only logged, so the notification already posted and
				// its sound are not affected.
				Log.printException(this, e);
			}
		}
	}
}
