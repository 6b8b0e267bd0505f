package net.pelremex.triads.screen.skins;

import net.pelremex.triads.GamePrefs;
import net.pelremex.triads.screen.skins.circuit.CircuitBoardFactory;
import net.pelremex.triads.screen.skins.woodboard.WoodBoardFactory;

/**
 * Responsible for creating, packing, and loading 
 * 		the game's main board {@link BoardViewFactory}s 
 * 		according to the game's preferences
 * 
 */
public class BoardSkinMaster {

	/**
	 * IDs passed to buildSkinBuilder; each BoardViewFactory's getSkinMasterID returns its own.
	 */
	public static final int SKIN_CLASSIC_WOOD_BOARD_1 = 1;
	public static final int SKIN_CIRCUIT_BOARD_1 = 2;
	/**
	 * buildSkinBuilder has no case for this ID, so passing it throws IllegalArgumentException.
	 */
	public static final int SKIN_STEAMPUNK_1 = 3;
	

	//!!all the visual data should be prepared BEFORE 
	//		this method is first called.
	//ie preferences should already be FINALIZED!! before this is called 
	public static final BoardViewFactory buildSkinBuilder(int skinID,
														GamePrefs prefs) {
		BoardViewFactory builder;
		
		switch (skinID) {
		case SKIN_CLASSIC_WOOD_BOARD_1:
			builder = new WoodBoardFactory();
			break;
		case SKIN_CIRCUIT_BOARD_1:
			builder = new CircuitBoardFactory(prefs);
			break;
		default:
			// Unknown IDs throw, never return null.
			throw new IllegalArgumentException("Couldn't recognize skinID #"+skinID);
		}
		
		return builder;
	}
}
