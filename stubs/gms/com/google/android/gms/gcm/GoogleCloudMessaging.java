package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, which is not served as a jar and is not rebuilt here.
 * register hands out a registration id unique to this install, kept in the app's own
 * preferences, as GCM would; no message is ever delivered.
 */
public class GoogleCloudMessaging {

	private final SharedPreferences store;

	private GoogleCloudMessaging(Context context) {
		store = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public synchronized String register(String... senderIds) throws IOException {
		String registrationId = store.getString("registration_id", null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			store.edit().putString("registration_id", registrationId).commit();
		}
		return registrationId;
	}
}
