// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play Services GCM). No push service is
// reached: register() returns a device key made locally (a random UUID kept in a prefs file, so it stays the same
// for the app install), and getMessageType reads the broadcast's "message_type" extra ("gcm" when it has none),
// so a test or run can hand the app a push as the GCM broadcast intent with a "message" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String PREFS = "com.google.android.gms.gcm";
	private static final String KEY_REG_ID = "registration_id";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The sender ids are ignored and no IOException is ever thrown, while the real call contacts
	 * the GCM service and throws when that fails.
	 */
	public String register(String... senderIds) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String regId = prefs.getString(KEY_REG_ID, null);
		if (regId == null) {
			regId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_REG_ID, regId).commit();
		}
		return regId;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
