/*
 * Acts as an AI player. It copies each reported move into its own internal match and, when the
 * turn comes to its slot, posts a thinking task to the runner. The task hands its choice back
 * through onDecisionMade, which only stores it under lock. update() submits the choice once at
 * least TOTAL_THINKING_TIME has passed since thinking began. The state runs WAITING, then THINKING
 * (puzzleItOut), then SUBMITTING (update), then back to WAITING when its own move is reported back
 * to onMoveMade.
 */
package net.pelremex.triads.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import net.pelremex.gameframe.utils.BlockOrNotRunner;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.Match;
import net.pelremex.triads.Player;
import net.pelremex.triads.ai.AIEntity;
import net.pelremex.triads.ai.AIInternalMatch;
import net.pelremex.triads.ai.AIThinkingThread;
import net.pelremex.triads.ai.AIThoughtProcessListener;

public class AIPlayer extends AbstractPlayer implements AIThoughtProcessListener {
    
    /**
     * Minimum seconds, summed from update deltas since entering THINKING, before a chosen move is
     * submitted.
     */
    private static final float TOTAL_THINKING_TIME = 3f;

    /**
     * The AI's own copy of the match. It must be set through setAIInternalMatch before the first
     * turn, or puzzleItOut throws.
     */
    private  AIInternalMatch match_only_for_thread;
    
    private final BlockOrNotRunner runner;
    
    private enum AIState {WAITING, THINKING, SUBMITTING};
    /**
     * Written by the turn logic and checked in onDecisionMade; volatile so every caller sees the
     * latest value.
     */
    private volatile AIState state = AIState.WAITING;
    private volatile float timeInState = 0f;
    
    /**
     * Non-null only between onDecisionMade and the submission in update; it is set and cleared
     * under lock.
     */
    private volatile AIEntity.PotentialMove chosenMove = null;
    private final Object lock = new Object();
    
    /**
     * The same array is passed to every thinking task and refilled from the move just submitted,
     * so each decision sees the safeties left by the previous one.
     */
    private final Array<AIEntity.ReservedSafety> safeties = new Array<AIEntity.ReservedSafety>(3);
    

    public AIPlayer(int matchID, BlockOrNotRunner runner) {
        // matchID is narrowed to short. It is this player's slot, compared with event player IDs
        // and with move slot IDs.
        super((short)matchID, Player.PlayerType.AI);
        if(runner == null) {
            throw new NullPointerException();
        }
        this.runner = runner;
    }
    
    public void setAIInternalMatch(AIInternalMatch aiMatch) {
        match_only_for_thread = aiMatch;
    }
    
    private void puzzleItOut() {
        if(match_only_for_thread == null) {
            throw new IllegalStateException("AIPlayer has no Match to use");
        }
        // THINKING is set before posting. If the runner runs the task at once and it calls
        // onDecisionMade straight away, that method's THINKING check still passes.
        setState(AIState.THINKING);
        AIThinkingThread aiDecisionThread = new AIThinkingThread(match_only_for_thread, this.getMatchID(),
                safeties, this);
        runner.postRunnable(aiDecisionThread);
    }

    @Override
    public void onMatchEvent(Match.MatchListener.MatchEvent event) {
        switch (event.type) {
            case GAME_OVER:
                break;
            case MATCH_STARTED:
                // Only the player whose slot opens the match starts thinking; any other waits for
                // onMoveMade.
                if(event.playerID == getMatchID()) {
                    Gdx.app.log("AI", "AI calling the ol' puzzler to start the game");
                    puzzleItOut();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onMoveMade(Player who, GameMove move, short whoseTurnByOrder) {
        Gdx.app.log("AI", "AI heard of move made:" + this + move);
        // Either winner code means there is no next turn; begin() treats the same values as game
        // over.
        if(whoseTurnByOrder == GameMove.PLAYER_1_WON || 
                whoseTurnByOrder == GameMove.PLAYER_2_WON) {
            // no next turn -- do nothing
            return;
        }
        if(state == AIState.THINKING) {
            throw new IllegalStateException("Currently thinking, can't compromise possible other running thread");
        } else if(state == AIState.SUBMITTING) {
            if(move.getPlayerSlotID() == getMatchID()) {
                // our own submitted move came through; end the turn
                setState(AIState.WAITING);
            } else {
                // A move from another slot while our own submission is pending is rejected.
                throw new IllegalStateException();
            }
        }
        // register move
        GameMove translatedMove = match_only_for_thread.gm.buildGameMove(move.getTileslotX(), move.getTileslotY(),
            move.getTileDrawID(), move.getTileOrientation());
        // The replacement tile drawn after the move is copied onto the translated move, so the
        // internal match records it too.
        if(move.getNextTile() != null) {
            translatedMove.registerReplacementTile(move.getNextTile());
        }
        // The move is rebuilt through the internal match's gamemaster, and that copy is registered
        // instead of the original object.
        match_only_for_thread.registerGameMove(translatedMove);

        // Checked after registering, so the thinking task starts from a position that already
        // includes this move.
        if(whoseTurnByOrder == getMatchID()) {
            Gdx.app.log("AI", "AI calling the ol' puzzler");
            puzzleItOut();
        }
    }


    /**
     * Rejects null and re-entering the current state. Every change resets timeInState, so the
     * thinking delay counts from the moment THINKING was entered.
     */
    private void setState(AIState state) {
        if(state == null) {
            throw new IllegalArgumentException();
        } else if(this.state == state) {
            throw new IllegalArgumentException();
        }
        this.state = state;
        timeInState = 0f;
    }

    @Override
    public void update(float delta) {
        timeInState += delta;
        
        // A quick check without the lock; state and time are checked again inside it.
        if(chosenMove != null) {
            synchronized(lock) {
                if(state != AIState.THINKING) {
                    throw new IllegalStateException("Unless thinking, there should be no chosenMove assigned");
                } else if(timeInState >= TOTAL_THINKING_TIME) {
                    // SUBMITTING is set before submitMove. If the move is reported back to
                    // onMoveMade during that call, it is seen as our own and the state returns to
                    // WAITING.
                    setState(AIState.SUBMITTING);
                    submitMove(chosenMove.x, chosenMove.y, 
                            (short)chosenMove.tile.getOrderID(), chosenMove.orientation);
                    // Safeties from this move refill the shared array for the next thinking task.
                    chosenMove.populateWithSafeties(safeties);
                    chosenMove = null;
                }
                    
            } // synch
        }
    }

    @Override
    public synchronized void onDecisionMade(AIEntity.PotentialMove move) {
        synchronized(lock) {
            // Only one decision is accepted per thinking phase. A second one, or one that arrives
            // after the state has moved on, throws.
            if(state == AIState.THINKING && chosenMove == null) {
                chosenMove = move;
            } else {
                throw new IllegalStateException();
            }
        }
    }
}
