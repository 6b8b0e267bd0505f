/*
 * Extends the hexagonal triangle board with circuit-skin timing: it owns a glow clock and keeps
 * the LED pairing controllers of every laid tile. An invisible actor added to the scene graph
 * advances the LEDs and then the glow clock on each act() of the scene. When a tile is laid,
 * registerTileActorLaid restarts the post-move glow ramp, plays the placement sound and collects
 * the tile's three controllers. The factory passes the glow clock to each tile actor, and the
 * actors ask it for glow strength while drawing.
 */
package net.pelremex.triads.screen.skins.circuit;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import net.pelremex.triads.Board;
import net.pelremex.triads.GameMove;
import net.pelremex.triads.Gamemaster;
import net.pelremex.triads.screen.HexagonalTriangleBoardGroup;
import net.pelremex.triads.screen.PlayedTileActor;
import net.pelremex.triads.screen.Soundboard;

public class CircuitBoardView extends HexagonalTriangleBoardGroup {
	public interface Glowmaster {
		float getAmbientGlowStrength(short playerID, boolean isPlayed);
		
		void update(float delta);
	}
	/**
	 * Runs two independent four-phase cycles: dim hold, fade-in, bright hold, fade-out. It also
	 * keeps a short ramp that starts after each move.
	 */
	public class GlowmasterImpl implements Glowmaster {
		// matters when your opponent moves -- glow ramps up over this time after a move
		private static final float POST_MOVE_GLOW_DURATION = 2f;
		
		private float timeInGlobalPhase, timeInYourMovePhase;
		
		// both a fraction between 0 and 1
		private float globalGlowStrength, yourTurnGlowStrength;
		
		// min strength light, fade-in, max strength light, fade-out
		private final float[] durationOfGlobalPhases = {3f, 5f, 0.5f, 5f};
		/**
		 * Each cycle lasts 13.5 s globally (3+5+0.5+5) and 6.5 s for the turn glow (2+2+0.5+2).
		 * Phases are numbered 1 to 4, so arrays are indexed with phase-1.
		 */
		private final float[] durationOfYourMovePhases = {2f, 2f, 0.5f, 2f};
		private short currentGlobalPhase = 1;
		private short currentYourMovePhase = 1;
		
		/**
		 * Starts above POST_MOVE_GLOW_DURATION, so no ramp shows before the first move.
		 */
		private float timeSinceMove = POST_MOVE_GLOW_DURATION + 1f;
		
		private final Gamemaster gm;
		public GlowmasterImpl(Gamemaster gm) {
			this.gm = gm;
		}
		
		// called by the enclosing CircuitBoardView
		private void moveMade(short whoMoved) {
			// Restarts the ramp no matter which player moved.
			timeSinceMove = 0;
		}
		
		// called each act() by the enclosing CircuitBoardView
		@Override public void update(float delta) {
			timeSinceMove += delta;
			
			updateGlobalGlow(delta);
			updateYourTurnGlow(delta);
		}
		
		private void updateYourTurnGlow(float delta) {
			timeInYourMovePhase += delta;
			// move up a phase?
			if (timeInYourMovePhase >= durationOfYourMovePhases[currentYourMovePhase-1]) {
				timeInYourMovePhase -= durationOfYourMovePhases[currentYourMovePhase-1];
				if (++currentYourMovePhase > 4)
					currentYourMovePhase = 1;
			}
			
			// The modulo wraps any overflow left when one large delta spans more than one phase.
			float mod = timeInYourMovePhase % durationOfYourMovePhases[currentYourMovePhase-1];
			switch (currentYourMovePhase) {
				// Phases 1 and 3 keep the last strength computed in phase 4 or 2. That value is
				// close to, but not exactly, 0 or 1. The strength starts at 0.
				case 1:
					break;
				case 2:
					// Linear rise: 1 s into the 2 s fade-in gives 0.5.
					yourTurnGlowStrength = 
						mod/durationOfYourMovePhases[currentYourMovePhase-1];
					break;
				case 3:
					break;
				case 4:
					// Linear fall: 0.5 s into the 2 s fade-out gives 0.75.
					yourTurnGlowStrength = 1 - 
						mod/durationOfYourMovePhases[currentYourMovePhase-1];
					break;
				default:
					throw new IllegalStateException();
			}
		}
		
		private void updateGlobalGlow(float delta) {
			timeInGlobalPhase += delta;
			// move up a phase?
			if (timeInGlobalPhase >= durationOfGlobalPhases[currentGlobalPhase-1]) {
				timeInGlobalPhase -= durationOfGlobalPhases[currentGlobalPhase-1];
				if (++currentGlobalPhase > 4)
					currentGlobalPhase = 1;
			}
			
			float mod = timeInGlobalPhase % durationOfGlobalPhases[currentGlobalPhase-1];
			switch (currentGlobalPhase) {
				case 1:
					break;
				case 2:
					// Same scheme as the turn glow: 2.5 s into the 5 s fade-in gives 0.5.
					globalGlowStrength = 
						mod/durationOfGlobalPhases[currentGlobalPhase-1];
					break;
				case 3:
					break;
				case 4:
					globalGlowStrength = 1 - 
						mod/durationOfGlobalPhases[currentGlobalPhase-1];
					break;
				default:
					throw new IllegalStateException();
			}
		}
		
		@Override public float getAmbientGlowStrength(short playerID, boolean isPlayed) {
			boolean egosTurn;
			if (playerID == gm.whoseTurnByOrder()) egosTurn = true;
			else egosTurn = false;
			
			// During the 2 s after a move, the player not on turn gets the ramp (1 s gives 0.5)
			// whether or not the tile is played. Otherwise, played tiles get the global glow,
			// halved for the player not on turn. Unplayed tiles get the turn glow for the player
			// on turn and 0 for the other player.
			return (!egosTurn && timeSinceMove <= POST_MOVE_GLOW_DURATION)
					? timeSinceMove/POST_MOVE_GLOW_DURATION
					: isPlayed 
						? egosTurn
							? globalGlowStrength
							: globalGlowStrength / 2
						: egosTurn
							?  yourTurnGlowStrength
							: 0;
		}
	}
	
	private final GlowmasterImpl glowmaster;
	private final CircuitSoundboard sounds;
	
	/**
	 * A set, because neighbouring tiles share the controller on their common edge. Each shared
	 * controller is stored once and so updated once per frame.
	 */
	private final ObjectSet<LedPairingController> _tiles = 
			new ObjectSet<LedPairingController>(24);
	/**
	 * Scratch array, cleared and reused on each tile laid.
	 */
	private final Array<LedPairingController> _workingControllers = 
			new Array<LedPairingController>(3);
	
	public CircuitBoardView(CircuitBoardFactory skin, Board board, Gamemaster gm) {
		super(skin, board);
		
		// Checked before the glow clock is created, because getAmbientGlowStrength calls
		// gm.whoseTurnByOrder.
		if (gm == null) throw new IllegalArgumentException();
		glowmaster = new GlowmasterImpl(gm);
		
		sounds = skin.getSoundboard();
		
		// plug actor into stage so led updates happen
		Actor plugin = new Actor() {
			@Override public void act(float delta) {
				updateLeds(delta);
				glowmaster.update(delta);
			}
			@Override public void draw(SpriteBatch ignore, float pa) {}
		};

		getScene2dGroup().addActor(plugin);
	}
	
	protected void updateLeds(float delta) {
		for (LedPairingController controller : _tiles) {
			controller.update(delta);
		}
	}
	
	@Override public void registerTileActorLaid(PlayedTileActor _tile, GameMove move) {
		super.registerTileActorLaid(_tile, move);
		glowmaster.moveMade(move.getPlayerSlotID());

		sounds.playSingle(Soundboard.SoundEffect.TILE_PLACE);

		// The cast below needs a circuit actor; any other actor type raises this error, after the
		// sound has already played.
		if (!(_tile instanceof CircuitPlayedTriangleTileActor)) {
			throw new RuntimeException(
					"CircuitBoardView only works with circuit actors");
		}
		CircuitPlayedTriangleTileActor tile = (CircuitPlayedTriangleTileActor) _tile;
		_workingControllers.clear();
		// Adds this tile's three controllers; addAll on the set drops any already held through a
		// neighbour.
		tile.getLedControllers(_workingControllers);
		_tiles.addAll(_workingControllers);
	}
	
	public Glowmaster getGlowmaster() {
		return glowmaster;
	}
}
