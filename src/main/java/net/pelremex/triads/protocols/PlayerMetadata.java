package net.pelremex.triads.protocols;

import com.badlogic.gdx.graphics.Color;

/**
 * A player as the server knows them: display name, server ID and colour, with the rating and the
 * friend flag kept current by the client.
 */
public class PlayerMetadata {
	public final String name;
	public final long serverID;
	public final Color color;
	/**
	 * Null until the server sends a rating; it may be replaced at any time.
	 */
	private RatingInfo rating;
	/**
	 * False until set.
	 */
	private boolean friendToEgo;

	public PlayerMetadata(String name, long serverID, Color color, RatingInfo rating) {
		this.name = name;
		this.serverID = serverID;
		this.color = color;
		this.rating = rating;
	}

	/**May be null when the server sent no rating.*/
	public RatingInfo getRating() {
		return rating;
	}

	public void updateRating(RatingInfo rating) {
		this.rating = rating;
	}

	public boolean isFriendToEgo() {
		return friendToEgo;
	}

	public void setFriendToEgo(boolean friendToEgo) {
		this.friendToEgo = friendToEgo;
	}

	/**Compares name, server ID and colour; the rating and friend flag change over time.*/
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal players hash alike. The long is folded by
		// XOR of its two halves, as Long.hashCode does.
		return 31 * (31 * name.hashCode() + (int) (serverID ^ (serverID >>> 32))) + color.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		else if (obj == null || getClass() != obj.getClass()) return false;
		PlayerMetadata other = (PlayerMetadata) obj;
		// name and color must be non-null, or this throws.
		return name.equals(other.name) && serverID == other.serverID && color.equals(other.color);
	}

	@Override
	public String toString() {
		return "PlayerMetadata[" + name + ", " + serverID + ", " + color + "]";
	}
}
