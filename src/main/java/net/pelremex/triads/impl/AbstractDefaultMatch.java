/*
 * Serves as the base match. It holds the board, a copy of the player array, the tile manager and
 * the moves made so far, and rebuilds a position from a recorded move list. The constructor first
 * deals the unplayed tiles owned by slots 1 and 2 into those players' hands. It then replays each
 * recorded move: the tile is marked played, placed on the board and removed from its player's
 * hand. Last, it creates the gamemaster with the move count and whose turn it is. Events reach
 * registered listeners through the listener field, and begin() announces either the start or game
 * over. Subclasses supply registerGameMove.
 */
package net.pelremex.triads.impl;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.Gamemaster;
import net.pelremex.triads.Match;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Player;
import net.pelremex.triads.TempFactory;
import net.pelremex.triads.Tile;
import net.pelremex.triads.TileManager;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

/** Contain a number of useful features (i.e. extends this) */
public abstract class AbstractDefaultMatch implements Match {
    
    /**
     * The constructor deals hands to indexes 0 and 1 of the given array directly, so it needs at
     * least two players.
     */
    protected static final int MAX_PLAYERS = 2;

	protected final Board board;
	/**
	 * Copied in the constructor, so changes to the caller's array don't reach the match. Slot n
	 * maps to index n-1.
	 */
	private final Player[] players;
	
	/**
	 * Single dispatcher that passes each call to the listeners in registration order.
	 */
	protected final MatchListener listener = new MatchListener() {
		@Override
		public void onMoveMade(Player p, GameMove move, short nextPlayer) {
			for(MatchListener listener : listeners) {
				listener.onMoveMade(p, move, nextPlayer);
			}
		}

        @Override
        public void onMatchEvent(MatchEvent event) {
            for(MatchListener listener : listeners) {
                listener.onMatchEvent(event);
            }
        }
		
	};
	protected final Array<MatchListener> listeners = new Array<Match.MatchListener>(4);
	/**
	 * Every move in play order. peek() gives the latest, which begin() uses to tell whether the
	 * game has finished.
	 */
	protected final Array<GameMove> movesInOrder = new Array<GameMove>();
	
	protected Gamemaster gm;
	protected MatchState state;
	protected final TileManager tileManager;
	
	protected final SavedMatchMetadata _meta;
	
	/**
	 * @param moveList -- the moves are copied into this match
	 * @param tileManager -- may be null; if so, a TM is constructed (i.e for a new match).
	 */
	protected AbstractDefaultMatch(final Board b, final Player[] _players, 
	        final short whoseTurnByMatchSlot, 
			final MatchState state,
			final Array<GameMove> moveList,
			/* may be null */
			TileManager tileManager,
			SavedMatchMetadata meta) {
		board = b;
		players = new Player[_players.length];
		_meta = meta;
		
		for(int i = 0; i < _players.length; i++) {
			players[i] = _players[i];
		}
		
		// A null manager means a new, empty InternalTileManager. No hands are dealt, and moveList
		// must be empty, since the replay throws for any unknown tile.
		if(tileManager == null) {
			tileManager = new InternalTileManager();
		} 
		this.tileManager = tileManager;
		
        // scratchTileList is declared further down, but field initialisers run before the
        // constructor body, so it is ready here.
        scratchTileList.clear();
		// true means unplayed only, so tiles already played are left out of the hand.
		tileManager.getTilesByOwnerMatchID((short)1, true, scratchTileList);
		_players[0].addTileToHand(scratchTileList);
		
        scratchTileList.clear();
		tileManager.getTilesByOwnerMatchID((short)2, true, scratchTileList);
		_players[1].addTileToHand(scratchTileList);
		
		// Replay the recorded moves onto the board before the GM is constructed
		for(GameMove m : moveList) {
			// The tile's entry becomes a PlayedTile, so later unplayed-only queries skip it.
			PlayedTile playedTile = tileManager.registerTileAsPlayed(m.getTileDrawID(), 
			        m.getTileOrientation());
			b.placeTile(playedTile, m.getTileslotX(), m.getTileslotY(), 
			        m.getTileOrientation());
			// The move's slot ID is 1-based; getPlayerByOrder throws for an out-of-range slot.
			this.getPlayerByOrder(m.getPlayerSlotID()).removeTileFromHand(m.getTileDrawID());
		}
		this.movesInOrder.addAll(moveList);
		this.state = state;
		// The gamemaster is created last, after all recorded moves are on the board; the move
		// count is narrowed to short.
		gm = new AnotherGamemaster(this, (short)moveList.size, whoseTurnByMatchSlot);
	}

	@Override 
	public SavedMatchMetadata getMetadata() {
	    return _meta;
	}

	@Override
	public void getMovesInOrder(final Array<GameMove> fillMe) {
		// Appends without clearing fillMe.
		fillMe.addAll(movesInOrder);
	}

	
	@Override
	public void registerListener(MatchListener listener) {
		// Duplicates are not checked; a listener added twice gets each event twice.
		listeners.add(listener);
	}

	@Override
	public void update(final float delta) {
		for(Player player : players) {
			// Forwards the frame time to each player; AIPlayer times its thinking with it.
			player.update(delta);
		}
		
	}
	
	@Override
	public void begin() {
		// fires the start (or game over) event
		GameMove lastRecordedMove;
		if(this.movesInOrder.size > 0) {
			lastRecordedMove = this.movesInOrder.peek();
		} else {
			lastRecordedMove = null;
		}
		
		// Game over only when the last move's whoseTurnNow is a winner code. An empty list, or a
		// last move that passes the turn on, fires MATCH_STARTED for the gamemaster's current
		// turn.
		if(lastRecordedMove == null || (
		        lastRecordedMove.whoseTurnNow() != GameMove.PLAYER_2_WON &&
				lastRecordedMove.whoseTurnNow() != GameMove.PLAYER_1_WON)) {
			MatchListener.MatchEvent e = new MatchListener.MatchEvent(MatchListener.MatchEvent.EventType.MATCH_STARTED, gm.whoseTurnByOrder());
			// Players get the start event directly, before the registered listeners. An AIPlayer
			// whose slot is to move starts thinking here.
			for(Player player : players) {
				player.onMatchEvent(e);
			}
			listener.onMatchEvent(e);
		} else {
			// The game-over event carries the slot that made the final move; players are not told
			// directly.
			listener.onMatchEvent(new MatchListener.MatchEvent(MatchListener.MatchEvent.EventType.GAME_OVER,
			        lastRecordedMove.getPlayerSlotID()));
		}
	}
	

	@Override
	public Gamemaster getGamemaster() {
		return gm;
	}

	@Override
	public Player[] getPlayers() {
		// Returns the internal array itself, not a copy.
		return players;
	}

	/** returns a tile that would place somewhere, or null if no tile is available */
    @Override
    public Tile canPlayerPlaceTile(final int playerID) {
    	// Scans every board coordinate and tries only empty slots, returning the first hand tile
    	// that fits anywhere.
    	_coordList.clear();
    	board.getTileCoordArray(_coordList);
    	for(final Board.TileCoord coord : _coordList) {
    		if(board.getTile(coord.x, coord.y) == null) {
	    		Tile tile = canPlayerPlaceTile(coord.x, coord.y, playerID);
	    		if(tile != null) {
	    			return tile;
	    		}
    		} 
    	}    	
        return null;
    }

    private final Array<Board.TileCoord> _coordList = new Array<Board.TileCoord>();
    // reused scratch list
    private final Array<Tile> scratchTileList = new Array<Tile>();
    
    /** returns a tile that would place at x, y or null if none */
    @Override
    public Tile canPlayerPlaceTile(final int x, final int y, final int playerID) {
        // The slot's upright flag limits which orientations are tried, as only those with a
        // matching flag are checked.
        boolean _slotUpright = board.isUpright(x, y);
        Player player;
        {
            scratchTileList.clear();
            player = getPlayerByOrder(playerID);
            // This fills scratchTileList, while the caller loops over _coordList, so the nested
            // use doesn't disturb that loop.
            player.getHand(scratchTileList);
            for(final Tile tile : scratchTileList) {
                for(final Tile.ORIENTATION or : Tile.ORIENTATION.values()) {
                    if(or.upright == _slotUpright) {
                        // The first tile with any fitting orientation wins; which orientation
                        // fitted is not returned.
                        if(board.checkAdjacentSideColors(tile, or, x, y)) {
                            // -- tile would be placeable somewhere
                            return tile;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public short getPlayerCount() {
        return (short) players.length;
    }
    @Override
    public MatchState state() {
        return state;
    }
    
    @Override
    public Player getPlayerByOrder(final int whoseTurnByMatchSlot) {
        // Slots are 1-based. With two players only 1 and 2 are valid; 0 or 3 throws.
        if(whoseTurnByMatchSlot <= 0 || whoseTurnByMatchSlot > getPlayerCount()) { 
            throw new IllegalArgumentException("Match.getPlayerByOrder given bad match slot: " + whoseTurnByMatchSlot);
        } else {
            return this.players[whoseTurnByMatchSlot - 1];
        }
    }

    @Override
    public Board getBoard() {
        return board;
    }

    @Override
    public abstract void registerGameMove(final GameMove move);

    /** fillMe won't be cleared (i.e. you may populate prior to calling function ) */
	public void getUnplayedTiles(final Array<Tile> fillMe) {
		// Null entries in the player array are skipped.
		for(int i = 0; i < players.length; i++) {
			Player player = players[i];
			if(player == null) {
				continue;
			}
			player.getHand(fillMe);
		}
	}
	
	@Override
    public TileManager getTileManager() {
		return tileManager;
	}

    @Override
    public MatchInfo buildMatchInfo() {
        // Passes every tile the manager holds, played and unplayed, to MatchInfo.
        scratchTileList.clear();
        this.tileManager.getAllTiles(scratchTileList);
        return new MatchInfo(this, scratchTileList);
    }
    
    
    
    
    

    /**
     * Maps each tile's draw order to the tile, allowing at most one tile per draw order.
     */
    public static class InternalTileManager implements TileManager {
        
        private IntMap<Tile> convTileByDrawID = new IntMap<Tile>(30);
        
        public InternalTileManager() {
        }
        
        public InternalTileManager(Array<Tile> tiles) {
            for(Tile tile : tiles) {
                this.registerTile(tile);
            }
        }

        @Override
        public Tile getTileByDrawOrder(int order) {
            // Draw orders start at 1. An unknown positive order returns null from IntMap.get.
            if(order < 1) {
                throw new IllegalArgumentException("bad draw order given: " + order);
            }
            return convTileByDrawID.get(order);
        }

        @Override
        public void registerTile(Tile tile) {
            // A second tile with a draw order already present throws, and the existing entry is
            // kept.
            if(convTileByDrawID.containsKey(tile.getOrderID())) {
                throw new IllegalArgumentException();
            } else {
                convTileByDrawID.put(tile.getOrderID(), tile);
            }
        }

        @Override
        public void registerTile(Array<Tile> tiles) {
            // If a duplicate is found partway through, the tiles before it stay registered.
            for(Tile tile : tiles) {
                if(convTileByDrawID.containsKey(tile.getOrderID())) {
                    throw new IllegalArgumentException();
                } else {
                    convTileByDrawID.put(tile.getOrderID(), tile);
                }
            }
        }

        @Override
        public Tile drawNewTile(short ownerMatchID) {
            // The next draw order is the count plus one: with 12 tiles held, the new tile gets 13.
            // This relies on orders running from 1 with no gaps, or registerTile throws on a
            // clash.
            Tile ret = TempFactory.TileDeck.INSTANCE.drawSingleTile(3, (short)(convTileByDrawID.size + 1), ownerMatchID);
            this.registerTile(ret);
            return ret;
        }
        @Override
        public void getTilesByOwnerMatchID(short ownerMatchID, boolean unplayedOnly, Array<Tile> fillme) {
            IntMap.Values<Tile> values = convTileByDrawID.values();
            for(Tile val : values) {
                if(val.getOwnerMatchID() == ownerMatchID) {
                    // With unplayedOnly set, PlayedTile instances are left out.
                    if(!unplayedOnly || !(val instanceof PlayedTile)) {
                        fillme.add(val);
                    }
                }
            }
        }

        @Override
        public PlayedTile registerTileAsPlayed(short tileDrawID, Tile.ORIENTATION newOrientation) {
            // The entry is swapped under the same key for a PlayedTile that wraps the old tile; an
            // unknown ID throws.
            Tile oldTile = convTileByDrawID.remove(tileDrawID);
            if(oldTile == null) {
                throw new IllegalArgumentException();
            }
            PlayedTile ret = new PlayedTile(oldTile, newOrientation);
            this.convTileByDrawID.put(tileDrawID, ret);
            
            return ret;
        }

        @Override
        public void getAllTiles(Array<Tile> fillme) {
            // Appends all tiles, in the IntMap's iteration order.
            fillme.addAll(convTileByDrawID.values().toArray());
        }
        
    }

}
