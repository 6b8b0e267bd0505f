/*
 * Immutable record of a match invite from the server: its ID, the inviter's metadata, its state
 * and its settings. MatchInviteSettings pairs the target opponent with a move timer in days, and
 * its factories use a default of 2 days.
 */
package net.pelremex.triads.net;

import net.pelremex.triads.protocols.PlayerMetadata;

public class NetworkInvite {
	
	public enum InviteState {
		WAITING,
		ACCEPTED,
		REFUSED,
	}
	
	public final long serverID;
	public final PlayerMetadata inviter;
	public final InviteState state;
	
	public final MatchInviteSettings settings;
	
	public NetworkInvite(long serverID, PlayerMetadata inviter, InviteState state, MatchInviteSettings settings) {
		this.serverID = serverID;
		this.inviter = inviter;
		this.state = state;
		this.settings = settings;
	}
	
	public static class MatchInviteSettings {
		public static final int DEFAULT_MOVE_TIMER_IN_DAYS = 2;
		/**
		 * Used as the opponent ID for an invite that names no specific opponent.
		 */
		public static final int OPEN_INVITE_OPPONENT_ID = -1;
		
		public final int opponentID;
		public final int durationInDays;
		
		public MatchInviteSettings(int opponentID, int durationInDays) {
			this.opponentID = opponentID;
			this.durationInDays = durationInDays;
		}
		
		/**
		 * An open invite with the default timer.
		 */
		public static MatchInviteSettings DefaultOpenInvite() {
			return new MatchInviteSettings(OPEN_INVITE_OPPONENT_ID, DEFAULT_MOVE_TIMER_IN_DAYS);
		}
		
		public static MatchInviteSettings DefaultPlayerInvite(int opponentID) {
			return new MatchInviteSettings(opponentID, DEFAULT_MOVE_TIMER_IN_DAYS);
		}
	}
}
