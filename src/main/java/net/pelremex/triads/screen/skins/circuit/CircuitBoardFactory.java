/*
 * Supplies the circuit-skin pieces of a match screen: board view, tile actors, empty tile slots,
 * border LEDs, background, sounds and a UI click sound. loadSkinAssets must run first, because it
 * fills gdxSkin and _background, which the builders, drawMatchBackground and dispose read.
 * buildBoardView must then run before any tile actor is built, since it captures the board view's
 * glowmaster, which every later tile actor shares to compute its glow. The sound board is created
 * in the constructor, and its assets load together with the skin.
 */
package net.pelremex.triads.screen.skins.circuit;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.pelremex.triads.Board;
import net.pelremex.triads.GamePrefs;
import net.pelremex.triads.Gamemaster;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.BoardView;
import net.pelremex.triads.screen.PlayedTileActor;
import net.pelremex.triads.screen.SideColorImage;
import net.pelremex.triads.screen.Soundboard;
import net.pelremex.triads.screen.UnplayedTileActor;
import net.pelremex.triads.screen.skins.BoardSkinMaster;
import net.pelremex.triads.screen.skins.BoardViewFactory;

public class CircuitBoardFactory implements BoardViewFactory {
	/**
	 * Forms the asset file names: an assetUrlRoot of "skins/" gives "skins/circuit_1_ui.json" and
	 * "skins/circuit_1_board.atlas".
	 */
	private static final String SKIN_NAME = "circuit_1";
	
	private final CircuitSoundboard sounds;
	
	/**
	 * These stay null until loadSkinAssets runs.
	 */
	private Skin gdxSkin;
	private TextureRegion _background;
	/**
	 * Set by the most recent buildBoardView call, so tile actors built afterwards glow in step
	 * with that view.
	 */
	private CircuitBoardView.Glowmaster _glowmaster;
	
	public CircuitBoardFactory(GamePrefs gamePrefs) {
		sounds = new CircuitSoundboard(gamePrefs);
	}
	
	@Override public UnplayedTileActor buildUnplayedTileActor(Tile tile, 
			float width, float height) {
		if (_glowmaster == null) {
			throw new IllegalStateException(
					"CircuitBoardFactory: buildUnplayedActor cannot be called before buildBoardView");
		}
		CircuitUnplayedTriangleTileActor ret =
			new CircuitUnplayedTriangleTileActor(gdxSkin, tile, sounds, _glowmaster);
		ret.setWidth(width);
		ret.setHeight(height);
		// Pivot for unplayed tiles: a 90x60 actor gets origin (45, 20).
		ret.setOrigin(width/2, height/3);
		return ret;
	}
	@Override public PlayedTileActor buildPlayedTileActor(PlayedTile tile, 
			float width, float height) {
		if (_glowmaster == null) {
			throw new IllegalStateException(
					"CircuitBoardFactory: buildPlayedActor cannot be called before buildBoardView");
		}
		CircuitPlayedTriangleTileActor ret = 
			new CircuitPlayedTriangleTileActor(gdxSkin, tile, _glowmaster);
		ret.setWidth(width);
		ret.setHeight(height);
		// Same pivot formula as buildTileslot, so a played tile and its slot rotate about the same
		// point: height 60 gives origin y 31.5.
		ret.setOrigin(width/2, (3+height)/2);
		return ret;
	}
	@Override public Actor buildTileslot(boolean isUpright, float width, float height) {
		Actor ret = new Image(gdxSkin.getDrawable("tile-blank"));
		// Inverted slots are the same texture turned 180 degrees about the origin set below.
		// Scene2d applies rotation at draw time, so setting it before the origin is harmless.
		if (!isUpright) ret.setRotation(180);
		ret.setHeight(height);
		ret.setWidth(width);
		ret.setOrigin(width/2, (3+height)/2);
		return ret;
	}
	
	@Override public Skin getGdxSkin() {
		return gdxSkin;
	}
	@Override public BoardView buildBoardView(Board board, Gamemaster gm) {
		CircuitBoardView ret = new CircuitBoardView(this, board, gm);
		_glowmaster = ret.getGlowmaster();
		return ret;
	}
	@Override public CircuitSoundboard getSoundboard() {
		return sounds;
	}
	
	@Override public SideColorImage buildBorderSideColor(Tile.SideColor color) {
		LedSideImage ret;
		switch(color) {
			case RED:
				ret = new LedSideImage(
						gdxSkin.getRegion("led-red-0-0"), 
						gdxSkin.getRegion("led-red-1-1"));
				break;
			case BLUE:
				ret = new LedSideImage(
						gdxSkin.getRegion("led-blue-0-0"), 
						gdxSkin.getRegion("led-blue-1-1"));
				break;
			case GREEN:
				ret = new LedSideImage(
						gdxSkin.getRegion("led-green-0-0"), 
						gdxSkin.getRegion("led-green-1-1"));
				break;
			// Returns early, so this LED skips setLit and draws nothing.
			default: // match outside border color
				// invisible image without textures, left unlit
				ret = new LedSideImage(new TextureRegion(), new TextureRegion()) {
					@Override public void draw(SpriteBatch batch, float parentAlpha) {}
				};
				return ret;
		}
		
		// Only the red, blue and green cases reach this point, and they start fully lit.
		ret.setLit(LedPairingController.LightState.ALL_ON);
		return ret;
	}

	@Override public int getSkinMasterID() {
		return BoardSkinMaster.SKIN_CIRCUIT_BOARD_1;
	}
	@Override public String getSkinName() {
		return SKIN_NAME;
	}
	
	@Override public Skin loadSkinAssets(Files files, String assetUrlRoot) {
		FileHandle skinFile = Gdx.files.getFileHandle(assetUrlRoot + SKIN_NAME + "_ui.json", 
				Files.FileType.Internal);
		Skin skin = new Skin(skinFile);
		FileHandle pack = Gdx.files.getFileHandle(assetUrlRoot + SKIN_NAME + "_board.atlas", 
				Files.FileType.Internal);
		TextureAtlas atlas = new TextureAtlas(pack);
		// Registers every atlas region in the skin, so lookups such as "background", "tile-blank"
		// and "led-red-0-0" resolve through gdxSkin.
		skin.addRegions(atlas);
		// Held by the skin as well, so disposing the skin disposes the atlas's textures.
		skin.add(SKIN_NAME + "_board", atlas);
		gdxSkin = skin;
		
		_background = skin.getRegion("background");
		
		sounds.loadAssets(files);
		
		return skin;
	}
	
	@Override public void tempModifyMenuScreenStage(Stage stage) {
		// Listens on the whole stage. The sound plays only when the deepest clicked actor is a
		// Button or a Label, so a click on a label inside a button still counts.
		stage.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				if (event.getTarget() instanceof Button || event.getTarget() instanceof Label)
					sounds.playSingle(Soundboard.SoundEffect.UI_CLICK);
			}
		});
	}
	
	@Override public void drawMatchBackground(SpriteBatch batch, float width, float height) {
		// background is drawn opaque
		batch.disableBlending();
		
		batch.begin();
		
		batch.setColor(1,1,1,1);
		
		batch.draw(_background, 
				0, 0, width, height);
		
		batch.end();
		
		// Restored so later drawing with this batch blends again.
		batch.enableBlending();
	}
	
	@Override public void dispose() {
		// The skin also holds the atlas, so this releases the board textures too.
		gdxSkin.dispose();
		sounds.dispose();
	}
}
