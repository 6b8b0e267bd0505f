package net.pelremex.triads.net;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;

import net.pelremex.triads.Match;
import net.pelremex.triads.TempGameConstants;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.PressingMatters;
import net.pelremex.triads.protocols.RatingInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

/**Contains static-background parsers for use by the client Network Manager.
 * Encodes and decodes network data as libGDX JsonValue trees.
 */
public class Parsers {
	public static final BoardParser boardParser = new BoardParser();
	public static final MatchParser matchParser = new MatchParser();
	public static final Parsers miscParser = new Parsers();
	
	public static class ParserException extends RuntimeException {
		private static final long serialVersionUID = -17026050858644822L;

		public ParserException() {
			super();
		}
		
		public ParserException(String string) {
			super(string);
		}
	}

	/**Encode a Welcome Packet as a JSON object for transmission.*/
	public JsonValue encodeWelcomePacket(NetworkProxy.WelcomePacket pkt) {
		JsonValue ret = new JsonValue(JsonValue.ValueType.object);
		// The match object is the first child and egoMatchID is linked after it, so the packet
		// object has exactly these two named members, in this order.
		ret.child = matchParser.encodeMatchInfo(pkt.matchInfo);
		ret.child.setName("match");
		ret.child.setNext(new JsonValue(pkt.userMatchID));
		ret.child.next.setName("egoMatchID");
		return ret;
	}
	
	/**Decode a welcome packet, encode as Java object.*/
	public NetworkProxy.WelcomePacket decodeWelcomePacket(JsonValue json) {
		// egoMatchID is narrowed to short, so values outside the short range wrap silently.
		return new NetworkProxy.WelcomePacket(matchParser.decodeMatchInfo(json.get("match")), (short) json.getInt("egoMatchID"));
	}

	/**Parse the counts of waiting matches and personal invites.*/
	public PressingMatters parsePressingMatters(JsonValue json) {
		// Both counts default to 0 when absent, but a missing or JSON-null body is rejected.
		if (json == null || json.isNull()) throw new IllegalArgumentException(""+json);
		return new PressingMatters(json.getInt("matches_waiting", 0), json.getInt("personal_invites", 0));
	}
	
	/**
	 * Decodes each child of a JSON array as player metadata, in order; an empty array gives an
	 * empty list.
	 */
	public Array<PlayerMetadata> parsePlayerMetadataBatch(JsonValue json) {
		Array<PlayerMetadata> ret = new Array<PlayerMetadata>();
		for (JsonValue metaJson = json.child(); metaJson != null; metaJson = metaJson.next()) {
			ret.add(decodePlayerMetadata(metaJson));
		}
		return ret;
	}
	
	/**Encodes PlayerMeta as json object and returns.*/
	public JsonValue encodePlayerMetadata(PlayerMetadata meta) {
		JsonObjectBuilder builder = JsonObjectBuilder.obtain();
		// Color.toString() gives eight hex digits RRGGBBAA; the first six are the RRGGBB that
		// decodePlayerMetadata reads, e.g. "339999ff" becomes "339999".
		String colorHexStr = meta.color.toString().substring(0, 6);
		builder.put("hexColor", new JsonValue(colorHexStr));
		builder.put("serverID", new JsonValue(meta.serverID));
		builder.put("name", new JsonValue(meta.name));
		// The rating member is written only when a rating exists; parseRatingInfo maps its absence
		// back to null.
		if (meta.getRating() != null) {
			RatingInfo rating = meta.getRating();
			JsonObjectBuilder ratingsBuilder = JsonObjectBuilder.obtain();
			ratingsBuilder.put("wins", new JsonValue(rating.wins));
			ratingsBuilder.put("losses", new JsonValue(rating.losses));
			ratingsBuilder.put("elo", new JsonValue(rating.elo));
			builder.put("rating", ratingsBuilder.buildAndRelease());
		}
		return builder.buildAndRelease();
	}

	/**Decode a metadata object which encodes player information.*/
	public PlayerMetadata decodePlayerMetadata(JsonValue json) {
		String hexColor = json.getString("hexColor",null);
		Color color = null;
		if (hexColor != null) {
			// The incoming hex is six digits RRGGBB, so "FF" is appended to make it opaque, e.g.
			// "339999" becomes "339999FF".
			color = Color.valueOf(hexColor+"FF"); //TODO this looks very hacky.
		}
		// A missing hexColor falls back to the default player color rather than leaving it null.
		if (color == null) color = TempGameConstants.DEFAULT_PLAYER_COLOR;
		RatingInfo rating = parseRatingInfo(json.get("rating"));
		return new PlayerMetadata(json.getString("name"), json.getLong("serverID"), color, rating);
	}
	
	/**Not implemented; always returns null.*/
	public JsonValue encodeMetadata(SavedMatchMetadata meta) {
		return null;
	}
	
	/**Decode our rating info json if it exists; returns null otherwise.*/
	public RatingInfo parseRatingInfo(JsonValue jsonValue) {
		// Elo is narrowed to short; wins and losses stay int.
		return jsonValue == null ? null :
			new RatingInfo(jsonValue.getInt("wins"), jsonValue.getInt("losses"), (short) jsonValue.getInt("elo"));
	}
	
	/**
	 * When inviterInfo is non-null, every invite in the array shares that same metadata object
	 * instead of reading playerInfo.
	 */
	public Array<NetworkInvite> parseInvites(JsonValue json, PlayerMetadata inviterInfo) {
		Array<NetworkInvite> ret = new Array<NetworkInvite>();
		for (JsonValue entry = json.child(); entry != null; entry = entry.next()) {
			ret.add(parseInvite(entry, inviterInfo));
		}
		return ret;
	}
	
	/*Decode JSON object containing (naturally) invite information.
	 * @param inviterInfo The playerMetadata of the associated inviter; if null, it is read from the json.*/
	public NetworkInvite parseInvite(JsonValue json, PlayerMetadata inviterInfo) {
		PlayerMetadata metadata = inviterInfo == null ?
				decodePlayerMetadata(json.get("playerInfo")) : inviterInfo;
		
		// A missing settings member makes settingsJson null, and the next call throws
		// NullPointerException.
		JsonValue settingsJson = json.get("settings");
		//If settings JSON is null, should fail?
		NetworkInvite.MatchInviteSettings settings = new NetworkInvite.MatchInviteSettings(
				settingsJson.getInt("guestID"),
				settingsJson.getInt("moveTimer"));
		
		return new NetworkInvite(
				json.getLong("invite_id"),
				metadata,
				NetworkInvite.InviteState.valueOf(json.getString("state")),
				settings);
	}

	/**Transcribes simplified metadata for displaying in game list.*/
	public Array<SavedMatchMetadata> parseGameList(JsonValue json) {
		Array<SavedMatchMetadata> ret = new Array<SavedMatchMetadata>();
		for (JsonValue entry = json.child(); entry != null; entry = entry.next()) {
			ret.add(decodeMetadata(entry));
		}
		return ret;
	}
	
	/**
	 * endCause and eloChange are optional, giving null and -1 when absent; the other fields are
	 * required.
	 */
	public SavedMatchMetadata decodeMetadata(JsonValue json) {
		SavedMatchMetadata.EndCause endCause = null;
		String endCauseString = json.getString("endCause", null);
		if (endCauseString != null) endCause = SavedMatchMetadata.EndCause.valueOf(endCauseString);
		return new SavedMatchMetadata(
				decodePlayerMetadata(json.get("player1")),
				decodePlayerMetadata(json.get("player2")),
				(short) json.getInt("whoseTurn"),
				json.getLong("serverID"),
				Match.MatchState.valueOf(json.getString("state")),
				json.getInt("moveTimerInHours"),
				json.getLong("lastMoveTime"),
				json.getInt("eloChange", -1),
				endCause
				);
	}

	/**Parse array of ints from a json path.*/
	public int[] parseIntArray(JsonValue json) {
		int[] ret;
		// A missing or JSON-null value gives an empty array rather than throwing.
		if (json == null || json.isNull() ) {
			ret = new int[0];
			return ret;
		} else {
			int[] working = new int[json.size];
			int friendCount = 0;
			for (JsonValue entry = json.child(); entry != null; entry = entry.next()) {
				working[friendCount] = entry.asInt();
				friendCount ++;
			}
			//Copy into exactly-sized array
			ret = new int[friendCount];
			for (int i = 0; i < friendCount; i ++) {
				ret[i] = working[i];
			}
		}
		return ret;
	}

	/**Builds a json array style JSON blob from values of list.*/
	public static JsonValue encodeList(Iterable<JsonValue> list) {
		// Elements are chained through their own next links, so each JsonValue passed in is
		// modified and must not belong to another tree.
		JsonValue first = null, prev = null;
		for (JsonValue elem : list) {
			if (first == null) {
				first = elem;
			}
			else prev.setNext(elem);
			prev = elem;
		}
		JsonValue ret = new JsonValue(JsonValue.ValueType.array);
		ret.child = first;
		return ret;
	}

	/**
	 * Member order follows ObjectMap iteration order, not insertion order; each value is renamed
	 * to its key and relinked in place.
	 */
	public static JsonValue encodeObject(ObjectMap<String, JsonValue> map) {
		ObjectMap.Entries<String, JsonValue> entries = map.entries();
		JsonValue first = null, prev = null;
		for (ObjectMap.Entry<String, JsonValue> e : entries) {
			JsonValue nJson = e.value;
			nJson.setName(e.key);
			if (first == null) first = nJson;
			else prev.setNext(nJson);
			prev = nJson;
		}
		JsonValue ret = new JsonValue(JsonValue.ValueType.object);
		ret.child = first;
		return ret;
	}
	
	/**
	 * Pooled map of named JSON members; obtain one, fill it with put, then call buildAndRelease
	 * exactly once and stop using it.
	 */
	static class JsonObjectBuilder extends ObjectMap<String, JsonValue> implements Pool.Poolable {
		private static Pool<JsonObjectBuilder> builderPool = new Pool<JsonObjectBuilder>() {

			@Override
			protected JsonObjectBuilder newObject() {
				return new JsonObjectBuilder();
			}
		};
		
		public static JsonObjectBuilder obtain() {
			return builderPool.obtain();
		}
		
		//Never allow a null value to be stored
		@Override
		public JsonValue put(String key, JsonValue value) {
			if (value == null) throw new IllegalArgumentException();
			return super.put(key, value);
		}
		
		/**
		 * The built tree keeps the value objects, so freeing the builder afterwards does not empty
		 * the result; only the map is cleared.
		 */
		public JsonValue buildAndRelease() {
			synchronized (builderPool) {
				JsonValue ret = encodeObject(this);
				// free calls reset, which clears the map before the builder can be handed out
				// again.
				builderPool.free(this);
				return ret;
			}
		}

		@Override
		public void reset() {
			this.clear();
		}
	}

}
