package net.pelremex.tritiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicBoolean;

import net.pelremex.gameframe.utils.BlockOrNotRunner;
import net.pelremex.gameframe.utils.DefaultThreadedRunner;
import net.pelremex.gameframe.utils.Stopwatch;
import net.pelremex.triads.GdxDefaultMatchStorage;
import net.pelremex.triads.MatchStorageIO;
import net.pelremex.triads.OSBuddy;
import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.analytics.AnalyticsTracker;
import net.pelremex.triads.analytics.GdxLoggingTracker;
import net.pelremex.triads.net.BadFormHttpStuff;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.net.PushServiceManager;

/**
 * Hosts the game on Android: builds the platform parts the game asks of its OSBuddy, lays the
 * game's view out with any additional views of the version, and registers for push messages.
 */
public abstract class CommonActivity extends AndroidApplication implements OSBuddy {
	/**
	 * Intent extra naming the screen to open after re-login: "invite_list", "active_match_list" or
	 * "finished_match_list"; none opens the main menu.
	 */
	public static final String EXTRA_START_SCREEN = "start_screen";
	/**
	 * Passed to the push client on registration.
	 */
	static final String PUSH_SENDER_ID = "tritiles";
	/**
	 * Sent with the registration ID so the server knows which push service the ID belongs to.
	 */
	static final String PUSH_SERVICE_NAME = "GCM";

	/**Set when a push message arrives; the game reloads its current screen on the next frame.*/
	static final AtomicBoolean refreshFlag = new AtomicBoolean(false);

	/**
	 * These three are built with the activity, before onCreate runs.
	 */
	private final AnalyticsTracker tracker = new GdxLoggingTracker();
	private final BlockOrNotRunner runner = new DefaultThreadedRunner();
	private final MatchStorageIO matchStorage =
			new GdxDefaultMatchStorage(TritilesGame.TEMP_PREFERENCES_COOKIE_STORAGE_KEY);
	private NetworkProxy networkProxy;
	/**The UI thread's handler; AndroidApplication's own handler field is replaced by initialize.*/
	private Handler uiHandler;
	private TritilesGame game;

	protected abstract boolean isFullVersion();

	/**Called on the UI thread; the handler serves the launches of other activities.*/
	protected abstract Handler buildHandler();

	/**Adds the version's own views below the game's.*/
	protected abstract void buildAdditionalViews(LinearLayout parent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Started before super.onCreate, so the loading time includes the framework's own setup.
		final Stopwatch loadStopwatch = new Stopwatch().start();
		super.onCreate(savedInstanceState);
		// Set before anything can call launch, which posts through this handler.
		uiHandler = buildHandler();
		// Set before the game is built and handed this activity as its OSBuddy.
		networkProxy = BadFormHttpStuff.buildWholeHttpProxy(isFullVersion());

		// refreshFlag is shared with the push receiver. The start screen extra may be absent,
		// which opens the main menu.
		game = new TritilesGame(this, refreshFlag, getIntent().getStringExtra(EXTRA_START_SCREEN));
		game._loadingStopwatch(loadStopwatch);

		LinearLayout parent = new LinearLayout(this);
		parent.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the game's view all the height the added views leave
		// free.
		parent.addView(initializeForView(game, new AndroidApplicationConfiguration()),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		// Added after the game's view, so these sit below it in the vertical layout.
		buildAdditionalViews(parent);
		setContentView(parent);

		// The stand-in push client answers at once; the game sends the ID to the server on the
		// render thread, or with the next login.
		String regID = GoogleCloudMessaging.getInstance(this).register(PUSH_SENDER_ID);
		game.onPushServiceRegistered(new PushServiceManager.PushServiceUserInfo(regID, PUSH_SERVICE_NAME));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reported after super.onStart, and STOP before super.onStop, so the tracker sees the
		// activity only while it is started.
		tracker.onLifecycleChange(AnalyticsTracker.LifeCycleStage.START);
	}

	@Override
	protected void onStop() {
		tracker.onLifecycleChange(AnalyticsTracker.LifeCycleStage.STOP);
		super.onStop();
	}

	@Override
	public boolean isPremiumVersion() {
		return isFullVersion();
	}

	@Override
	public NetworkProxy getNetworkProxy() {
		return networkProxy;
	}

	@Override
	public AnalyticsTracker getAnalyticsTracker() {
		return tracker;
	}

	@Override
	public BlockOrNotRunner getRunner() {
		return runner;
	}

	@Override
	public MatchStorageIO getMatchStorage() {
		return matchStorage;
	}

	@Override
	public void openPremiumStorefront() {
		// The storefront and the updater both lead to this app's store page.
		openStorePage();
	}

	@Override
	public void launchUpdater() {
		openStorePage();
	}

	@Override
	public void launchPasswordReset() {
		// Opens the root of the configured server over https.
		launch(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://" + BadFormHttpStuff.getHttpConfig().rootURL)));
	}

	/**The full version shows no ads, and no ad service is part of this build.*/
	@Override
	public void tryInterstitial() {
	}

	private void openStorePage() {
		// The market scheme opens the store app's page for this package name.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	/**Callers may be on the render thread; the activity is started from the UI thread.*/
	private void launch(final Intent intent) {
		// The intent is kept final so the posted runnable can reach it.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		});
	}
}
