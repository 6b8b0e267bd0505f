package net.pelremex.triads.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.Tile;

/** This class models an AI's thoughts/actions.
 * <br>Note: AIEntity is an Interface, implementing classes can take different approaches to AI thought,
 * allowing you to take different approaches to the AI*/
public interface AIEntity {

	/**
	 * Implementations return the score used to rank candidate moves; a higher value means a better
	 * move.
	 */
	public float getPointValue(PotentialMove potentialMove);

	/**
	 * A slot the AI wants to keep for one tile, with the score that made it worth keeping.
	 */
	static class ReservedSafety implements Cloneable{
		final short tileID;
		final short x;
		final short y;
		final int safetyScore;

		public ReservedSafety(short tileID, short x, short y, int safetyScore) {
			this.tileID = tileID;
			this.x = x;
			this.y = y;
			this.safetyScore = safetyScore;
		}
		public ReservedSafety copy(){
			return new ReservedSafety(tileID, x, y, safetyScore);
		}
		public String toString(){
			return "Reserved Safety: tileID: " + tileID + "  || x: " + x + "|| y: " + y + " || score: " + safetyScore;
		}
	}
	
	/** Represents a potential move that an AI is considering */
	static class PotentialMove {
		public final Tile tile;
		public final Tile.ORIENTATION orientation;
		
		public final short x, y;

		private float aiPointWorth = 0f;
		
		private final Array<ReservedSafety> safeties = new Array<ReservedSafety>(2);
		
		PotentialMove(Tile tile, Tile.ORIENTATION orientation, short x, short y){
			this.tile = tile;
			this.orientation = orientation;
			this.x = x; this.y = y;
		}
		public float getAiPointWorth() {
			return aiPointWorth;
		}

		public void setAiPointWorth(float aiPointWorth) {
			this.aiPointWorth = aiPointWorth;
		}
		/**
		 * Only the first safety is ever added; later ones can only replace an entry with the same
		 * tileID and a strictly higher score, so other tiles are dropped.
		 */
		public void registerResultantSafety(ReservedSafety safety){
			if (safeties.size > 0){
				Gdx.app.error("AI", "Adding another ReservedSafety to a potential move... just FYI");

				for (int i = 0; i < safeties.size; i ++){
					ReservedSafety existing = safeties.get(i);
					//If there is already a ReservedSafety for this particular tile, make sure we use the newer, better one!
					if (existing != null && existing.tileID == safety.tileID && safety.safetyScore > existing.safetyScore){
						safeties.set(i, safety);
						break;
					}
				}
			} else {
				safeties.add(safety);
			}
		}

		/**
		 * Appends copies, so the caller's array never shares entries with this move.
		 */
		public void populateWithSafeties(Array<ReservedSafety> fillMe){
			for (ReservedSafety safety : safeties){
				fillMe.add(safety.copy());
			}
		}

		public String toString(){
			return "PotentialMove: tileID: " + tile.getOrderID() + " x: " + x + " y: " + y + " | Orient:" + orientation;
		}
	}
	
	
	
}
