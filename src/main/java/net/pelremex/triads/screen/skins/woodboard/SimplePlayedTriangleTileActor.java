/*
 * Builds the on-board view of a placed triangular tile. The constructor picks a wood texture and
 * tint from the tile's owner, adds three colour strips as child actors along the triangle's edges,
 * and turns the whole actor 180 degrees for inverted tiles. draw paints the tinted base and then
 * the strips on top. getSideImageForTileSide maps a board direction back to the strip holding that
 * edge's colour. Neighbour registration and syncing are accepted but change nothing.
 */
package net.pelremex.triads.screen.skins.woodboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.pelremex.triads.Board;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.PlayedTileActor;
import net.pelremex.triads.screen.SideColorImage;

public class SimplePlayedTriangleTileActor extends PlayedTileActor {

    private final TextureRegion baseRegion;
    private final SideColorImage side1;
    private final SideColorImage side2;
    private final SideColorImage side3;

    public SimplePlayedTriangleTileActor (Skin skin, PlayedTile tile) {
        super(tile);
        

        // Owner 1 gets light wood with the player 1 tint and owner 2 gets dark wood with the
        // player 2 tint. Any other positive owner logs an error and falls back to dark wood tinted
        // pink. An owner of zero or less is drawn as dark wood with the unowned tint.
        if (tile.getOwnerMatchID() > 0) {
            switch (tile.getOwnerMatchID()) {
                case 1:
                    this.baseRegion = skin.getSprite("light-wood-triangle");
                    this.setColor(skin.getColor("player1TileColor"));
                    break;
                case 2:
                    this.baseRegion = skin.getSprite("dark-wood-triangle");
                    this.setColor(skin.getColor("player2TileColor"));
                    break;
                default:
                    Gdx.app.error("scene2d", "TriangleTileActor couldn't figure out tile.owner.getMatchID");
                    this.baseRegion = skin.getSprite("dark-wood-triangle");
                    this.setColor(Color.PINK);
            }
        } else {
            this.baseRegion = skin.getSprite("dark-wood-triangle");
            this.setColor(skin.getColor("unownedTileColor"));
        }
        
        // An inverted tile is later turned 180 degrees, so the strip placed on the right edge ends
        // up on the left. Swapping the left and right colours between side1 and side3 keeps each
        // colour on the board side it belongs to.
        if (tile.getOrientation().upright) {
            this.side1 = getImageForSideColor(skin, tile.getRightSideColor());
            this.side2 = getImageForSideColor(skin, tile.getHorizontalSideColor());
            this.side3 = getImageForSideColor(skin, tile.getLeftSideColor());
        } else {
            this.side1 = getImageForSideColor(skin, tile.getLeftSideColor());
            this.side2 = getImageForSideColor(skin, tile.getHorizontalSideColor());
            this.side3 = getImageForSideColor(skin, tile.getRightSideColor());
        }
        this.addActor(this.side1);
        this.addActor(this.side2);
        this.addActor(this.side3);
        // The strips are decoration only, so they are kept out of hit testing and touches go to
        // the tile actor itself.
        this.side1.setTouchable(Touchable.disabled);
        this.side2.setTouchable(Touchable.disabled);
        this.side3.setTouchable(Touchable.disabled);
        
        // side1 pivots on its bottom-right corner, and 300 degrees equals minus 60, mirroring
        // side3's 60, so the two strips lean toward each other as the slanted edges.
        this.side1.setOrigin(side1.getWidth(), 0f);
        this.side1.setRotation(300f);
        this.side1.setPosition(34f, 14f);
        
        this.side3.setRotation(60f);
        this.side3.setPosition(27f, 14f);

        this.side2.setPosition(25f, this.getHeight()+5f);
        this.setRotation((tile.getOrientation().upright) ? 0f : 180f);
    }
    
    @Override
    public void registerAdjacentTile(Board.BoardDirection directionOfOther) {
    }
    
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The base is drawn first so the side strips, drawn by super.draw as children, sit on top
        // of it. It is tinted with the owner colour set in the constructor and the parent's alpha.
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        batch.draw(this.baseRegion, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(),
                this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
        super.draw(batch, parentAlpha);
    }
    
    /**
     * Red, blue and green map to the matching horizontal strip drawable. Any other colour yields
     * an anonymous image whose draw and setTileSide do nothing, so a blank edge still fills a
     * child slot without painting.
     */
    @Override
    protected SideColorImage getImageForSideColor (Skin skin, Tile.SideColor color) {
        SideColorImage image;
        switch (color) {
            case RED:
                image = new WoodBoardFactory.SimpleSideImage(skin.getDrawable("sidecolor_red_horiz"));
                break;
            case BLUE:
                image = new WoodBoardFactory.SimpleSideImage(skin.getDrawable("sidecolor_blue_horiz"));
                break;
            case GREEN:
                image = new WoodBoardFactory.SimpleSideImage(skin.getDrawable("sidecolor_green_horiz"));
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
     * Left empty, like registerAdjacentTile, so the strips never change with neighbouring tiles.
     */
    @Override public void syncWithSurrounding(PlayedTileActor left,
            PlayedTileActor horiz, PlayedTileActor right) {
    }
    
    /**
     * The horizontal edge faces DOWN on an upright tile and UP on an inverted one, so asking for
     * the opposite vertical direction throws IllegalArgumentException, as does any unlisted
     * direction. For example, an inverted tile asked for LEFT returns side1, which the constructor
     * filled with the left side colour.
     */
    @Override
    public SideColorImage getSideImageForTileSide(Board.BoardDirection dir) {
        SideColorImage ret;
        switch (dir) {
            case UP: if (this.tile.getOrientation().upright) throw new IllegalArgumentException();
                ret = side2;
                break;
            case DOWN: if (!this.tile.getOrientation().upright) throw new IllegalArgumentException();
                ret = side2;
                break;
            case LEFT:
                ret = (this.tile.getOrientation().upright) ? side3 : side1;
                break;
            case RIGHT:
                ret = (this.tile.getOrientation().upright) ? side1 : side3;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return ret;
    }
}
