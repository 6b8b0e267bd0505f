package net.pelremex.triads.impl;

import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.Player;
import net.pelremex.triads.PlayerInfo;
import net.pelremex.triads.Tile;

/**
 * Trying to make a neat configuration so we can slide in other classes that implement Player.  The Fully Computerized player and The Fully Networked player
 * will interact differently with their respective gamemasters.
 */
public abstract class AbstractPlayer implements Player {

	/**
	 * Keeps track of this player's identity within a match.  Not the player's identity across the server.
	 */
	private final short matchID;
	
	/**
	 * Stores the player's current hand.
	 */
	protected final Array<Tile> hand = new Array<Tile>(3);
	
	/**
	 * What kind of human or computer being this player is.
	 */
	private final Player.PlayerType type;
	
	/**
	 * MUST be assigned!  Notifies all the listening players of actions by this player
	 */
	protected Player.PlayerListener listener;
	
	/**
	 * matchID is fixed for the life of the player; addTileToHand compares it against each tile's
	 * owner ID, so it must match the IDs the tile manager assigns.
	 */
	protected AbstractPlayer(short matchID_, Player.PlayerType type_){
		matchID = matchID_;
		type = type_;
	}
	
	/**
	 * Assumes setListener has already run; with no listener assigned this call throws a
	 * NullPointerException.
	 */
	protected void submitMove(int x, int y, short tileDrawID, Tile.ORIENTATION orientation){
		listener.playerSubmitsMove(this, x, y, tileDrawID, orientation);
	}

	/**
	 * Initialize providing a listener to which this AbstractPlayer can report actions.  The listener will take care of disseminating these events to 
	 * all relevant players.
	 * @param listener_
	 */
	public void setListener(PlayerListener listener_){
		listener = listener_;
	}
	
	
	
	/**
	 * Adds the Tile to this AbstractPlayer's hand.
	 * @param tile
	 */
	public void addTileToHand(Tile tile){
		// A tile is accepted only if it is non-null, owned by this player's matchID, and not
		// already in the hand by identity.
		if(tile == null){
			throw new NullPointerException();
		}else if(tile.getOwnerMatchID() != matchID){
			throw new IllegalArgumentException();
		}else if(hand.contains(tile, false)){
			for(Tile nTile : hand){
				if(nTile.getOrderID() == tile.getOrderID()){
				}
			}
			// Any tile already present ends here with an exception; the loop above never changes
			// the outcome.
			throw new IllegalArgumentException("AbstractPlayer already has tile #"+tile.getOrderID());
		}else{
			hand.add(tile);
		}
	}
	
	/**
	 * Adds all the Tiles to this AbstractPlayer's hand.
	 */
	public void addTileToHand(Array<Tile> tiles){
		if(tiles == null){
			throw new NullPointerException();
		}else{
			// Tiles are added one by one, so if one fails partway through, the earlier ones stay
			// in the hand.
			for(Tile tile : tiles){
				addTileToHand(tile);
			}
		}
	}
	
	/**
	 * Protected and intended only for use by automated AI players.
	 * @return
	 */
	protected Array<Tile> getHandArray(){
		// This returns the live hand, not a copy, so callers can change the player's tiles
		// directly.
		return hand;
	}
	
	/**
	 * Removes and returns the specified Tile from this AbstractPlayer's hand.  If the AbstractPlayer does not have that tile in their hand it throws
	 * an exception.
	 * @param tileDrawID
	 * @return
	 */
	public Tile removeTileFromHand(short tileDrawID){
		Tile tile;
		// Only the first tile whose order ID matches is removed, and removeIndex keeps the order
		// of the rest.
		for(int i=0; i < hand.size; i++){
			tile = hand.get(i);
			if(tile != null && tile.getOrderID() == tileDrawID) return hand.removeIndex(i);
		}
		throw new IllegalArgumentException("Tile id: "+tileDrawID+" not found in player's hand");
	}
	
	/**
	 * Fills the {@code fillMe} Array with all the tiles in this AbstractPlayer's hand.  The AbstractPlayer's hand array is not changed.
	 */
	public void getHand(Array<Tile> fillMe){
		// Appends without clearing first, so whatever fillMe already held is kept ahead of the
		// hand's tiles.
		fillMe.addAll(hand);
	}
	
	public short getMatchID(){
		return matchID;
	}
	
	/**
	 * Collects all required information about this player to send to a client.
	 * @return
	 */
	@Deprecated
	public PlayerInfo buildPlayerInfo(){
		PlayerInfo.PlayerInfoBuilder builder = new PlayerInfo.PlayerInfoBuilder();
		builder.setMatchID(getMatchID()).setType(getType());
		
		//TODO */ this shouldn't really be here, shouldn't be client-playerInfo that's involved in the match...
		builder.setServerID(-1L);
		
		
		// Order IDs are listed in current hand order.
		for(Tile tile : hand){
			builder.addTileIDToHand(tile.getOrderID());
		}
		return builder.build();
	}
	
	public abstract void update(float delta);
	
	public PlayerType getType(){
		return type;
	}

	
	
}
