/*
 * Collects what a match needs through chainable setters that each return the builder: players,
 * board, metadata, move list, turn, last move ID, state and server ID. isReady, build and
 * buildFromInfo are left to subclasses. setNewMatch(true) resets the move-related fields to a
 * fresh match's values, while setMoveList supplies a recorded history; both mark the moves as
 * defined.
 */
package net.pelremex.triads.impl;

import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.Match;
import net.pelremex.triads.Player;
import net.pelremex.triads.protocols.MatchInfo;
import net.pelremex.triads.protocols.SavedMatchMetadata;

public abstract class AbstractMatchBuilder implements Match.MatchBuilder {

	protected Player[] players;
	protected Board board;
	protected SavedMatchMetadata meta;
	
	/**
	 * setMoveList copies the given moves in, so the caller's array can change afterwards.
	 */
	protected Array<GameMove> moveList = new Array<GameMove>();
	protected boolean areMovesDefined = false;
	/**
	 * -1 until set; setNewMatch(true) makes it 0.
	 */
	protected short lastMoveID = -1;
	protected short whoseTurnByMatchSlot;
	protected Match.MatchState state;
	protected long serverID;

	@Override 
	public SavedMatchMetadata getMetadata() {
	    return meta;
	}

	@Override
	public Match.MatchBuilder setNewMatch(boolean val) {
		// false changes nothing. Calling it with true after setMoveList throws those moves away.
		if(val) {
			lastMoveID = 0; // ie the value of a new Match
			whoseTurnByMatchSlot = 1;
			state = Match.MatchState.UNSTARTED;
			moveList.clear();
			areMovesDefined = true;
		}
		return this;
	}
	

	/**
	 * Replaces any moves set earlier.
	 */
	public Match.MatchBuilder setMoveList(Array<GameMove> moves) {
		areMovesDefined = true;
		moveList.clear();
		moveList.addAll(moves);
		return this;
	}

	@Override
	public abstract boolean isReady();

	@Override
	public Match.MatchBuilder setBoard(Board board) {
		this.board = board;
		return this;
	}

	@Override
	public Match.MatchBuilder setPlayers(Player[] players) {
		// Stores the array reference itself, without copying.
		this.players = players;
		return this;
	}

	@Override
	public Match.MatchBuilder setWhoseTurnByMatchSlot(int whoseTurnByMatchSlot) {
		// Narrowed to short.
		this.whoseTurnByMatchSlot = (short) whoseTurnByMatchSlot;
		return this;
	}

	@Override
	public Match.MatchBuilder setLastMoveID(short val) {
		this.lastMoveID = val;
		return this;
	}

	@Override
	public abstract Match build();

	@Override
	public Match.MatchBuilder setState(Match.MatchState state) {
		this.state = state;
		return this;
	}

    @Override
    public Match.MatchBuilder setMetadata(SavedMatchMetadata val) {
        meta = val;
        return this;
    }

	@Override
	public Match.MatchBuilder setServerID(long serverID) {
		this.serverID = serverID;
		return this;
	}
    
    @Override
    public abstract Match buildFromInfo(MatchInfo info, Player[] matchPlayers);

}
