package net.pelremex.triads.protocols;

/**Counts of the matches waiting on the user and the invites aimed at the user.*/
public class PressingMatters {
	/**
	 * These are the counts as received; no range is checked.
	 */
	public final int matchesWaiting, privateInvites;

	public PressingMatters(int matchesWaiting, int privateInvites) {
		this.matchesWaiting = matchesWaiting;
		this.privateInvites = privateInvites;
	}
}
