/*
 * Creates a fresh two-player match with the default hex board from a builder that already holds
 * metadata, then deals each player a starting hand.
 */
package net.pelremex.triads;

import com.badlogic.gdx.utils.Array;

public class MatchFactory {

	public static Match createNewMatch(Player player1, Player player2, Match.MatchBuilder builder) {
		if (builder.getMetadata() == null) {
			throw new IllegalStateException("MatchBuilder should have metadata loaded");
		}
		final Match match = builder.setPlayers(new Player[] { player1, player2 })
				.setNewMatch(true)
				.setBoard(Board.generateDefaultHexBoard())
				.build();
		if (match == null) {
			throw new NullPointerException();
		}
		// Each hand is registered with the match's tile manager before it goes to its player, so
		// the manager knows every tile in play.
		Array<Tile> hand = TempFactory.drawTiles(3, (short) 1, TempGameConstants.STARTING_HAND_COUNT, (short) 1);
		match.getTileManager().registerTile(hand);
		player1.addTileToHand(hand);
		hand = TempFactory.drawTiles(3, (short) 4, TempGameConstants.STARTING_HAND_COUNT, (short) 2);
		match.getTileManager().registerTile(hand);
		player2.addTileToHand(hand);

		return match;
	}
}
