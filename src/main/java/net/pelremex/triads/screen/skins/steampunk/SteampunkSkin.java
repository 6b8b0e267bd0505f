/*
 * Builds the steampunk look for the board: unplayed tiles, played tiles, tile slots and the board
 * group. All of these draw their art from one libGDX Skin passed into the constructor. The first
 * played tile built also creates the shared electro animation that the tile actors in this package
 * read.
 */
package net.pelremex.triads.screen.skins.steampunk;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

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

public class SteampunkSkin implements BoardViewFactory {

    /**
     * This is static and package-visible, so every instance and the tile actors share one
     * animation. It stays null until buildPlayedTileActor runs for the first time.
     */
    static Animation TEMP_ELECTRO_ANIMATION;
    private static final String SKIN_NAME = "steampunk_1";

    private final Skin gdxSkin;

    public SteampunkSkin(Skin skin) {
        gdxSkin = skin;
    }

    @Override
    public Skin getGdxSkin() {
        return gdxSkin;
    }

    @Override
    public UnplayedTileActor buildUnplayedTileActor(Tile tile, float width, float height) {
        final SteampunkUnplayedAllGearsTriangleTileActor ret = new SteampunkUnplayedAllGearsTriangleTileActor(gdxSkin, tile, width, height);
        // The origin sits a third of the height up from the base, which is the centroid of a
        // triangle, so rotations turn the tile about its visual centre.
        ret.setOrigin(width / 2f, height / 3f);
        return ret;
    }

    @Override
    public PlayedTileActor buildPlayedTileActor(PlayedTile playedTile, float width, float height) {
        if (TEMP_ELECTRO_ANIMATION == null) {
            // Every atlas region named electroAnim becomes one frame. The order follows the
            // atlas's own numbering of those regions.
            Array<Sprite> regions = gdxSkin.getAtlas().createSprites("electroAnim");
            // Each frame lasts 0.5 seconds, and LOOP mode wraps the state time so the animation
            // repeats without end.
            TEMP_ELECTRO_ANIMATION = new Animation(0.5f, regions);
            TEMP_ELECTRO_ANIMATION.setPlayMode(Animation.LOOP);
        }

        SteampunkAllGearsPlayedTriangleTileActor ret = new SteampunkAllGearsPlayedTriangleTileActor(gdxSkin, playedTile, width, height);
        ret.setWidth(width);
        ret.setHeight(height);
        // The origin is centred so that the 180-degree turn given to inverted tiles keeps them
        // inside their slot.
        ret.setOrigin(width / 2f, height / 2f);
        return ret;
    }

    @Override
    public Actor buildTileslot(boolean isUpright, float width, float height) {
        Actor ret = new Image(gdxSkin.getSprite("tileslot-brown"));
        // Inverted slots use the same sprite, turned 180 degrees about the centred origin set
        // below. That origin is read at draw time, so setting it after the rotation is fine.
        if (!isUpright)
            ret.setRotation(180);
        ret.setHeight(height);
        ret.setWidth(width);
        ret.setOrigin(width / 2, height / 2);
        return ret;
    }

    @Override
    public BoardView buildBoardView(Board board, Gamemaster gamemaster) {
        // The gamemaster argument is not passed on; the board group receives only this factory and
        // the board.
        return new TriangleBoardGroup(this, board);
    }

    @Override
    public int getSkinMasterID() {
        return BoardSkinMaster.SKIN_STEAMPUNK_1;
    }

    @Override
    public String getSkinName() {
        return SKIN_NAME;
    }

    @Override
    public Skin loadSkinAssets(Files fileHandler, String assetUrlRoot) {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public SideColorImage buildBorderSideColor(Tile.SideColor bordercolor) {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public void dispose() {

    }

    @Override
    @Deprecated
    public void tempModifyMenuScreenStage(Stage stage) {

    }

    @Override
    public void drawMatchBackground(SpriteBatch spriteBatch, float width, float height) {

    }

    @Override
    public Soundboard getSoundboard() {
        throw new IllegalStateException("No soundboard Implemented... we die now");
    }
}
