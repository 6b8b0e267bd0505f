/*
 * A networked match that syncs over HTTP. update() adds up frame time, and once
 * UPDATE_REQUEST_FREQUENCY is reached during an ACTIVE match whose turn belongs to a NETWORKED
 * player, it polls the server for moves after the last logged one. Moves from that poll and moves
 * pushed to the listener registered in the constructor both go through registerGameMove. That
 * method validates the move and applies it to the log, the hand, the tile manager and the board. A
 * LIVE player's move is then sent to the server, whose echo supplies the replacement tile, while a
 * NETWORKED move already carries it.
 */
package net.pelremex.triads.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.IllegalMoveException;
import net.pelremex.triads.Match;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Player;
import net.pelremex.triads.Tile;
import net.pelremex.triads.TileManager;
import net.pelremex.triads.impl.AbstractDefaultMatch;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

public class HttpNetworkMatch extends AbstractDefaultMatch {
	/**
	 * Threshold in the same units as the delta that update() accumulates.
	 */
	private final static float UPDATE_REQUEST_FREQUENCY = 60f; //once a minute
	/**
	 * Keeps growing while the match is not ACTIVE, so the first frame after activation can poll at
	 * once.
	 */
	private float timeSinceHTTPUpdate = 0f;
	
    private final NetworkProxy.GamemasterProxy proxy;

    //constructor intended for in-progress-match building
    protected HttpNetworkMatch(Board board, Player[] _players, short whoseTurnByMatchSlot,
                               Match.MatchState state, Array<GameMove> moveList,
                               TileManager tileManager, NetworkProxy.GamemasterProxy proxy, 
                               SavedMatchMetadata meta) {
        super(board, _players, whoseTurnByMatchSlot, state, moveList, tileManager, meta);
        
        this.proxy = proxy;
        // Moves the proxy pushes on its own reach registerGameMove the same way as polled moves.
        this.proxy.registerMatchListener(new InnerNetworkListener());
    }

    @Override
    public void update(float delta) {
    	super.update(delta);
    	
    	timeSinceHTTPUpdate += delta;
    	
    	// The timer resets whenever the threshold is crossed in an active match, even on the local
    	// player's turn, so the next poll waits a full interval; at 0.016 s per frame that is
    	// about 3750 frames.
    	if(state() == Match.MatchState.ACTIVE && timeSinceHTTPUpdate >= UPDATE_REQUEST_FREQUENCY) {
    		timeSinceHTTPUpdate = 0f;
    		
	    	// Only the opponent's turn can bring new moves from the server, so nothing is
	    	// requested during the local turn.
	    	if(getPlayerByOrder(gm.whoseTurnByOrder()).getType() == Player.PlayerType.NETWORKED) {
	    		Gdx.app.log("HTTPNetworkMatch", "opponent is networked and we're ready to request updates");
	    		checkForUpdate();
	    	}
    	}
    }
    
    public void checkForUpdate() {
    	Gdx.app.log("HttpNetworkMatch", "checkForUpdate()");
    	// The last logged move ID lets the server return only the moves that come after it.
    	proxy.requestMoveListUpdate(getMetadata().serverMatchID, gm.getLastMoveID(), moveUpdateListener);
    }
    
    /**
     * One shared callback for every poll; a failure is only logged, so the next interval simply
     * tries again.
     */
    private NetworkProxy.GenericListener<Array<GameMove>> moveUpdateListener = new NetworkProxy.GenericListener<Array<GameMove>>() {
		@Override
		public void onFailure(int serverErrorCode) {
			Gdx.app.error("HttpNetworkMatch", "requestMoveListUpdate failed!  Server code: " + serverErrorCode);
		}

		@Override
		public void response(Array<GameMove> response) {
			// An empty array means the opponent has not moved yet and leaves the match unchanged.
			if(response.size != 0) {
				if(response.size > 1)
					throw new RuntimeException("Not Implemented");
				
				registerGameMove(response.first());
			}
		}
    };

    public static HttpNetworkMatch buildFromInfo(MatchInfo info,
                                                 Player[] orderedPlayers,
                                                 NetworkProxy.GamemasterProxy proxy) {
        // One tile manager serves both board generation and the match, so board and hands resolve
        // tiles by the same draw indices.
        TileManager tileGuy = new AbstractDefaultMatch.InternalTileManager(info.tileByDrawOrder);
        return new HttpNetworkMatch(Board.generateBoard(info.board, tileGuy),
                					orderedPlayers,
        							info.whoseTurnByMatchSlot,
        							info.state,
                					info.movesInOrder,
                					tileGuy,
                					proxy,
                					info.meta);
    }

    @Override
    public void registerGameMove(GameMove move) {
    	// The check runs before any state changes, so a rejected move leaves the log, the hands
    	// and the board untouched.
    	if(!gm.isMoveLegal(move))
    		throw new IllegalMoveException();
    	
        Player mover = getPlayerByOrder(move.getPlayerSlotID());

        gm.logMove(move);
        movesInOrder.add(move);

        mover.removeTileFromHand(move.getTileDrawID());
        // Marking the drawn tile as played yields the PlayedTile instance that goes onto the board
        // at the move's slot and orientation.
        PlayedTile oldTile = tileManager.registerTileAsPlayed(move.getTileDrawID(), move.getTileOrientation());
        board.placeTile(oldTile, move.getTileslotX(), move.getTileslotY(), move.getTileOrientation());

        //send to / receive from server
        if(mover.getType() == Player.PlayerType.LIVE) {
            // The tile is already placed locally, but the match listener is only told once the
            // server echoes the move back.
            proxy.registerMove(_meta.serverMatchID, move, new NetworkProxy.MatchNetworkListener() {

                @Override
                public void onMoveReceived(GameMove returnedMove) {
                    // the server echoes the move back, completed with the replacement tile and whose turn is next
                    if(!returnedMove.equalsExceptTileAndWhoseNext(move))
                        throw new RuntimeException();

                    // The player and the turn come from the server's echo rather than from the
                    // local move.
                    Player player = getPlayerByOrder(returnedMove.getPlayerSlotID());
                    Tile nextTile = returnedMove.getNextTile();

                    // With no replacement tile the mover's hand simply shrinks by one.
                    if(nextTile != null) {
                        tileManager.registerTile(nextTile);
                        player.addTileToHand(nextTile);
                    }

                    // The next player is taken from the server's answer, not computed locally.
                    listener.onMoveMade(player, returnedMove, returnedMove.whoseTurnNow());
                }

                @Override
                public void onFailure(int responseCode) {
                    // The move-limit code is ignored without notifying the listener; every other
                    // failure stops the game with an exception.
                    if(responseCode == HttpNetworkProxy.SERVER_CODE_MOVE_LIMIT_REACHED)
                        return;
                    else
                        throw new RuntimeException("Request Failed: server code: " + responseCode);
                }
            });
        } else if(mover.getType() == Player.PlayerType.NETWORKED) {
            //should have access to replacement tile
            Tile nextTile = move.getNextTile();
            // A networked move arrives already carrying its replacement tile, which is registered
            // before it goes into the mover's hand.
            if(nextTile != null) {
                tileManager.registerTile(nextTile);
                getPlayerByOrder(move.getPlayerSlotID()).addTileToHand(nextTile);
            }

            // Movers of any type other than LIVE or NETWORKED get neither a replacement tile nor a
            // listener call.
            listener.onMoveMade(getPlayerByOrder(move.getPlayerSlotID()), move, move.whoseTurnNow());
        }
    }


    /**
     * Receives moves the proxy pushes; a null move throws before reaching registerGameMove, and
     * failures are only logged.
     */
    private class InnerNetworkListener implements NetworkProxy.MatchNetworkListener  {

        @Override
        public void onMoveReceived(GameMove move) {
            if(move == null)
                throw new NullPointerException();

            registerGameMove(move);
        }

        @Override
        public void onFailure(int responseCode) {
            Gdx.app.error("HttpNetworkMatch", "Received network fail code: " + responseCode);
        }
    }
}
