/*
 * Exercises the match parser and the welcome-packet decoder against the fixed JSON strings from
 * TestJsonSupplier. Match info is checked by decoding, re-encoding and decoding again, then
 * comparing the two objects. Game moves are decoded with either a stub or a real tile manager and
 * checked against known values from the fixture.
 */
package net.pelremex.triads.net.tests;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import junit.framework.TestCase;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;
import net.pelremex.triads.TileManager;
import net.pelremex.triads.impl.AbstractDefaultMatch;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.net.Parsers;
import net.pelremex.triads.protocols.MatchInfo;

public class MatchParserTest extends TestCase {
	private final JsonReader reader = new JsonReader();

	public void testParseWelcomePacket() {
		
		String welcomePacketString = TestJsonSupplier.getWelcomePacket(); 
		JsonValue json = reader.parse(welcomePacketString);
		NetworkProxy.WelcomePacket result = Parsers.miscParser.decodeWelcomePacket(json);
		// Both whoseTurn entries in the fixture's match object are 2, so reading 2 back shows that
		// the nested "match" object was reached through decodeWelcomePacket.
		assertEquals(2, result.matchInfo.whoseTurnByMatchSlot);
		//TODO actually a full test would do more.
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testEncodeMatchInfo() {
		//First we get from a stable json form.
		final String matchInfoJsonStr = TestJsonSupplier.getMatchInfo();
		JsonValue matchInfoJson = reader.parse(matchInfoJsonStr);
		//Get our orig
		MatchInfo orig = Parsers.matchParser.decodeMatchInfo(matchInfoJson);
		
		//Encode to json and decode again.
		JsonValue resultJson = Parsers.matchParser.encodeMatchInfo(orig);
		// The fixture writes ids such as "19" as quoted strings, so comparing two decoded objects
		// keeps the test independent of how encodeMatchInfo formats those fields.
		MatchInfo result = Parsers.matchParser.decodeMatchInfo(resultJson);
		
		//Compare for equality.
		assertEquals(orig, result);
	}

	public void testDecodeMatchInfo() {
		//Get string from our json source-file equivalent.
		final String matchInfoJsonStr = TestJsonSupplier.getMatchInfo();
		JsonValue matchInfoJson = reader.parse(matchInfoJsonStr);
		
		//Decode once, encode, decode again--then we have the basic object.
		MatchInfo first = Parsers.matchParser.decodeMatchInfo(matchInfoJson);
		JsonValue resultJson = Parsers.matchParser.encodeMatchInfo(first);
		MatchInfo second = Parsers.matchParser.decodeMatchInfo(resultJson);
		
		//Check object equality; useful for checking if major changes break compatibility.
		assertTrue(first.equals(second));
	}

	public void testDecodeGameMove() {
		//Set up our simulation-parts.
		TestJsonSupplier.getModelTile(1);
		JsonValue json = reader.parse(TestJsonSupplier.getGameMove());
		// Only getTileByDrawOrder returns real data; every other method returns null or does
		// nothing.
		TileManager testTileGuy = new TileManager() {
			@Override
			public PlayedTile registerTileAsPlayed(short tileDrawID, Tile.ORIENTATION boardOrientation) {
				return null;
			}
			@Override
			public void registerTile(Array<Tile> tiles) {
			}
			@Override
			public void registerTile(Tile tile) {
			}
			@Override
			public void getTilesByOwnerMatchID(short matchID, boolean includePlayed,
					Array<Tile> scratchTileList) {
			}
			@Override
			public Tile getTileByDrawOrder(int i) {
				Tile modelTile = TestJsonSupplier.getModelTile(1);
				// Returns the model tile only when its order ID equals the requested index,
				// otherwise null.
				if (modelTile.getOrderID() != i) modelTile = null;
				return modelTile;
			}
			@Override
			public void getAllTiles(Array<Tile> scratchTileList) {
			}
			@Override
			public Tile drawNewTile(short matchID) {
				return null;
			}
		};
		
		//Do the work.
		GameMove result = Parsers.matchParser.decodeGameMove(json, testTileGuy);
		assertNotNull(result);
		GameMove ex = TestJsonSupplier.getModelGameMove(testTileGuy);
		// The expected move carries moveID 3, playerID 1, tileID 3, slot (4, 2) and UPRIGHT, the
		// same values as the getGameMove JSON.
		assertTrue(ex.equalsExceptTileAndWhoseNext(result));
	}

	/**
	 * The fixture's move list decodes in order; a missing list gives an empty array.
	 */
	public void testParseGameMoves() {
		JsonValue json = reader.parse(TestJsonSupplier.getMatchInfo());
		// Builds a working tile manager from the fixture's decoded tiles, so each move's tileID
		// can resolve to a tile.
		TileManager tiles = new AbstractDefaultMatch.InternalTileManager(
				Parsers.matchParser.decodeMatchInfo(json).tileByDrawOrder);
		Array<GameMove> moves = Parsers.matchParser.parseGameMoves(json.get("moveList"), tiles);
		// The fixture's moveList has three entries; the third is id 25 with moveID 3, playerID 1,
		// tileID 3, x 4, y 2 and UPRIGHT, which the assertions below check.
		assertEquals(3, moves.size);
		assertEquals(3, moves.get(2).getMoveNumber());
		assertEquals(3, moves.get(2).getTileDrawID());
		assertEquals(4, moves.get(2).getTileslotX());
		assertEquals(2, moves.get(2).getTileslotY());
		assertEquals(1, moves.get(2).getPlayerSlotID());
		assertEquals(Tile.ORIENTATION.UPRIGHT, moves.get(2).getTileOrientation());
		// A null list with a null tile manager must give an empty array rather than throw.
		assertEquals(0, Parsers.matchParser.parseGameMoves(null, null).size);
	}

}
