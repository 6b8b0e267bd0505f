/*
 * Runs the full-version Android launcher under Robolectric and checks how it wires the game to the
 * platform. It covers the activity acting as the game's OS bridge with its network, analytics,
 * runner and storage parts; the start-screen extra; the store-page update flow; push broadcasts
 * turned into notifications; and playlist switching in the jukebox. Native library loading is
 * switched off before each test so that libGDX classes can be created on a plain JVM.
 */
package net.pelremex.tritiles;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.pelremex.gameframe.utils.DefaultThreadedRunner;
import net.pelremex.triads.GamePrefs;
import net.pelremex.triads.GdxDefaultMatchStorage;
import net.pelremex.triads.OSBuddy;
import net.pelremex.triads.PreferenceInfo;
import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.analytics.GdxLoggingTracker;
import net.pelremex.triads.net.HttpNetworkProxy;
import net.pelremex.triads.screen.Jukebox;
import net.pelremex.tritiles.full.GCMPaidBroadcastReceiver;
import net.pelremex.tritiles.full.MainActivityFull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void noNatives() {
		// The flag is static, so it stays set for the rest of the JVM run, and it must be set
		// before any libGDX class loads its natives.
		GdxNativesLoader.disableNativesLoading = true;
	}

	@Test
	public void startHostsTheGameWithItsPlatformParts() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityFull.class)
				.putExtra(CommonActivity.EXTRA_START_SCREEN, "invite_list");
		// setup runs the activity through create, start and resume, so the game is in place when
		// the assertions run.
		MainActivityFull activity = Robolectric.buildActivity(MainActivityFull.class, intent).setup().get();

		TritilesGame game = (TritilesGame) activity.getApplicationListener();
		OSBuddy buddy = game.getOSBuddy();
		assertSame(activity, buddy);
		assertTrue(buddy.getNetworkProxy() instanceof HttpNetworkProxy);
		assertSame(buddy.getNetworkProxy(), game.getNetworkManager().getProxy());
		assertTrue(buddy.getAnalyticsTracker() instanceof GdxLoggingTracker);
		// Two calls must return the same tracker instance, so the tracker has to be kept, not
		// rebuilt on each call.
		assertSame(buddy.getAnalyticsTracker(), buddy.getAnalyticsTracker());
		assertTrue(buddy.getRunner() instanceof DefaultThreadedRunner);
		assertTrue(buddy.getMatchStorage() instanceof GdxDefaultMatchStorage);
		assertTrue(buddy.isPremiumVersion());

		// The start screen is read by reflection from a private field, so renaming that field
		// breaks this test.
		Field start = TritilesGame.class.getDeclaredField("_overrideStartingScreen");
		start.setAccessible(true);
		assertEquals("invite_list", start.get(game));
	}

	/**"Update Required" leads to the store page, opened from the UI thread.*/
	@Test
	public void updaterOpensTheStorePage() {
		MainActivityFull activity = Robolectric.buildActivity(MainActivityFull.class).setup().get();
		activity.launchUpdater();
		// Idling the main looper runs work that launchUpdater posted there, before the started
		// intent is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The store URI is built from the running package name, so it follows whatever package the
		// activity runs under.
		assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
	}

	private Notification receivePush(String event) {
		Context context = RuntimeEnvironment.getApplication();
		// The broadcast carries an event type and a message text. The receiver is called directly,
		// not through the system's broadcast delivery.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra(GcmBroadcastReceiver.KEY_EVENT, event)
				.putExtra(GcmBroadcastReceiver.KEY_MESSAGE, "Your move");
		new GCMPaidBroadcastReceiver().onReceive(context, push);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the first notification posted, or null when the receiver posted none.
		return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void pushOpensTheMatchingScreen() {
		// The flag is static, so it is cleared first in case an earlier test left it set.
		CommonActivity.refreshFlag.set(false);
		Notification notification = receivePush(GcmBroadcastReceiver.EVENT_MATCH_FINISHED);
		assertNotNull(notification);
		assertTrue(CommonActivity.refreshFlag.get());
		// The notification's PendingIntent is unpacked to the intent it will start. For example, a
		// finished-match event opens MainActivityFull on the finished_match_list screen.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivityFull.class.getName(), opens.getComponent().getClassName());
		assertEquals("finished_match_list", opens.getStringExtra(CommonActivity.EXTRA_START_SCREEN));
	}

	@Test
	public void noNotificationWhenTheyAreOff() {
		// Notifications are switched off in the preferences file named by the game's storage key
		// before the push arrives, and commit writes the change synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean(PreferenceInfo.PROPERTY_ALLOW_NOTIFICATIONS, false).commit();
		assertNull(receivePush(GcmBroadcastReceiver.EVENT_INVITE));
	}

	/**A song that only notes whether it is playing.*/
	private static Music song(final boolean[] playing) {
		// The dynamic proxy answers every Music call with null. That only works for calls whose
		// return type is void or an object, so the jukebox must make no primitive-returning call
		// such as isPlaying.
		return (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[] {Music.class}, new InvocationHandler() {
			@Override public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("play")) playing[0] = true;
				if (method.getName().equals("stop")) playing[0] = false;
				return null;
			}
		});
	}

	@Test
	public void aNewPlaylistStopsTheSongPlaying() {
		Robolectric.buildActivity(MainActivityFull.class).setup();
		// One-element arrays let the anonymous handler record play and stop calls where the test
		// can read them.
		boolean[] first = {false}, second = {false};
		GamePrefs.get().loadSaved();
		Jukebox jukebox = new Jukebox(GamePrefs.get());
		jukebox.setPlaylist(new Music[] {song(first)});
		jukebox.startMusic();
		assertTrue(first[0]);
		jukebox.setPlaylist(new Music[] {song(second)});
		// Setting a new playlist, with no further start call, must stop the song from the old
		// playlist.
		assertFalse(first[0]);
	}
}
