/*
 * STAND-IN for the push service's client (Google Cloud Messaging), which cannot be had here.
 * Only the registration call the launcher makes: it gives this install a registration ID of its
 * own, kept in the app's SharedPreferences so that every registration returns the same one.
 * No message is ever delivered through it: push messages reach the app's receiver as broadcasts.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String STORE = "push-registration";
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**Returns this install's registration ID for the given sender.*/
	public String register(String senderId) {
		// Unlike GCM's register, this reaches no server and never throws IOException.
		SharedPreferences prefs = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		String id = prefs.getString(senderId, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(senderId, id).commit();
		}
		return id;
	}
}
