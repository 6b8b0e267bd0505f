/*
 * Supplies the wood-board skin. loadSkinAssets reads the skin JSON, texture atlas and font from a
 * root path and keeps the resulting Skin. The builder methods then use that Skin to make unplayed
 * tiles, played tiles, empty tile slots, border colour strips and the triangle board view, so
 * loadSkinAssets must run before any builder or getGdxSkin. Sound, background drawing, menu
 * changes and dispose do nothing.
 */
package net.pelremex.triads.screen.skins.woodboard;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import net.pelremex.triads.Board;
import net.pelremex.triads.Gamemaster;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.BoardView;
import net.pelremex.triads.screen.PlayedTileActor;
import net.pelremex.triads.screen.SideColorImage;
import net.pelremex.triads.screen.Soundboard;
import net.pelremex.triads.screen.TriangleBoardGroup;
import net.pelremex.triads.screen.UnplayedTileActor;
import net.pelremex.triads.screen.skins.BoardSkinMaster;
import net.pelremex.triads.screen.skins.BoardViewFactory;

public class WoodBoardFactory implements BoardViewFactory {

    /* Soundboard that plays nothing. */
    private static final Soundboard _BADStumpSoundboard = new Soundboard() {
        @Override public void playSingle(SoundEffect fx) {
        }

        @Override public void startMusic() {
        }

        @Override public void stopMusic() {
        }

        @Override public void muteAllSoundEffects(boolean enable) {
        }
        
    };
    
    private Skin gdxSkin;
    
    private final String SKIN_NAME;
    
    public WoodBoardFactory() {
        SKIN_NAME = "wood_1";
    }
    
    @Override
    public Skin getGdxSkin() {
        // Throws IllegalStateException until loadSkinAssets has stored a skin.
        if (this.gdxSkin == null) throw new IllegalStateException();
        return this.gdxSkin;
    }

    @Override
    public UnplayedTileActor buildUnplayedTileActor(Tile attachedTile, float width, float height) {
        SimpleUnplayedTriangleTileActor ret = new SimpleUnplayedTriangleTileActor(this.gdxSkin, attachedTile);
        ret.setWidth(width);
        ret.setHeight(height);
        // The pivot sits at one third of the height, the centroid of a triangle whose base lies
        // along the bottom, so rotation turns the tile about its middle; a 60 by 52 tile pivots at
        // (30, 17.33).
        ret.setOrigin(width/2f, height/3f);
        return ret;
    }

    @Override
    public PlayedTileActor buildPlayedTileActor(PlayedTile playedTile, float width, float height) {
        SimplePlayedTriangleTileActor ret = new SimplePlayedTriangleTileActor(this.gdxSkin, playedTile);
        ret.setWidth(width);
        ret.setHeight(height);
        // Played tiles turn about the centre of their box, so the 180 degree flip for inverted
        // tiles keeps the same bounding box; a 60 by 52 tile pivots at (30, 26).
        ret.setOrigin(width/2f, height/2f);
        return ret;
    }

    @Override
    public Actor buildTileslot(boolean upright, float width, float height) {
        Actor ret = new Image(this.gdxSkin.getSprite("tileslot-brown"));
        // Inverted slots reuse the same sprite, turned 180 degrees about the centre that is set
        // below.
        if (!upright) ret.setRotation(180f);
        ret.setHeight(height);ret.setWidth(width);
        ret.setOrigin(width/2f, height/2f);
        return ret;
    }

    @Override
    public BoardView buildBoardView(Board board, Gamemaster gameMaster) {
        return new TriangleBoardGroup(this, board);
    }

    @Override
    public int getSkinMasterID() {
        return BoardSkinMaster.SKIN_CLASSIC_WOOD_BOARD_1;
    }

    @Override
    public String getSkinName() {
        return SKIN_NAME;
    }

    @Override
    public Skin loadSkinAssets(Files f, String skinRoot) {
        // skinRoot is joined to file names with no separator, so it must end with one: a root of
        // skins/wood/ reads skins/wood/ui_skin.json, skins/wood/wood_1.pack and
        // skins/wood/white_typewriter.fnt, all as internal files.
        FileHandle skinFile = Gdx.files.getFileHandle(skinRoot+"ui_skin.json", Files.FileType.Internal);
        Skin skin = new Skin(skinFile);
        
        FileHandle pack = Gdx.files.getFileHandle(skinRoot+SKIN_NAME+".pack", Files.FileType.Internal);
        TextureAtlas atlas = new TextureAtlas(pack);
        skin.addRegions(atlas);
        // Held by the skin as well, so disposing the skin disposes the atlas's textures.
        skin.add(SKIN_NAME, atlas);
        
        FileHandle fontFile = Gdx.files.getFileHandle(skinRoot+"white_typewriter"+".fnt", Files.FileType.Internal);
        BitmapFont tempFont = new BitmapFont(fontFile, false);
        skin.add("temp_font", tempFont, BitmapFont.class);
        
        // The build methods and getGdxSkin depend on the skin stored here, and calling
        // loadSkinAssets again replaces it.
        this.gdxSkin = skin;
        return skin;
    }

    @Override
    public SideColorImage buildBorderSideColor(Tile.SideColor sideColor) {
        SideColorImage image;
        switch (sideColor) {
            case RED:
                image = new SimpleSideImage(this.gdxSkin.getDrawable("sidecolor_red_horiz"));
                break;
            case BLUE:
                image = new SimpleSideImage(this.gdxSkin.getDrawable("sidecolor_blue_horiz"));
                break;
            case GREEN:
                image = new SimpleSideImage(this.gdxSkin.getDrawable("sidecolor_green_horiz"));
                break;
            default:
                // Blank sides draw nothing
                image = new SideColorImage() {

                    @Override public void draw(SpriteBatch batch, float parentAlpha) {}

                    @Override public void setTileSide(int side, float tileWidth, float tileHeight) {}
                 
                };
        }
        return image;
    }
    
    /**
     * A strip whose setTileSide does nothing, so its placement is left to whoever positions it, as
     * the tile actors do with their own coordinates and rotations.
     */
    static class SimpleSideImage extends SideColorImage {
        public SimpleSideImage(Drawable drawable) { super(drawable); }

        @Override public void setTileSide(int side, float tileWidth, float tileHeight) {}
    }

    @Override
    public void tempModifyMenuScreenStage(Stage mainStage) {
    }

    @Override
    public void drawMatchBackground(SpriteBatch spriteBatch, float width,
            float height) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public Soundboard getSoundboard() {
        // Every call returns the same shared soundboard, whose methods do nothing, so this skin is
        // silent.
        return _BADStumpSoundboard;
    }
}
