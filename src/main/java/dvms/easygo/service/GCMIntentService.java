package dvms.easygo.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dvms.easygo.ActivityWindow;
import dvms.easygo.model.AppData;
import dvms.easygo.util.AppHelper;

/**
 * Intents are handled one at a time on the IntentService worker thread; bound clients get the same
 * instance through the binder.
 */
public class GCMIntentService extends IntentService {
	String message;
	private Handler handler;
	ActivityWindow activityWindow;
	private final IBinder binder = new ServiceBinder(this);

	MessageListener listener;

	public void setActivity(ActivityWindow activityWindow) {
		this.activityWindow = activityWindow;
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	AppData appData;
	public GCMIntentService() {
		super("GCMIntentService");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, which runs on the main thread, so posted tasks run on the main
		// thread, not the worker thread.
		handler = new Handler();
		AppHelper.logInfo("******khoi tao GCMMIntentService*****");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The message type must be read from the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type and ignore any message
			 * types that are not handled here.
			 */
			if ("send_error".equals(messageType)) {
				AppHelper.logDebug("Send error");
			} else if ("deleted_messages".equals(messageType)) {
				// handle message deleted
				extras.toString();
				AppHelper.logDebug("this message delete");
			} else if ("gcm".equals(messageType)) {
				// Each "gcm" intent overwrites this field before the task is posted.
				message = extras.getString("message");
				handler.post(new GcmMessageTask(this));
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
}
