package net.pelremex.triads;

import net.pelremex.triads.net.NetworkProxy;

public interface MatchStorageIO {

	/**
	 * @param type
	 * @return null if no such autosave exists
	 */
	NetworkProxy.WelcomePacket loadLastAutosave(TritilesGame.GameType type);

	/**
	 * 
	 * @param type
	 * @param info
	 *            can be null, which erases the autosave
	 */
	void overrideAutosave(TritilesGame.GameType type, NetworkProxy.WelcomePacket info);

}
