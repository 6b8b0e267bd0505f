/*
 * Runs accounts, invites, whole online matches and error answers against a local game server
 * started for each test on a free port. Every request reports through a listener, and libGDX
 * delivers its callbacks by posting runnables to the render thread. No render loop runs here, so
 * await keeps running those posted runnables itself until a condition holds or fifteen seconds
 * pass. Each Client pairs a proxy with a NetworkManager and records the connection events and
 * pressing-matter counts it receives. Match play goes through MatchDriver on HttpNetworkMatch
 * objects, one per player, with the waiting side polling for the other's move.
 */
package net.pelremex.triads;

import static org.junit.Assert.*;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.JsonReader;

import java.io.File;
import java.lang.reflect.Field;

import net.pelremex.stubs.server.GameServerStandIn;
import net.pelremex.triads.net.BadFormHttpStuff;
import net.pelremex.triads.net.HttpNetworkMatch;
import net.pelremex.triads.net.NetworkInvite;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.net.Parsers;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.PressingMatters;
import net.pelremex.triads.protocols.RatingInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;
import net.pelremex.triads.tests.MatchDriver;
import net.pelremex.tritiles.full.MainActivityFull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The online jobs through HttpNetworkProxy and HttpNetworkMatch, built as the launcher builds
 * them, against the game server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {
	private GameServerStandIn server;
	private MainActivityFull activity;
	private TritilesGame game;

	@Before
	public void start() throws Exception {
		GdxNativesLoader.disableNativesLoading = true;
		// The keystore path comes from a system property; the server's port is read back through
		// getPort below.
		server = new GameServerStandIn(0, new File(System.getProperty("tritiles.server.keystore")), "tritiles".toCharArray(), 1);
		// Set before the activity is built, whose onCreate builds the game's network proxy.
		System.setProperty("tritiles.server.root", "localhost:" + server.getPort() + "/game-server/");
		activity = Robolectric.buildActivity(MainActivityFull.class).setup().get();
		game = (TritilesGame) activity.getApplicationListener();
	}

	@After
	public void stop() {
		server.stop();
		// Clearing the property keeps the next test from seeing this server's port.
		System.clearProperty("tritiles.server.root");
	}

	/**Runs what the app posted to its render thread, as the render loop would.*/
	@SuppressWarnings("unchecked")
	private void runPosted() throws Exception {
		// Reads AndroidApplication's private runnables array, where postRunnable queues work for
		// the render thread.
		Field field = AndroidApplication.class.getDeclaredField("runnables");
		field.setAccessible(true);
		Array<Runnable> posted = (Array<Runnable>) field.get(activity);
		Array<Runnable> now;
		// The lock is held only while copying and clearing, so the runnables run outside it, and
		// anything they post waits for the next pass.
		synchronized (posted) {
			now = new Array<Runnable>(posted);
			posted.clear();
		}
		for (Runnable r : now) r.run();
	}

	interface Condition { boolean holds(); }

	private void await(Condition condition) throws Exception {
		// Fifteen seconds from now; each pass runs posted work, then sleeps 5 ms so the network
		// threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) fail("no answer from the server");
			runPosted();
			Thread.sleep(5);
		}
	}

	static class Result<T> implements NetworkProxy.GenericListener<T> {
		/**
		 * done is set by either callback; on failure value stays null and failure holds the code,
		 * so a test reads whichever its case expects.
		 */
		T value; int failure; boolean done;
		@Override public void response(T response) { value = response; done = true; }
		@Override public void onFailure(int code) { failure = code; done = true; }
	}

	/**
	 * Returns the same Result so a test can read value or failure in one expression. The
	 * double-brace subclasses throughout issue their request in an instance initializer, with the
	 * Result itself as listener, so the request is already running when this is called.
	 */
	private <T> Result<T> await(final Result<T> result) throws Exception {
		await(new Condition() { public boolean holds() { return result.done; } });
		return result;
	}

	/**A client as the app has one: a proxy with the network manager's cache, and a listener.*/
	class Client implements NetworkProxy.ProxyListener {
		final NetworkProxy proxy;
		final NetworkManager manager;
		final Array<NetworkProxy.ConnectionEvent.Type> events = new Array<NetworkProxy.ConnectionEvent.Type>();
		PressingMatters matters;
		PlayerMetadata ego;

		Client(NetworkProxy proxy) {
			this.proxy = proxy;
			// The game's own proxy keeps the game's manager and its cache; any other proxy gets a
			// new manager that shares the game's screen manager.
			manager = proxy == game.getNetworkManager().getProxy() ? game.getNetworkManager()
					: new NetworkManager(proxy, game.getScreenManager());
			// Registering routes connection events and pressing-matter updates into this client's
			// fields.
			proxy.registerListener(this);
		}
		@Override public void onConnectionEvent(NetworkProxy.ConnectionEvent event) { events.add(event.type); }
		@Override public void onPressingMatterUpdate(PressingMatters update) { matters = update; }

		Result<PlayerMetadata> create(String email, String name) throws Exception {
			Result<PlayerMetadata> r = await(new Result<PlayerMetadata>() {{
				// Every account uses the password "secret", which the login tests below rely on.
				proxy.getGatekeeper().createNetworkUser(email, "secret".toCharArray(), name, Color.valueOf("339999FF"), this);
			}});
			// ego stays as it was when creation fails.
			if (r.value != null) ego = r.value;
			return r;
		}
	}

	private Client newClient(boolean premium) {
		return new Client(BadFormHttpStuff.buildWholeHttpProxy(premium));
	}

	private HttpNetworkMatch openMatch(Client client, NetworkProxy.WelcomePacket packet) {
		Player[] players = new Player[2];
		// The slot matching the packet's userMatchID is played live, the other comes over the
		// network. For example, Bob's packet with userMatchID 2 gives a networked slot 1 and a
		// live slot 2.
		for (int slot = 1; slot <= 2; slot++)
			players[slot - 1] = TritilesGame.TEMPbuildStubPlayer(slot,
					slot == packet.userMatchID ? Player.PlayerType.LIVE : Player.PlayerType.NETWORKED);
		return HttpNetworkMatch.buildFromInfo(packet.matchInfo, players, client.proxy.getGamemaster());
	}

	private Array<SavedMatchMetadata> history(final Client c) throws Exception {
		return await(new Result<Array<SavedMatchMetadata>>() {{ c.proxy.getMatchmaker().requestFinishedGameList(this); }}).value;
	}

	private NetworkInvite onlyInvite(final Client c, final boolean own) throws Exception {
		Array<NetworkInvite> invites = await(new Result<Array<NetworkInvite>>() {{
			// own true lists the client's own invites, false those it could accept.
			c.proxy.getMatchmaker().requestInviteList(own, this);
		}}).value;
		assertEquals(1, invites.size);
		return invites.first();
	}

	@Test
	public void accountsInviteAndAMatchPlayedToTheEnd() throws Exception {
		// The game's proxy must have the push ID before Alice's account exists, so that the ID is
		// sent along with it.
		runPosted(); // the push registration the launcher handed to the game
		final Client alice = new Client(game.getNetworkManager().getProxy());
		final Client bob = newClient(true);
		// Server IDs are handed out in creation order: Alice 1, Bob 2.
		assertEquals(1, alice.create("alice@example.org", "Alice").value.serverID);
		assertNotNull("push ID sent with the new account", server.pushUserID(alice.ego.serverID));
		assertEquals(2, bob.create("bob@example.org", "Bob").value.serverID);
		Client carol = newClient(true);
		// An email that matches Alice's up to letter case fails with code 3, a name that matches
		// hers up to case with 10, and an empty name with 4.
		assertEquals(3, carol.create("ALICE@example.org", "Carol").failure);
		assertEquals(10, carol.create("carol@example.org", "alice").failure);
		assertEquals(4, carol.create("carol@example.org", "").failure);

		// Alice posts an open invite; Bob sees and accepts it.
		final Result<Long> posted = await(new Result<Long>() {{ alice.proxy.getMatchmaker().createMatchInvite(-1, this); }});
		// The value returned on posting is the invite's server ID, as shown in Alice's own list.
		assertEquals(posted.value.longValue(), onlyInvite(alice, true).serverID);
		final NetworkInvite invite = onlyInvite(bob, false);
		assertEquals("Alice", invite.inviter.name);
		NetworkProxy.WelcomePacket bobsPacket = await(new Result<NetworkProxy.WelcomePacket>() {{
			bob.proxy.getMatchmaker().acceptInvite(invite, this);
		}}).value;
		// The accepter takes slot 2; Alice, the inviter, gets slot 1 below.
		assertEquals(2, bobsPacket.userMatchID);
		final long matchID = bobsPacket.matchInfo.meta.serverMatchID;

		Array<SavedMatchMetadata> active = await(new Result<Array<SavedMatchMetadata>>() {{
			alice.proxy.getMatchmaker().requestOngoingGameList(this);
		}}).value;
		assertEquals(matchID, active.first().serverMatchID);
		NetworkProxy.WelcomePacket alicesPacket = await(new Result<NetworkProxy.WelcomePacket>() {{
			alice.proxy.getGamemaster().requestMatchInfo(matchID, this);
		}}).value;
		assertEquals(1, alicesPacket.userMatchID);

		// Each side plays its own match; the mover's move is sent, the other polls for it.
		final MatchDriver[] sides = {new MatchDriver(openMatch(alice, alicesPacket)), new MatchDriver(openMatch(bob, bobsPacket))};
		for (MatchDriver side : sides) side.match.begin();
		// lastWhoseNext turns negative once the match ends; 40 turns is only a bound.
		for (int turn = 0; turn < 40 && sides[0].lastWhoseNext >= 0; turn++) {
			final MatchDriver mover = sides[sides[0].match.getGamemaster().whoseTurnByOrder() - 1];
			final MatchDriver waiter = sides[1 - (mover == sides[0] ? 0 : 1)];
			// Counts taken before the move, so each wait below ends on the next move heard rather
			// than an earlier one.
			final int moverHeard = mover.movesHeard, waiterHeard = waiter.movesHeard;
			assertTrue(mover.playLive());
			// The mover hears its own move only after the server has taken it, and only then does
			// the waiter poll.
			await(new Condition() { public boolean holds() { return mover.movesHeard > moverHeard; } });
			((HttpNetworkMatch) waiter.match).checkForUpdate();
			await(new Condition() { public boolean holds() { return waiter.movesHeard > waiterHeard; } });
			for (int slot = 1; slot <= 2; slot++) {
				Array<Tile> a = new Array<Tile>(), b = new Array<Tile>();
				sides[0].match.getPlayerByOrder(slot).getHand(a);
				sides[1].match.getPlayerByOrder(slot).getHand(b);
				// After every turn both clients must agree on both hands and on whose turn comes
				// next.
				assertEquals(a, b);
			}
			assertEquals(sides[0].lastWhoseNext, sides[1].lastWhoseNext);
		}
		// After the end lastWhoseNext is -1 when slot 1 won and -2 when slot 2 won, so negating it
		// gives the winner.
		short winner = (short) -sides[0].lastWhoseNext;
		assertTrue(winner == 1 || winner == 2);
		// The loser has no placement left.
		assertNull(sides[0].match.canPlayerPlaceTile(3 - winner));

		SavedMatchMetadata finished = history(bob).first();
		assertEquals(SavedMatchMetadata.EndCause.CONQUEST, finished.endCause);
		assertEquals(-winner, finished.whoseTurn);
		final long winnerID = winner == 1 ? alice.ego.serverID : bob.ego.serverID;
		RatingInfo rating = await(new Result<RatingInfo>() {{ bob.proxy.getMatchmaker().refreshUserRating(winnerID, this); }}).value;
		assertEquals(1, rating.wins);
		assertEquals(0, rating.losses);
		// A new player starts at 1500, as the last test shows, so one win here is worth 16 points.
		assertEquals(1516, rating.elo);

		// A restart re-logs in silently with the saved session of the last login (Bob's).
		final Client restarted = newClient(true);
		// The saved session belongs to Bob, because he was the last to log in when his account was
		// created.
		Result<PlayerMetadata> relogin = await(new Result<PlayerMetadata>() {{ restarted.proxy.getGatekeeper().attemptReLogin(this); }});
		assertEquals("Bob", relogin.value.name);
		// The match has ended and no invite is open, so both counts reported on re-login are zero.
		assertEquals(0, restarted.matters.matchesWaiting);
		assertEquals(0, restarted.matters.privateInvites);
	}

	@Test
	public void resignTimeoutAndServerAnswersThatChangeTheClient() throws Exception {
		// Alice plays the free client and Bob the premium one; the move limit below depends on
		// that.
		final Client alice = newClient(false), bob = newClient(true);
		alice.create("alice@example.org", "Alice");
		bob.create("bob@example.org", "Bob");
		// Two invites aimed at Bob: he sees them counted, accepts both.
		for (int i = 0; i < 2; i++)
			await(new Result<Long>() {{ alice.proxy.getMatchmaker().createMatchInvite(bob.ego.serverID, this); }});
		final Client bobAgain = newClient(true);
		// The re-login reports pressing matters, which show both invites aimed at Bob.
		await(new Result<PlayerMetadata>() {{ bobAgain.proxy.getGatekeeper().attemptReLogin(this); }});
		assertEquals(2, bobAgain.matters.privateInvites);
		final NetworkProxy.WelcomePacket[] packets = new NetworkProxy.WelcomePacket[2];
		for (int i = 0; i < 2; i++) {
			// Each round lists Bob's invites afresh and accepts the first one listed.
			final NetworkInvite invite = await(new Result<Array<NetworkInvite>>() {{
				bob.proxy.getMatchmaker().requestInviteList(false, this); }}).value.first();
			packets[i] = await(new Result<NetworkProxy.WelcomePacket>() {{ bob.proxy.getMatchmaker().acceptInvite(invite, this); }}).value;
		}

		// Alice plays a free client: her second move of the day hits the move limit.
		final long first = packets[0].matchInfo.meta.serverMatchID, second = packets[1].matchInfo.meta.serverMatchID;
		// Alice fetches the first match from the server, since only Bob received its packet on
		// accepting.
		final MatchDriver alices = new MatchDriver(openMatch(alice, await(new Result<NetworkProxy.WelcomePacket>() {{
			alice.proxy.getGamemaster().requestMatchInfo(first, this); }}).value));
		final MatchDriver bobs = new MatchDriver(openMatch(bob, packets[0]));
		assertTrue(alices.playLive());
		await(new Condition() { public boolean holds() { return alices.movesHeard == 1; } });
		((HttpNetworkMatch) bobs.match).checkForUpdate();
		await(new Condition() { public boolean holds() { return bobs.movesHeard == 1; } });
		assertTrue(bobs.playLive());
		await(new Condition() { public boolean holds() { return bobs.movesHeard == 2; } });
		((HttpNetworkMatch) alices.match).checkForUpdate();
		await(new Condition() { public boolean holds() { return alices.movesHeard == 2; } });
		// Alice's third move of the match is her second, and the server refuses it.
		assertTrue(alices.playLive());
		await(new Condition() { public boolean holds() {
			return alice.events.contains(NetworkProxy.ConnectionEvent.Type.TRIAL_MOVE_LIMIT_REACHED, false); } });
		// The refused move was never heard, so the count stays at 2.
		assertEquals(2, alices.movesHeard);

		// Alice resigns the first match: Bob wins it.
		assertTrue(await(new Result<Boolean>() {{ alice.proxy.getGamemaster().sendMatchCommand(first,
				NetworkProxy.GamemasterProxy.MatchCommand.RESIGN, this); }}).value);
		SavedMatchMetadata resigned = history(bob).first();
		assertEquals(SavedMatchMetadata.EndCause.RESIGNATION, resigned.endCause);
		// -2 records slot 2, Bob, as the winner.
		assertEquals(-2, resigned.whoseTurn);

		// In the second match Alice is on turn: Bob may claim only once her time has run out.
		Result<Boolean> early = await(new Result<Boolean>() {{ bob.proxy.getGamemaster().sendMatchCommand(second,
				NetworkProxy.GamemasterProxy.MatchCommand.CLAIM_VICTORY, this); }});
		// Alice's time has not run out, so Bob's claim fails with code 2.
		assertEquals(2, early.failure);
		// Moves the server's clock 49 hours ahead, past Alice's time to move.
		server.advanceClock(49 * 3600);
		// The player on turn cannot claim the win, even once her time has run out.
		assertEquals(2, await(new Result<Boolean>() {{ alice.proxy.getGamemaster().sendMatchCommand(second,
				NetworkProxy.GamemasterProxy.MatchCommand.CLAIM_VICTORY, this); }}).failure);
		assertTrue(await(new Result<Boolean>() {{ bob.proxy.getGamemaster().sendMatchCommand(second,
				NetworkProxy.GamemasterProxy.MatchCommand.CLAIM_VICTORY, this); }}).value);
		Array<SavedMatchMetadata> bobsHistory = history(bob);
		assertEquals(2, bobsHistory.size);
		// Matches are listed in the order they finished, so the timeout is the second entry.
		assertEquals(SavedMatchMetadata.EndCause.TIMEOUT, bobsHistory.get(1).endCause);
		assertEquals(-2, bobsHistory.get(1).whoseTurn);
		RatingInfo alicesRating = await(new Result<RatingInfo>() {{
			bob.proxy.getMatchmaker().refreshUserRating(alice.ego.serverID, this); }}).value;
		assertEquals(2, alicesRating.losses);
		// Two losses at 16 points each take Alice from 1500 to 1468.
		assertEquals(1468, alicesRating.elo);

		// Logged off, Alice's next request finds her disconnected.
		await(new Result<Boolean>() {{ alice.proxy.getGatekeeper().logout(this); }});
		// The first request after logout fails with code 6, and the proxy reports a disconnection.
		assertEquals(6, await(new Result<Array<NetworkInvite>>() {{
			alice.proxy.getMatchmaker().requestInviteList(false, this); }}).failure);
		assertTrue(alice.events.contains(NetworkProxy.ConnectionEvent.Type.DISCONNECTED, false));
	}

	@Test
	public void searchProfilesFriendsInvitesAndLoginErrors() throws Exception {
		final Client alice = newClient(true), bob = newClient(true);
		// With no saved session the silent re-login fails at once, so a start never waits on it.
		assertEquals(6, await(new Result<PlayerMetadata>() {{ alice.proxy.getGatekeeper().attemptReLogin(this); }}).failure);
		alice.create("alice@example.org", "Alice");
		bob.create("bob@example.org", "Bob");

		// Searching for "bo" fails with code 4, while "BOB" finds Bob whatever the letter case.
		assertEquals(4, await(new Result<Array<PlayerMetadata>>() {{ alice.proxy.getMatchmaker().searchUsers("bo", this); }}).failure);
		Array<PlayerMetadata> found = await(new Result<Array<PlayerMetadata>>() {{
			alice.proxy.getMatchmaker().searchUsers("BOB", this); }}).value;
		assertEquals(1, found.size);
		final PlayerMetadata bobsProfile = found.first();
		RatingInfo rating = await(new Result<RatingInfo>() {{
			alice.proxy.getMatchmaker().refreshUserRating(bobsProfile.serverID, this); }}).value;
		assertEquals(0, rating.wins);
		assertEquals(1500, rating.elo);

		await(new Result<Void>() {{ alice.proxy.getMatchmaker().addFriend(bobsProfile.serverID, true, this); }});
		Array<PlayerMetadata> friends = await(new Result<Array<PlayerMetadata>>() {{ alice.proxy.getMatchmaker().fetchFriends(this); }}).value;
		assertEquals("Bob", friends.first().name);
		// Adding a friend also marks the cached profile, and removing one clears the mark.
		assertTrue(alice.manager.getCache().getPlayerMetadata(bobsProfile.serverID).isFriendToEgo());
		await(new Result<Void>() {{ alice.proxy.getMatchmaker().addFriend(bobsProfile.serverID, false, this); }});
		assertEquals(0, await(new Result<Array<PlayerMetadata>>() {{ alice.proxy.getMatchmaker().fetchFriends(this); }}).value.size);
		assertFalse(alice.manager.getCache().getPlayerMetadata(bobsProfile.serverID).isFriendToEgo());
		// A friend list longer than a hundred is read whole.
		StringBuilder ids = new StringBuilder("[0");
		// Builds "[0,1,...,100]", which has 101 entries.
		for (int i = 1; i <= 100; i++) ids.append(',').append(i);
		assertEquals(101, Parsers.miscParser.parseIntArray(new JsonReader().parse(ids + "]")).length);

		// An invite to Bob, withdrawn again.
		await(new Result<Long>() {{ alice.proxy.getMatchmaker().createMatchInvite(bobsProfile.serverID, this); }});
		final NetworkInvite mine = onlyInvite(alice, true);
		// The invite records Bob as its opponent, and Bob sees exactly one aimed at him.
		assertEquals(bobsProfile.serverID, mine.settings.opponentID);
		onlyInvite(bob, false);
		await(new Result<Void>() {{ alice.proxy.getMatchmaker().withdrawInvite(mine.serverID, this); }});
		assertEquals(0, await(new Result<Array<NetworkInvite>>() {{ bob.proxy.getMatchmaker().requestInviteList(false, this); }}).value.size);

		final Client stranger = newClient(true);
		// A wrong password fails with code 5; the right one then logs in as Alice.
		assertEquals(5, await(new Result<PlayerMetadata>() {{
			stranger.proxy.getGatekeeper().login("alice@example.org", "wrong".toCharArray(), this); }}).failure);
		assertEquals("Alice", await(new Result<PlayerMetadata>() {{
			stranger.proxy.getGatekeeper().login("alice@example.org", "secret".toCharArray(), this); }}).value.name);

		// After a server update this client is too old: it is told so, and the request's listener never hears.
		server.requireClientNumber(5);
		// Built without a request in its initializer, so the login below is the one it listens to.
		// The wait is on the connection event instead, since this listener is never called.
		final Result<PlayerMetadata> refused = new Result<PlayerMetadata>();
		stranger.proxy.getGatekeeper().login("alice@example.org", "secret".toCharArray(), refused);
		await(new Condition() { public boolean holds() {
			return stranger.events.contains(NetworkProxy.ConnectionEvent.Type.INCOMPATIBLE_CLIENT, false); } });
		assertFalse(refused.done);

		// With the server gone, a request fails instead of leaving its caller waiting.
		server.stop();
		// Both an ongoing list request and a login fail with code 66 once the server is gone.
		assertEquals(66, await(new Result<Array<SavedMatchMetadata>>() {{ stranger.proxy.getMatchmaker().requestOngoingGameList(this); }}).failure);
		assertEquals(66, await(new Result<PlayerMetadata>() {{
			stranger.proxy.getGatekeeper().login("alice@example.org", "secret".toCharArray(), this); }}).failure);
	}
}
