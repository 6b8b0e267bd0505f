/*
 * Runs a looping on/off timeline for up to two LedSideImage sets and pushes each step's LightState
 * to them. The constructor picks one of three random preset sequences. update adds up frame time
 * and moves to the next step once the current step's duration is exceeded, wrapping back to the
 * start. A queued override sequence, when present, plays ahead of the loop and then hands back to
 * the loop step it interrupted. The second set may be registered later, only once, and is lit to
 * the current step right away.
 */
package net.pelremex.triads.screen.skins.circuit;

import com.badlogic.gdx.utils.Array;

import java.util.Random;

/**
 * The master of the LED-sets on a tile.
 * <p>
 * Communicates with LedSideImages,
 * but those cannot communicate back to this.
 * 
 */
public class LedPairingController {
	
	/**
	 * The configuration for how LEDs should behave during one step.
	 * 
	 *
	 */
	public static enum LightState {
		ALL_ON, 
		ALL_OFF, 
		LED_1_ON,
		LED_2_ON,
	}
	
	/**
	 * The container for one step of a light-sequence:<br>
	 * a light state and how long it lasts.
	 *
	 */
	public static class LedStep {
		public final LightState state;
		/**
		 * Compared with the summed delta values passed to update.
		 */
		public final float duration;
		
		public LedStep(LightState state, float duration){
			this.state = state;
			this.duration = duration;
		}
	}
	
	/**
	 * Stays null until registerSecondSet; every path that lights LEDs checks it first.
	 */
	private LedSideImage ledSet2;
	
	@Deprecated
	private final Array<LedStep> overrideSequence = new Array<LedStep>();
	@Deprecated
	private float _currentOverrideDuration = 0;
	
	public static final LedStep PRESET_ON_2_SEC = new LedStep(LightState.ALL_ON, 2.0F);
	public static final LedStep PRESET_OFF_2_SEC = new LedStep(LightState.ALL_OFF, 2.0F);
	public static final LedStep PRESET_ON_1_SEC = new LedStep(LightState.ALL_ON, 1.0F);
	public static final LedStep PRESET_OFF_1_SEC = new LedStep(LightState.ALL_OFF, 1.0F);
	public static final LedStep PRESET_ON_HALF_SEC = new LedStep(LightState.ALL_ON, 0.5F);
	public static final LedStep PRESET_OFF_HALF_SEC = new LedStep(LightState.ALL_OFF, 0.5F);
	public static final LedStep PRESET_ON_QUARTER_SEC = new LedStep(LightState.ALL_ON, 0.25F);
	public static final LedStep PRESET_OFF_QUARTER_SEC = new LedStep(LightState.ALL_OFF, 0.25F);
	
	private int currentIndex = 0;
	/**
	 * Time spent in the current step; any leftover past a step's end carries into the next step.
	 */
	private float timeInStep = 0;
	private LedStep[] sequence;
	
	private final LedSideImage ledSet1;
	
	public LedPairingController( LedSideImage firstSet ){
		this.ledSet1 = firstSet;
		// ledSet1 is assigned first because setSequence lights it straight away.
		setSequence(RandomSequencer.getRandomSequence());
	}
	
	@Deprecated
	public void addOverrideSequence( LedStep... ledSteps ){
		if ( ledSteps.length == 0 ) {
			return;
		}
		
		overrideSequence.addAll(ledSteps);
		_currentOverrideDuration = ledSteps[0].duration;
	}
	
	/**
	 * Replace the current light sequence with a new one.<br>
	 * Restarts from its first step.
	 */
	public void setSequence( LedStep... ledSteps ) {
		if ( ledSteps == null || ledSteps.length == 0 ) {
			throw new IllegalArgumentException((ledSteps==null)? "Null sequence given" : "empty sequence array given");
		}
		currentIndex = 0;
		timeInStep = 0;
		sequence = ledSteps;
		
		// Lights the first step at once instead of waiting for the next update.
		ledSet1.setLit(ledSteps[0].state);
		if (ledSet2 != null) {
			ledSet2.setLit(ledSteps[0].state);
		}
	}
	
	/**
	 * Super-hackish. Caution.
	 * @param ledSet
	 * 		must not be null; may only be registered once.
	 */
	public void registerSecondSet( LedSideImage ledSet ){
		if (ledSet == null) {
			throw new NullPointerException();
		} else if ( this.ledSet2 != null ) {
			throw new IllegalStateException();
		} else {
			this.ledSet2 = ledSet;
			// The new set copies whatever is showing now: the override head if one is queued,
			// otherwise the current loop step.
			if ( overrideSequence.size > 0 ) {
				ledSet.setLit(overrideSequence.first().state);
			} else {
				ledSet.setLit(sequence[currentIndex].state);
			}
		}
	}

	/**
	 * Step forward progresses the light sequence.
	 * Call whenever.
	 */
	public void update(float delta) {
		timeInStep += delta;
		
		if ( overrideSequence.size > 0 && timeInStep >= _currentOverrideDuration ) {
			// Example: an override of 0.5 s with 0.55 s accumulated carries 0.05 s into the next
			// step.
			timeInStep -= _currentOverrideDuration;
			
			overrideSequence.removeIndex(0);
			
			if ( overrideSequence.size > 0 ) {
				LedStep newStep = overrideSequence.first();
				_currentOverrideDuration = newStep.duration;
				ledSet1.setLit(newStep.state);
				
				if (ledSet2!=null) {
					ledSet2.setLit(newStep.state);
				}
				
			} else {
				_currentOverrideDuration = -1;
				// Stepping back one lets nextRepeatStep's increment land on the interrupted step
				// again and relight it; index 0 goes to -1 and then back to 0.
				currentIndex--;
				nextRepeatStep();
			}
		} else if (overrideSequence.size == 0 && timeInStep > sequence[currentIndex].duration) {
			timeInStep -= sequence[currentIndex].duration;
			
			nextRepeatStep();
		}
	}

	/**
	 * Moves to the next index, wraps to 0 past the end, and lights both sets.
	 */
	private void nextRepeatStep(){
		currentIndex++;
		if ( currentIndex >= sequence.length ) {
			currentIndex = 0;
		}
		
		LedStep newStep = sequence[currentIndex];
		ledSet1.setLit(newStep.state);
		
		if (ledSet2 != null) {
			ledSet2.setLit(newStep.state);
		}
	}
	
	private static class RandomSequencer {
		private final static Random dice = new Random();
		
		private static LedStep[] getRandomSequence() {
			LedStep[] ret;
			// nextInt(3000)/1000 gives 0, 1 or 2, each from 1000 of the 3000 values; 2 goes to the
			// default branch.
			final int rollsDowndice = dice.nextInt(3000)/1000;
			switch(rollsDowndice){
			case 0 : {
				ret = new LedStep[] {
					PRESET_ON_1_SEC,
					PRESET_OFF_QUARTER_SEC,
					PRESET_ON_2_SEC,
					PRESET_OFF_QUARTER_SEC,
					PRESET_ON_2_SEC,
					PRESET_OFF_HALF_SEC,
				};break;
			} case 1 : {
				ret = new LedStep[] {
					PRESET_ON_1_SEC,
					PRESET_OFF_QUARTER_SEC,
					PRESET_ON_2_SEC,
					PRESET_OFF_QUARTER_SEC,
					PRESET_ON_2_SEC,
					PRESET_OFF_QUARTER_SEC,
				};break;
			} default : {
				ret = new LedStep[] {
					PRESET_ON_2_SEC, 
					PRESET_OFF_1_SEC,
					PRESET_ON_2_SEC,
					PRESET_OFF_HALF_SEC,
					PRESET_ON_2_SEC,
					PRESET_OFF_QUARTER_SEC,
					PRESET_ON_2_SEC,
					PRESET_OFF_QUARTER_SEC,
				};
			}
			}
			
			return ret;
		}
	}
}
