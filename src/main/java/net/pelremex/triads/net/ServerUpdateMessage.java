package net.pelremex.triads.net;

/**An overall status server update packet.*/
public class ServerUpdateMessage {
	public final short unreadMessages;
	public final short matchesWaiting;
	/**So invites are already resolved so not waiting -- this instead counts number of invites we have.*/
	public final short invitesWaiting;
	
	/**
	 * Only unreadMessages is checked; invitesWaiting is narrowed to short without a check and
	 * wraps above 32767.
	 */
	public ServerUpdateMessage(int unreadMessages, short matchesWaiting, int invitesWaiting) {
		if (unreadMessages > Short.MAX_VALUE) {
			throw new IllegalArgumentException(
					"passed integers cannot be downcast to short: unread: " + unreadMessages);
		}
		this.unreadMessages = (short) unreadMessages;
		this.matchesWaiting = matchesWaiting;
		this.invitesWaiting = (short) invitesWaiting;
	}
}
