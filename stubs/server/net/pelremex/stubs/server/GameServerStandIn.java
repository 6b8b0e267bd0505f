/*
 * STAND-IN for the game server, which cannot be had. It speaks the client's protocol (form posts
 * with "cmd" to login.php, matchmaker.php and gamemaster.php under any root; a PHPSESSID cookie;
 * HTTP 200 with {"code": N}) over TLS on loopback, and keeps users, sessions, friends, invites,
 * matches, moves, ratings and push IDs in memory. The rules and the JSON are the project's own:
 * ClientMatch and MatchFactory judge and deal, Parsers, MatchParser and BoardParser write replies.
 * No push message is ever sent. README: how to start it on its own.
 */
package net.pelremex.stubs.server;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.pelremex.triads.Board;
import net.pelremex.triads.ClientMatch;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.Match;
import net.pelremex.triads.MatchFactory;
import net.pelremex.triads.Player;
import net.pelremex.triads.Tile;
import net.pelremex.triads.impl.AbstractPlayer;
import net.pelremex.triads.impl.DefaultGameMove;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.net.Parsers;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.RatingInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

public class GameServerStandIn {
	static final int SUCCESS = 1, FAILURE = 2, EMAIL_IS_USED = 3, MISSING_PARAMETERS = 4,
			BAD_CREDENTIALS = 5, NOT_LOGGED_IN = 6, INCOMPATIBLE_CLIENT = 9,
			DISPLAY_NAME_IN_USE = 10, MOVE_LIMIT_REACHED = 11;
	static final int START_ELO = 1500, ELO_STEP = 16, MOVE_TIMER_DAYS = 2;

	private final HttpsServer server;
	/**Moves a free client may submit a day.*/
	private final int freeDailyMoveLimit;
	private long clockOffsetSeconds;
	private int clientNumber = 4;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<Long, Invite> invites = new LinkedHashMap<Long, Invite>();
	private final Map<Long, ServerMatch> matches = new LinkedHashMap<Long, ServerMatch>();
	private long nextInviteID = 1, nextMatchID = 1;

	static class User {
		int id; String email, pw, name, hex; int wins, losses; short elo = START_ELO;
		final Set<Integer> friends = new LinkedHashSet<Integer>();
		String pushUserID, pushServiceName;
		long moveDay; int movesThatDay;
	}

	static class Session { final User user; boolean premium; Session(User u) { user = u; } }

	static class Invite {
		long id; User inviter; int guestID; String state = "WAITING";
	}

	class ServerMatch {
		final long id;
		final User[] players;
		final Match match;
		final Array<GameMove> moves = new Array<GameMove>();
		Match.MatchState state = Match.MatchState.ACTIVE;
		short whoseTurn = 1;
		SavedMatchMetadata.EndCause endCause;
		int eloChange = -1;
		long lastMoveTime = now();

		ServerMatch(long id, User p1, User p2) {
			this.id = id;
			players = new User[] {p1, p2};
			match = MatchFactory.createNewMatch(seat(1), seat(2), ClientMatch.getBuilder().setMetadata(
					SavedMatchMetadata.lazyCreateNew(p1.name, p1.id, p2.name, p2.id, (int) id, Match.MatchState.ACTIVE)));
			// Each accepted move comes back here with whose turn is next; the wire copy carries
			// that and the drawn tile.
			match.registerListener(new Match.MatchListener() {
				@Override
				public void onMoveMade(Player p, GameMove m, short whoseNext) {
					moves.add(new DefaultGameMove(new DefaultGameMove(m.getTileDrawID(), m.getPlayerSlotID(), m.getMoveNumber(),
							m.getTileslotX(), m.getTileslotY(), m.getTileOrientation(), null, whoseNext), m.getNextTile()));
				}
				@Override
				public void onMatchEvent(Match.MatchListener.MatchEvent event) {}
			});
		}

		short slotOf(User u) { return (short) (players[0] == u ? 1 : players[1] == u ? 2 : 0); }

		SavedMatchMetadata meta() {
			return new SavedMatchMetadata(playerMeta(players[0]), playerMeta(players[1]), whoseTurn, id, state,
					MOVE_TIMER_DAYS * 24, lastMoveTime, eloChange, endCause);
		}

		MatchInfo info() {
			Array<Tile> tiles = new Array<Tile>();
			match.getTileManager().getAllTiles(tiles);
			return new MatchInfo.InfoBuilder().setTileByDrawOrder(tiles)
					.setBoard(Board.generateDefaultHexBoard().buildBoardInfo())
					.setWhoseTurnByMatchSlot(match.getGamemaster().whoseTurnByOrder()).setServerID(id)
					.setState(state).setMovesInOrder(moves).setMetadata(meta()).build();
		}

		void finish(int winnerSlot, SavedMatchMetadata.EndCause cause) {
			state = Match.MatchState.FINISHED;
			endCause = cause;
			whoseTurn = (short) -winnerSlot;
			User winner = players[winnerSlot - 1], loser = players[2 - winnerSlot];
			winner.wins++; winner.elo += ELO_STEP;
			loser.losses++; loser.elo -= ELO_STEP;
			eloChange = ELO_STEP;
		}
	}

	private static Player seat(int slot) {
		return new AbstractPlayer((short) slot, Player.PlayerType.NETWORKED) {
			@Override public void update(float delta) {}
			@Override public void onMoveMade(Player player, GameMove move, short whoseNext) {}
			@Override public void onMatchEvent(Match.MatchListener.MatchEvent event) {}
		};
	}

	/**
	 * Serves on loopback at the given port (0 picks a free one) with the key in a PKCS12 store.
	 */
	public GameServerStandIn(int port, File keyStore, char[] password, int freeDailyMoveLimit) throws Exception {
		this.freeDailyMoveLimit = freeDailyMoveLimit;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		try { ks.load(in, password); } finally { in.close(); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	/**Moves this server's clock on, e.g. past a move timer.*/
	public synchronized void advanceClock(long seconds) { clockOffsetSeconds += seconds; }

	/**From now on only clients of this compatibility number (or its premium negative) are served.*/
	public synchronized void requireClientNumber(int ccn) { clientNumber = ccn; }

	/**The push registration ID the server holds for a user, or null.*/
	public synchronized String pushUserID(long userID) {
		User u = users.get((int) userID);
		return u == null ? null : u.pushUserID;
	}

	private long now() { return System.currentTimeMillis() / 1000 + clockOffsetSeconds; }

	// HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = parseForm(readAll(ex.getRequestBody()));
			String sessID = null, cookies = ex.getRequestHeaders().getFirst("Cookie");
			if (cookies != null) for (String c : cookies.split("; ?")) {
				if (c.startsWith("PHPSESSID=")) sessID = c.substring("PHPSESSID=".length());
			}
			Reply reply;
			synchronized (this) {
				reply = dispatch(path.substring(path.lastIndexOf('/') + 1), params, sessions.get(sessID));
			}
			if (reply.newSessionID != null) ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + reply.newSessionID + "; path=/");
			byte[] body = reply.json.prettyPrint(JsonWriter.OutputType.json, 0).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> ret = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) ret.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return ret;
	}

	static class Reply {
		final JsonValue json; String newSessionID;
		Reply(JsonValue json) { this.json = json; }
	}

	private static Reply reply(int code, Object... members) {
		Object[] all = new Object[members.length + 2];
		all[0] = "code"; all[1] = code;
		System.arraycopy(members, 0, all, 2, members.length);
		return new Reply(obj(all));
	}

	// JSON, built with the project's own encoders

	private static JsonValue obj(Object... namesAndValues) {
		ObjectMap<String, JsonValue> map = new ObjectMap<String, JsonValue>();
		for (int i = 0; i < namesAndValues.length; i += 2) map.put((String) namesAndValues[i], value(namesAndValues[i + 1]));
		return Parsers.encodeObject(map);
	}

	private static JsonValue value(Object o) {
		if (o instanceof JsonValue) return (JsonValue) o;
		if (o instanceof String) return new JsonValue((String) o);
		if (o instanceof Boolean) return new JsonValue((Boolean) o);
		return new JsonValue(((Number) o).longValue());
	}

	private static JsonValue list(List<JsonValue> items) { return Parsers.encodeList(items); }

	private PlayerMetadata playerMeta(User u) {
		return new PlayerMetadata(u.name, u.id, Color.valueOf(u.hex + "FF"), new RatingInfo(u.wins, u.losses, u.elo));
	}

	private JsonValue playerJson(User u) {
		return Parsers.miscParser.encodePlayerMetadata(playerMeta(u));
	}

	private JsonValue metaJson(ServerMatch m) {
		JsonValue meta = Parsers.matchParser.encodeMatchInfo(m.info()).get("meta");
		meta.prev = meta.next = null;
		return meta;
	}

	private JsonValue welcomePacket(ServerMatch m, User u) {
		return Parsers.miscParser.encodeWelcomePacket(new NetworkProxy.WelcomePacket(m.info(), m.slotOf(u)));
	}

	private static JsonValue moveJson(GameMove move) {
		JsonValue json = Parsers.matchParser.encodeGameMove(move);
		if (move.getNextTile() != null) {
			JsonValue tile = Parsers.boardParser.encodeTile(move.getNextTile());
			tile.setName("replacementTile");
			JsonValue last = json.child;
			while (last.next != null) last = last.next;
			last.setNext(tile);
			tile.setPrev(last);
		}
		return json;
	}

	private JsonValue pressingMatters(User u) {
		int waiting = 0, invited = 0;
		for (ServerMatch m : matches.values())
			if (m.state == Match.MatchState.ACTIVE && m.slotOf(u) == m.whoseTurn) waiting++;
		for (Invite i : invites.values()) if (i.guestID == u.id && "WAITING".equals(i.state)) invited++;
		return obj("matches_waiting", waiting, "personal_invites", invited);
	}

	private JsonValue friendIDs(User u) {
		List<JsonValue> ids = new ArrayList<JsonValue>();
		for (int id : u.friends) ids.add(new JsonValue(id));
		return list(ids);
	}

	// Commands

	private Reply dispatch(String service, Map<String, String> p, Session session) {
		String cmd = p.get("cmd");
		if (cmd == null) return reply(MISSING_PARAMETERS);
		String ccn = p.get("ccn");
		boolean loginService = "login.php".equals(service);
		if ((loginService || ccn != null) && !String.valueOf(clientNumber).equals(ccn)
				&& !String.valueOf(-clientNumber).equals(ccn)) return reply(INCOMPATIBLE_CLIENT);
		if (loginService && "login".equals(cmd)) return login(p);
		if (loginService && "create_user".equals(cmd)) return createUser(p);
		if (session == null) return reply(NOT_LOGGED_IN);
		User me = session.user;
		if (loginService) {
			switch (cmd) {
				case "check_login":
					if (!String.valueOf(me.id).equals(p.get("given_user_id"))) return reply(NOT_LOGGED_IN);
					session.premium = "-4".equals(ccn);
					takePushID(me, p);
					return reply(SUCCESS, "pointsOfInterest", pressingMatters(me), "friend_ids", friendIDs(me));
				case "logout":
					sessions.values().remove(session);
					if ("true".equals(p.get("unregister_all_push_accounts"))) me.pushUserID = me.pushServiceName = null;
					return reply(SUCCESS);
				case "register_push_id":
					if (p.get("push_user_id") == null || p.get("push_service_name") == null) return reply(MISSING_PARAMETERS);
					takePushID(me, p);
					return reply(SUCCESS);
				case "get_my_notifications":
					return reply(SUCCESS, "pointsOfInterest", pressingMatters(me));
			}
		} else if ("matchmaker.php".equals(service)) {
			return matchmaker(cmd, p, me);
		} else if ("gamemaster.php".equals(service)) {
			return gamemaster(cmd, p, session);
		}
		return reply(FAILURE);
	}

	private Reply login(Map<String, String> p) {
		String email = p.get("email"), pw = p.get("pw");
		if (email == null || pw == null) return reply(MISSING_PARAMETERS);
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email) && u.pw.equals(pw)) {
				takePushID(u, p);
				return loggedIn(u, p, reply(SUCCESS, "userInfo", playerJson(u), "friend_ids", friendIDs(u),
						"pointsOfInterest", pressingMatters(u)));
			}
		}
		return reply(BAD_CREDENTIALS);
	}

	private Reply createUser(Map<String, String> p) {
		String email = p.get("email"), pw = p.get("pw"), name = p.get("name"), hex = p.get("hex");
		if (email == null || pw == null || name == null || hex == null || email.isEmpty() || pw.isEmpty()
				|| name.isEmpty() || !hex.matches("[0-9a-fA-F]{6}")) return reply(MISSING_PARAMETERS);
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) return reply(EMAIL_IS_USED);
			if (u.name.equalsIgnoreCase(name)) return reply(DISPLAY_NAME_IN_USE);
		}
		User u = new User();
		u.id = users.size() + 1; u.email = email; u.pw = pw; u.name = name; u.hex = hex;
		users.put(u.id, u);
		takePushID(u, p);
		return loggedIn(u, p, reply(SUCCESS, "userInfo", playerJson(u)));
	}

	private Reply loggedIn(User u, Map<String, String> p, Reply reply) {
		Session session = new Session(u);
		session.premium = "-4".equals(p.get("ccn"));
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder id = new StringBuilder();
		for (byte b : bytes) id.append(String.format("%02x", b & 0xff));
		reply.newSessionID = id.toString();
		sessions.put(reply.newSessionID, session);
		return reply;
	}

	private static void takePushID(User u, Map<String, String> p) {
		if (p.get("push_user_id") != null && p.get("push_service_name") != null) {
			u.pushUserID = p.get("push_user_id");
			u.pushServiceName = p.get("push_service_name");
		}
	}

	private User userParam(Map<String, String> p, String name) {
		try {
			return users.get(Integer.parseInt(p.get(name)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Reply matchmaker(String cmd, Map<String, String> p, User me) {
		switch (cmd) {
			case "get_active_matches":
			case "get_match_history": {
				boolean finished = "get_match_history".equals(cmd);
				List<JsonValue> list = new ArrayList<JsonValue>();
				for (ServerMatch m : matches.values())
					if (m.slotOf(me) != 0 && (m.state == Match.MatchState.FINISHED) == finished) list.add(metaJson(m));
				return reply(SUCCESS, "matchList", list(list));
			}
			case "fetch_user_ratings": {
				User u = userParam(p, "id");
				if (u == null) return reply(FAILURE);
				return reply(SUCCESS, "rating", obj("wins", u.wins, "losses", u.losses, "elo", u.elo));
			}
			case "create_invite": {
				Invite invite = new Invite();
				invite.guestID = -1;
				if (p.get("guest_id") != null) {
					User guest = userParam(p, "guest_id");
					if (guest == null || guest == me) return reply(FAILURE);
					invite.guestID = guest.id;
				}
				invite.id = nextInviteID++;
				invite.inviter = me;
				invites.put(invite.id, invite);
				return reply(SUCCESS, "invite_id", invite.id);
			}
			case "search_users": {
				String needle = p.get("needle");
				if (needle == null || needle.length() < 3) return reply(MISSING_PARAMETERS);
				List<JsonValue> found = new ArrayList<JsonValue>();
				for (User u : users.values())
					if (u.name.toLowerCase().contains(needle.toLowerCase())) found.add(playerJson(u));
				return reply(SUCCESS, "userList", list(found));
			}
			case "add_friend":
			case "remove_friend": {
				User friend = userParam(p, "friend_id");
				if (friend == null || friend == me) return reply(FAILURE);
				if ("add_friend".equals(cmd)) me.friends.add(friend.id);
				else me.friends.remove(friend.id);
				return reply(SUCCESS);
			}
			case "fetch_friends": {
				List<JsonValue> friends = new ArrayList<JsonValue>();
				for (int id : me.friends) friends.add(playerJson(users.get(id)));
				return reply(SUCCESS, "userList", list(friends));
			}
			case "accept_invite": {
				Invite invite = invite(p);
				if (invite == null || !"WAITING".equals(invite.state) || invite.inviter == me
						|| (invite.guestID != -1 && invite.guestID != me.id)) return reply(FAILURE);
				invite.state = "ACCEPTED";
				ServerMatch m = new ServerMatch(nextMatchID++, invite.inviter, me);
				matches.put(m.id, m);
				return reply(SUCCESS, "welcomePacket", welcomePacket(m, me));
			}
			case "get_invites": {
				boolean own = "true".equals(p.get("ego_owned"));
				List<JsonValue> list = new ArrayList<JsonValue>(), guests = new ArrayList<JsonValue>();
				for (Invite i : invites.values()) {
					if (!"WAITING".equals(i.state)) continue;
					if (own ? i.inviter != me : i.inviter == me || (i.guestID != -1 && i.guestID != me.id)) continue;
					list.add(obj("invite_id", i.id, "state", i.state,
							"settings", obj("guestID", i.guestID, "moveTimer", MOVE_TIMER_DAYS),
							"playerInfo", playerJson(i.inviter)));
					if (own && i.guestID != -1) guests.add(playerJson(users.get(i.guestID)));
				}
				return own ? reply(SUCCESS, "invites", list(list), "guest_metas", list(guests))
						: reply(SUCCESS, "invites", list(list));
			}
			case "withdraw_invite": {
				Invite invite = invite(p);
				if (invite == null || invite.inviter != me || !"WAITING".equals(invite.state)) return reply(FAILURE);
				invites.remove(invite.id);
				return reply(SUCCESS);
			}
		}
		return reply(FAILURE);
	}

	private Invite invite(Map<String, String> p) {
		try {
			return invites.get(Long.parseLong(p.get("invite_id")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Reply gamemaster(String cmd, Map<String, String> p, Session session) {
		User me = session.user;
		ServerMatch m;
		try {
			m = matches.get(Long.parseLong(p.get("match_id")));
		} catch (NumberFormatException e) {
			return reply(MISSING_PARAMETERS);
		}
		if (m == null || m.slotOf(me) == 0) return reply(FAILURE);
		short slot = m.slotOf(me);
		switch (cmd) {
			case "get_match":
				return reply(SUCCESS, "welcomePacket", welcomePacket(m, me));
			case "get_move_list": {
				List<JsonValue> next = new ArrayList<JsonValue>();
				int last = Integer.parseInt(p.get("last_known_move"));
				if (last < m.moves.size) next.add(moveJson(m.moves.get(last)));
				return reply(SUCCESS, "move_list", list(next));
			}
			case "submit_move": {
				if (m.state != Match.MatchState.ACTIVE) return reply(FAILURE);
				long day = now() / 86400;
				if (me.moveDay != day) { me.moveDay = day; me.movesThatDay = 0; }
				if (!session.premium && me.movesThatDay >= freeDailyMoveLimit) return reply(MOVE_LIMIT_REACHED);
				int before = m.moves.size;
				try {
					m.match.registerGameMove(new DefaultGameMove(Short.parseShort(p.get("tile_id")), slot,
							Short.parseShort(p.get("move_num")), Integer.parseInt(p.get("x")), Integer.parseInt(p.get("y")),
							Tile.ORIENTATION.valueOf(p.get("orientation")), null));
				} catch (RuntimeException illegal) {
					return reply(FAILURE);
				}
				if (m.moves.size == before) return reply(FAILURE);
				me.movesThatDay++;
				GameMove move = m.moves.peek();
				m.lastMoveTime = now();
				if (move.whoseTurnNow() < 0) m.finish(-move.whoseTurnNow(), SavedMatchMetadata.EndCause.CONQUEST);
				else m.whoseTurn = move.whoseTurnNow();
				return reply(SUCCESS, "new_move", moveJson(move));
			}
			case "resign_match":
				if (m.state != Match.MatchState.ACTIVE) return reply(FAILURE);
				m.finish(3 - slot, SavedMatchMetadata.EndCause.RESIGNATION);
				return reply(SUCCESS);
			case "claim_victory":
				if (m.state != Match.MatchState.ACTIVE || m.whoseTurn != 3 - slot
						|| m.meta().getSecondsLeftToMove(now()) >= 0) return reply(FAILURE);
				m.finish(slot, SavedMatchMetadata.EndCause.TIMEOUT);
				return reply(SUCCESS);
		}
		return reply(FAILURE);
	}

	/**Runs the stand-in until the process ends: args [port], key store from -Dtritiles.server.keystore.*/
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File store = new File(System.getProperty("tritiles.server.keystore", "target/tls/server.p12"));
		GameServerStandIn server = new GameServerStandIn(port, store, "tritiles".toCharArray(), 50);
		System.out.println("Game server stand-in at https://localhost:" + server.getPort() + "/game-server/");
	}
}
