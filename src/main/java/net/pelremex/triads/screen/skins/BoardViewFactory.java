package net.pelremex.triads.screen.skins;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.pelremex.triads.Board;
import net.pelremex.triads.Gamemaster;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.BoardView;
import net.pelremex.triads.screen.PlayedTileActor;
import net.pelremex.triads.screen.SideColorImage;
import net.pelremex.triads.screen.Soundboard;
import net.pelremex.triads.screen.UnplayedTileActor;

/**
 * Responsible for providing the visual resources for the {@link BoardView}
 * 		at runtime. 
 * 		This includes all sprites, sounds, animations,
 * 		geometry, etc...<br>
 * 	<br>
 * 	
 * 	The {@link BoardView} is extremely modular in nature. It provides the bulk 
 * 	functionality of handling and organizing screen space, resizing, 
 * 	actor management, 
 * 	ie all the things necessary to make a cohesive gameBoard system 
 * 	that offers functional play. <br>
 * 
 * 	These BoardViewFactory classes are used to swap out visual resources. 
 * 	This 'Factory' that builds and packages the visual resources, 
 * 	instead of building/taking apart the actual UI widgets
 * 	
 */
public interface BoardViewFactory {
	/**
	 * Loads the Skin from the given skin folder, with assets resolved through the provided Files.
	 */
	public Skin loadSkinAssets(Files files, String skinRoot);
	
	@Deprecated
	public void tempModifyMenuScreenStage(Stage menuStage);
	
	/**
	 * Sizes are passed in by the BoardView, so the factory supplies visuals only and the view owns
	 * layout.
	 */
	public UnplayedTileActor buildUnplayedTileActor(
				Tile tile,
				float width,
				float height);
	
	public PlayedTileActor buildPlayedTileActor(PlayedTile playedTile,
												float width,
												float height);

	public SideColorImage buildBorderSideColor(Tile.SideColor side);
	
	/**
	 * isUpright gives the slot's orientation on the board; a slot pointing down is turned 180
	 * degrees.
	 */
	public Actor buildTileslot(boolean isUpright,
					float width,
					float height);
	
	public void drawMatchBackground(SpriteBatch batch, float width, float height);
	public Soundboard getSoundboard();

	/**
	 * Should be one of the BoardSkinMaster SKIN_ constants so the factory can be rebuilt from its
	 * ID.
	 */
	public int getSkinMasterID();
	
	public BoardView buildBoardView(Board board, Gamemaster gm);
	
	public String getSkinName(); //TODO ...WTF IS THE DIFFERENCE BETWEEN THIS AND ID lol
	
	public Skin getGdxSkin();
	
	/**
	 * Releases the resources this factory loaded; actors built from it should not be used
	 * afterwards.
	 */
	public void dispose();
	
	
}
