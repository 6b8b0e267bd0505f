/*
 * Represents a networked player by forwarding each frame update to a NetworkProxy and registering
 * with that proxy's gamemaster as a match listener. Request failures reported through that
 * listener are logged with their response code.
 */
package net.pelremex.triads.impl;

import com.badlogic.gdx.Gdx;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.Match;
import net.pelremex.triads.Player;
import net.pelremex.triads.net.NetworkProxy;

/**
 * Deprecated.  Never really got around to implementing this one.
 *
 */
@Deprecated
public class RemoteHttpPlayer extends AbstractPlayer implements NetworkProxy.MatchNetworkListener {

	private NetworkProxy proxy;
	
	/**
	 * The constructor registers this player as a listener, so callbacks can reach it as soon as
	 * the proxy's gamemaster is available.
	 */
	public RemoteHttpPlayer(short matchID, NetworkProxy networkProxy) {
		super(matchID, PlayerType.NETWORKED);
		proxy = networkProxy;
		proxy.getGamemaster().registerMatchListener(this);
		
	}

	@Override
	public void onMoveMade(Player player, GameMove move, short whoseTurn) {
		
	}

	@Override
	public void onMoveReceived(GameMove move) {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public void update(float delta) {
		// The proxy only advances when this player is updated.
		proxy.update(delta);//this should spur all the http pulley-activity
	}

	@Override
	public void onMatchEvent(Match.MatchListener.MatchEvent event) {
		
	}

	@Override
	public void onFailure(int responseCode) {
		Gdx.app.error("RemoteHttpPlayer", "server request failed?  here's code: "+responseCode);
		
	}

}
