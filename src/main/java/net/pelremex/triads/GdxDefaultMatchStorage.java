/*
 * Keeps at most one autosave per game type in a libGDX Preferences store, stored as a JSON string
 * under a key made of "auto" plus a four-letter type prefix. Loading parses that string and
 * decodes it into a welcome packet through Parsers.miscParser. Saving encodes the packet back to
 * JSON, and a null packet deletes the key. Both operations open the store named at construction on
 * each call.
 */
package net.pelremex.triads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.net.Parsers;

public class GdxDefaultMatchStorage implements MatchStorageIO {

	private static final String NAME_PREFIX_AUTOSAVE = "auto";
	private static final String NAME_PREFIX_PLAYER_VS_AI = "pvai";
	private static final String NAME_PREFIX_AI_VS_AI = "aiai";
	private static final String NAME_PREFIX_HOTSEAT = "htst";
	private static final String NAME_PREFIX_NETWORK = "ntwk";
	private static final String NAME_PREFIX_PUZZLE = "puzl";

	private final JsonReader reader = new JsonReader();
	private final String prefStorageKey;

	public GdxDefaultMatchStorage(String prefStorageKey) {
		this.prefStorageKey = prefStorageKey;
	}

	@Override
	public NetworkProxy.WelcomePacket loadLastAutosave(TritilesGame.GameType type) {
		NetworkProxy.WelcomePacket packet = null;
		Preferences prefs = Gdx.app.getPreferences(prefStorageKey);
		// A missing key returns the null default, so the method returns null; a hotseat save, for
		// example, lives under "autohtst".
		String matchJsonStr = prefs.getString(NAME_PREFIX_AUTOSAVE + getTypePrefix(type), null);
		if (matchJsonStr != null) {
			final JsonValue matchJson = reader.parse(matchJsonStr);
			packet = Parsers.miscParser.decodeWelcomePacket(matchJson);
		}
		return packet;
	}

	@Override
	public void overrideAutosave(TritilesGame.GameType type, NetworkProxy.WelcomePacket info) {
		Preferences prefs = Gdx.app.getPreferences(prefStorageKey);
		if (info == null) {
			prefs.remove(NAME_PREFIX_AUTOSAVE + getTypePrefix(type));
		} else {
			String matchJsonStr = Parsers.miscParser.encodeWelcomePacket(info).toString();
			prefs.putString(NAME_PREFIX_AUTOSAVE + getTypePrefix(type), matchJsonStr);
		}
		// Flushes in both branches, so a write or a removal is persisted at once.
		prefs.flush();
	}

	private static String getTypePrefix(TritilesGame.GameType type) {
		String s;
		switch (type) {
			case PLAYER_VERSUS_AI:
				s = NAME_PREFIX_PLAYER_VS_AI;
				break;
			case HOTSEAT:
				s = NAME_PREFIX_HOTSEAT;
				break;
			case PUZZLE:
				s = NAME_PREFIX_PUZZLE;
				break;
			case NETWORK:
				s = NAME_PREFIX_NETWORK;
				break;
			case AI_VERSUS_AI:
				s = NAME_PREFIX_AI_VS_AI;
				break;
			// Any GameType constant without a case here throws rather than sharing another type's
			// key.
			default:
				throw new IllegalArgumentException("Gametype not recognized: " + type);
		}
		return s;
	}
}
