/*
 * Supplies fixed JSON strings and matching model objects for the parser tests. getMatchInfo and
 * getWelcomePacket carry the same match: id 5, players Alpha and Beta, six tiles and three moves,
 * with whoseTurn 2 in both the meta object and the top level. The welcome packet wraps that match
 * under "match" with egoMatchID 1. getGameMove repeats the last move of that list, so
 * getModelGameMove can serve as its expected decoded form.
 */
package net.pelremex.triads.net.tests;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.Tile;
import net.pelremex.triads.TileManager;
import net.pelremex.triads.impl.DefaultGameMove;

public class TestJsonSupplier {
	public static String getMatchInfo() {
		// Ids such as serverID "19", drawID, ownerID and moveTimerInHours "48" are quoted strings
		// while others are bare numbers, so decoders reading them as numbers have to accept both.
		// hexColor "339999" becomes "339999FF" in decodePlayerMetadata. Only the first moveList
		// entry carries replacementTileID.
		return "{\"id\":5,\"meta\":{\"serverID\":5,\"player1\":{\"name\":\"Alpha\",\"serverID\":\"19\",\"hexColor\":\"ffffff\",\"rating\":{\"wins\":1,\"losses\":2,\"elo\":1388}},\"player2\":{\"name\":\"Beta\",\"serverID\":\"20\",\"hexColor\":\"339999\",\"rating\":{\"wins\":2,\"losses\":1,\"elo\":1412}},\"whoseTurn\":2,\"state\":\"ACTIVE\",\"moveTimerHours\":null,\"lastMoveTime\":1393916497,\"eloChange\":-1,\"endCause\":null,\"moveTimerInHours\":\"48\"},\"playerMetas\":[{\"name\":\"Alpha\",\"serverID\":\"19\",\"hexColor\":\"ffffff\",\"rating\":{\"wins\":1,\"losses\":2,\"elo\":1388}},{\"name\":\"Beta\",\"serverID\":\"20\",\"hexColor\":\"339999\",\"rating\":{\"wins\":2,\"losses\":1,\"elo\":1412}}],\"board\":null,\"boardID\":\"1\",\"tiles\":[{\"matchID\":5,\"drawID\":\"1\",\"ownerID\":\"1\",\"colorsByClockwise\":[\"BLUE\",\"RED\",\"GREEN\"]},{\"matchID\":5,\"drawID\":\"2\",\"ownerID\":\"2\",\"colorsByClockwise\":[\"BLUE\",\"BLUE\",\"GREEN\"]},{\"matchID\":5,\"drawID\":\"3\",\"ownerID\":\"1\",\"colorsByClockwise\":[\"RED\",\"RED\",\"GREEN\"]},{\"matchID\":5,\"drawID\":\"4\",\"ownerID\":\"2\",\"colorsByClockwise\":[\"GREEN\",\"BLUE\",\"BLUE\"]},{\"matchID\":5,\"drawID\":\"5\",\"ownerID\":\"1\",\"colorsByClockwise\":[\"GREEN\",\"RED\",\"RED\"]},{\"matchID\":5,\"drawID\":\"6\",\"ownerID\":\"2\",\"colorsByClockwise\":[\"RED\",\"BLUE\",\"BLUE\"]}],\"whoseTurn\":\"2\",\"moveList\":[{\"id\":10,\"matchID\":5,\"moveID\":2,\"playerID\":2,\"tileID\":2,\"x\":3,\"y\":3,\"orientation\":\"UPRIGHT\",\"whoseS\":null,\"replacementTileID\":8,\"whoseNext\":1},{\"id\":23,\"matchID\":5,\"moveID\":2,\"playerID\":2,\"tileID\":4,\"x\":5,\"y\":3,\"orientation\":\"UPRIGHT\",\"whoseS\":null,\"whoseNext\":1},{\"id\":25,\"matchID\":5,\"moveID\":3,\"playerID\":1,\"tileID\":3,\"x\":4,\"y\":2,\"orientation\":\"UPRIGHT\",\"whoseS\":null,\"whoseNext\":2}]}";
	}

	public static String getPlayerMetadata() {
		// A minimal player with a null hexColor and no rating, so decodePlayerMetadata falls back
		// to the default player color and gives a null rating.
		return "{'name':'Willy','userID':null,'hexColor':null,'serverID':'2'}";
	}

	public static String getWelcomePacket() {
		// Holds the same match object as getMatchInfo, nested under "match"; decodeWelcomePacket
		// casts egoMatchID 1 to a short.
		return "{\"egoMatchID\":1,\"match\":{\"id\":5,\"meta\":{\"serverID\":5,\"player1\":{\"name\":\"Alpha\",\"serverID\":\"19\",\"hexColor\":\"ffffff\",\"rating\":{\"wins\":1,\"losses\":2,\"elo\":1388}},\"player2\":{\"name\":\"Beta\",\"serverID\":\"20\",\"hexColor\":\"339999\",\"rating\":{\"wins\":2,\"losses\":1,\"elo\":1412}},\"whoseTurn\":2,\"state\":\"ACTIVE\",\"moveTimerHours\":null,\"lastMoveTime\":1393916497,\"eloChange\":-1,\"endCause\":null,\"moveTimerInHours\":\"48\"},\"playerMetas\":[{\"name\":\"Alpha\",\"serverID\":\"19\",\"hexColor\":\"ffffff\",\"rating\":{\"wins\":1,\"losses\":2,\"elo\":1388}},{\"name\":\"Beta\",\"serverID\":\"20\",\"hexColor\":\"339999\",\"rating\":{\"wins\":2,\"losses\":1,\"elo\":1412}}],\"board\":null,\"boardID\":\"1\",\"tiles\":[{\"matchID\":5,\"drawID\":\"1\",\"ownerID\":\"1\",\"colorsByClockwise\":[\"BLUE\",\"RED\",\"GREEN\"]},{\"matchID\":5,\"drawID\":\"2\",\"ownerID\":\"2\",\"colorsByClockwise\":[\"BLUE\",\"BLUE\",\"GREEN\"]},{\"matchID\":5,\"drawID\":\"3\",\"ownerID\":\"1\",\"colorsByClockwise\":[\"RED\",\"RED\",\"GREEN\"]},{\"matchID\":5,\"drawID\":\"4\",\"ownerID\":\"2\",\"colorsByClockwise\":[\"GREEN\",\"BLUE\",\"BLUE\"]},{\"matchID\":5,\"drawID\":\"5\",\"ownerID\":\"1\",\"colorsByClockwise\":[\"GREEN\",\"RED\",\"RED\"]},{\"matchID\":5,\"drawID\":\"6\",\"ownerID\":\"2\",\"colorsByClockwise\":[\"RED\",\"BLUE\",\"BLUE\"]}],\"whoseTurn\":\"2\",\"moveList\":[{\"id\":10,\"matchID\":5,\"moveID\":2,\"playerID\":2,\"tileID\":2,\"x\":3,\"y\":3,\"orientation\":\"UPRIGHT\",\"whoseS\":null,\"replacementTileID\":8,\"whoseNext\":1},{\"id\":23,\"matchID\":5,\"moveID\":2,\"playerID\":2,\"tileID\":4,\"x\":5,\"y\":3,\"orientation\":\"UPRIGHT\",\"whoseS\":null,\"whoseNext\":1},{\"id\":25,\"matchID\":5,\"moveID\":3,\"playerID\":1,\"tileID\":3,\"x\":4,\"y\":2,\"orientation\":\"UPRIGHT\",\"whoseS\":null,\"whoseNext\":2}]}}";
	}

	public static String getGameMove() {
		// Identical to the third moveList entry in getMatchInfo.
		return "{\"id\":25,\"matchID\":5,\"moveID\":3,\"playerID\":1,\"tileID\":3,\"x\":4,\"y\":2,\"orientation\":\"UPRIGHT\",\"whoseS\":null,\"whoseNext\":2}";
	}

	public static GameMove getModelGameMove(TileManager tileGuy) {
		// Values mirror getGameMove: moveID 3, playerID 1, tileID 3, x 4, y 2 and UPRIGHT, with
		// the tile taken from getModelTile.
		return new DefaultGameMove((short) 3, (short) 1, (short) 3, 4, 2, Tile.ORIENTATION.UPRIGHT, TestJsonSupplier.getModelTile(1));
	}

	public static Tile getModelTile(int testNumber) {
		Tile.SideColor[] _sides = {Tile.SideColor.RED, Tile.SideColor.BLUE, Tile.SideColor.BLUE};
		// Colors RED, BLUE, BLUE with shorts 11 and 1; the stub in testDecodeGameMove matches this
		// tile against the requested index through getOrderID.
		return(new Tile(_sides, (short) 11, (short) 1));
	}
}
