package net.pelremex.triads.protocols;

/**A player's standing on the server: wins, losses and elo rating.*/
public class RatingInfo {
	public final int wins, losses;
	public final short elo;

	public RatingInfo(int wins, int losses, short elo) {
		this.wins = wins;
		this.losses = losses;
		this.elo = elo;
	}
}
