package net.pelremex.tritiles;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.pelremex.triads.GamePrefs;
import net.pelremex.triads.PreferenceInfo;
import net.pelremex.triads.TritilesGame;

/**
 * Turns a push message into a notification that opens the app on the matching screen, unless
 * notifications are off in the game's settings, and asks a running game to refresh.
 * A message carries KEY_EVENT (one of the EVENT_ values) and KEY_MESSAGE, the text to show.
 */
public abstract class GcmBroadcastReceiver extends BroadcastReceiver {
	public static final String KEY_EVENT = "event";
	public static final String KEY_MESSAGE = "message";
	/**A new invite for the user: opens the invite list.*/
	public static final String EVENT_INVITE = "invite";
	/**An invite of the user's was accepted, or the opponent moved: opens the active games.*/
	public static final String EVENT_INVITE_ACCEPTED = "invite_accepted";
	public static final String EVENT_MOVE = "move";
	/**A match of the user's ended: opens the finished games.*/
	public static final String EVENT_MATCH_FINISHED = "match_finished";

	/**
	 * Needed for the channel from API 26 onward.
	 */
	private static final String CHANNEL_ID = "matches";

	protected abstract Class<?> getTargetAppClass();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Set before the preference check, so a running game refreshes even when notifications are
		// off.
		CommonActivity.refreshFlag.set(true);
		// Reads the same preferences file the game stores its settings in. A missing key falls
		// back to the game's default.
		boolean allowed = context.getSharedPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY, Context.MODE_PRIVATE)
				.getBoolean(PreferenceInfo.PROPERTY_ALLOW_NOTIFICATIONS, GamePrefs.DEFAULT_ALLOW_NOTIFICATIONS);
		if (!allowed) return;

		String event = intent.getStringExtra(KEY_EVENT);
		Intent open = new Intent(context, getTargetAppClass());
		// A missing or unknown event opens the main menu.
		open.putExtra(CommonActivity.EXTRA_START_SCREEN, startScreenFor(event));
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23 on. Newer Android releases require every PendingIntent
		// to state whether it is mutable.
		if (Build.VERSION.SDK_INT >= 23) flags |= PendingIntent.FLAG_IMMUTABLE;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
		// replaced by the latest message's screen.
		PendingIntent pending = PendingIntent.getActivity(context, 0, open, flags);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist from API 26 on. Creating a channel that already exists does not make
			// a second one.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Matches", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle("Tritiles")
				.setContentText(intent.getStringExtra(KEY_MESSAGE))
				.setContentIntent(pending)
				.setAutoCancel(true);
		// The fixed ID 1 makes each message replace the previous notification instead of stacking.
		manager.notify(1, builder.build());
	}

	private static String startScreenFor(String event) {
		// equals is called on the constants, so a null event falls through to the main menu. A
		// move opens the same list as an accepted invite.
		if (EVENT_INVITE.equals(event)) return "invite_list";
		else if (EVENT_INVITE_ACCEPTED.equals(event) || EVENT_MOVE.equals(event)) return "active_match_list";
		else if (EVENT_MATCH_FINISHED.equals(event)) return "finished_match_list";
		else return "main_menu";
	}
}
