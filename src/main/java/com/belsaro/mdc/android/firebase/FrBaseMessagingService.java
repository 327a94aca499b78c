package com.belsaro.mdc.android.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.eventbus.MessageTopicEvent;
import com.belsaro.mdc.android.model.eventbus.PushNotificationEvent;
import com.belsaro.mdc.android.notification.MdcNotificationManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

/**
 * Routes incoming FCM messages: topic messages go out as MessageTopicEvent, all others become a
 * PushNotificationEvent plus, where needed, a notification.
 */
public class FrBaseMessagingService extends FirebaseMessagingService implements AppParams.ParamsKeys{

	/**
	 * The Class NotificationMessage.
	 */
	@SuppressWarnings("unused")
	private class NotificationMessage implements Serializable {

		private String	text;
		private int 	appbar_idq;
		private boolean play_notification_sound;
		private boolean sync;

		public NotificationMessage(String text, int appbar_idq, boolean play_notification_sound, boolean sync) {
			this.text = text;
			this.appbar_idq = appbar_idq;
			this.play_notification_sound = play_notification_sound;
			this.sync = sync;
		}

		public String getText() {
			return text;
		}
		public int getAppbar_idq() {
			return appbar_idq;
		}
		public boolean isPlay_notification_sound() {
			return play_notification_sound;
		}
		public boolean isSync() {
			return sync;
		}

	}



	/**
	 * Every notification shown by this service uses this one id.
	 */
	private static final int NOTIFICATION_ID = 85764;

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Registering is what lets onEvent receive NoSubscriberEvent; it is undone in onDestroy
		// before the service is torn down.
		EventBus.getDefault().register(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		// Dump the RemoteMessage
		Log.println("FrBaseMessagingService.onMessageReceived: " + toString(remoteMessage));
		Log.flushRemote();


		if(isATopicMessage(remoteMessage)){
			//send broadcast with topic message
			sendTopicBroadcast(remoteMessage.getFrom(), remoteMessage.getData());

		}else{
			//Manage Logic for push notification

			//------------ read notification from message

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

			// Defaults for plain-text messages: no sound, no appbar (-1, which onEvent ignores)
			// and sync requested.
			boolean play_notification_sound = false;
			int appbar_idq_resume = -1;
			boolean sync = true;

			String message = StringUtils.trim(remoteMessage.getData().get("displaymessage"));
			String title = StringUtils.trim(remoteMessage.getData().get("title"));

			try{
				// With no display message the title is used instead.
				if(message.isEmpty()){
					message = title;
				}
			}catch (Exception e) {}

			Log.println("Notification onMessageReceived: " + message);

			try{
				// A JSON body supplies text, appbar, sound and sync. Plain text makes Gson throw,
				// and the text is then kept as it is. Gson returns null for empty input, which
				// leaves the message empty.
				NotificationMessage jsonMessage = new Gson().fromJson(message, NotificationMessage.class);

				if(jsonMessage == null){
					message = "";
				}else{
					message = StringUtils.trim(jsonMessage.getText());
					appbar_idq_resume = jsonMessage.getAppbar_idq();
					play_notification_sound = jsonMessage.isPlay_notification_sound();
					sync = jsonMessage.isSync();
				}
			}catch (Exception e) {
				Log.println("Notification plain message received.");
			}

			// An empty message becomes the last-update text followed by the current time as
			// dd/MM/yyyy HH:mm:ss.
			if(message.equals("")){
				message = getString(R.string.msgLastUpdateNotification) + " " + sdf.format(new Date());
			}

			// When something in the app subscribes to PushNotificationEvent, the notification is
			// shown here. Otherwise the post below yields a NoSubscriberEvent and onEvent shows
			// it.
			if(hasSubscriberForPushNotificationMessage()){
				showNotification(message, play_notification_sound);
			}

			//---------- send broadcast also if app is background (to start sync if need).

			//send broadcast with notification message
			sendPushNotificationBroadcast(message, appbar_idq_resume, sync, play_notification_sound);

		}

	}


	// [START dump_message]
	/**
	 * Dump a RemoteMessage instance.
	 *
	 * @param remoteMessage Instance to dump.
	 * @return String representation of the RemoteMessage
	 */
	private String toString(RemoteMessage remoteMessage){
		StringBuilder sb = new StringBuilder();
		if (remoteMessage != null) {
			sb.append("\n\t\tRemoteMessage");
			sb.append("\n\t\t\tfrom: " + remoteMessage.getFrom());
			sb.append("\n\t\t\ttype: " + remoteMessage.getMessageType());
			sb.append("\n\t\t\tsentTime: " + remoteMessage.getSentTime());
			if (remoteMessage.getData() != null) {
				for (String key : remoteMessage.getData().keySet()) {
					sb.append("\n\t\t\tdata [" + key + "]: " + remoteMessage.getData().get(key));
				}
			}
		}
		return sb.toString();
	}
	// [END dump_message]

	/**
	 * Evaluate if message is for a topic.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 * @return true if message is a topic message.
	 */
	private boolean isATopicMessage(RemoteMessage remoteMessage){
		// FCM sets the sender of topic messages to "/topics/<name>".
		return remoteMessage != null && StringUtils.trim(remoteMessage.getFrom()).startsWith("/topics/");
	}

	/**
	 * Show notification.
	 *
	 * @param message the message
	 * @param play_notification_sound the play notification sound
	 */
	private void showNotification(String message, boolean play_notification_sound){
		MdcNotificationManager.MdcNotificationBuilder notificationBuilder = MdcNotificationManager.MdcNotificationBuilder.create(this, NOTIFICATION_ID, MdcNotificationManager.NotificationType.SERVER);
    	notificationBuilder.setSmallIcon(R.drawable.notification_icon_mdc)
    		.setContentTitle(getString(R.string.appName))
    		.setContentText(message)
    		.setStore(true)
    		.setBringAppToFront(true)
    		.setPlaySound(play_notification_sound);

    	// show notification
    	MdcNotificationManager.getInstance().showNotification(notificationBuilder.build());
	}

	/**
	 * Checks for subscriber for push notification message.
	 *
	 * @return true, if has subscriber for push notification message
	 */
	private boolean hasSubscriberForPushNotificationMessage(){
		return EventBus.getDefault().hasSubscriberForEvent(PushNotificationEvent.class);
	}
	/**
	 * Send push notification broadcast.
	 *
	 * @param message the message
	 * @param appbarIdq the appbar idq
	 * @param sync the sync
	 * @param playNotificationSound the play notification sound
	 */
	private void sendPushNotificationBroadcast(String message, int appbarIdq, boolean sync, boolean playNotificationSound){
		EventBus.getDefault().post(new PushNotificationEvent(message, appbarIdq, sync, playNotificationSound));
	}

	/**
	 * Send a broadcast with the topic message
	 *
	 * @param topic String representing the message topic.
	 * @param params Map of parameters sent with the message.
	 */
	private void sendTopicBroadcast(String topic, Map<String,String> params){
		/* Send EventBus for Topic */
		EventBus.getDefault().post(new MessageTopicEvent(topic, params));
	}

	/**
	 * On event push notification subscriber not found.
	 *
	 * @param evNotFound the ev not found
	 */
	@Subscribe
	public void onEvent(NoSubscriberEvent evNotFound){

		// Exact class match, so a subclass of PushNotificationEvent is not handled here.
		if(evNotFound.originalEvent.getClass() == PushNotificationEvent.class){
			PushNotificationEvent ev = (PushNotificationEvent)evNotFound.originalEvent;

			if(ev != null){

				// Hand the required appbar over to the app through AppParams.
				if(ev.getIdq()>0){
					AppParams params = AppParams.getInstance();
					params.setValue("notificationappbaridqrequired", ev.getIdq());
				}

				//Show notification since nobody else has handled it
				showNotification(ev.getMessage(), ev.isPlaySound());

				//Tell the app to start the sync
				if(ev.isSync()){
					AppParams params = AppParams.getInstance();
					params.setValue("synconresume", true);
				}
			}

		}
	}

}
