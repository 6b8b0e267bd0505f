/*
 * Draws a played triangle tile as a tinted white base with a rod image on each of its three sides.
 * Neighbouring tiles report through registerAdjacentTile, which sets per-side connection flags.
 * draw reads those flags and overlays the shared electro animation, using a time value that act
 * advances every frame. getSideImageForTileSide converts board directions back to the side images,
 * so the orientation mapping chosen in the constructor must stay consistent with it.
 */
package net.pelremex.triads.screen.skins.steampunk;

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

public class SteampunkAllTeslaPlayedTriangleTileActor extends PlayedTileActor {

    /**
     * Each index is set by the direction of a neighbour: 0 for a right neighbour, 1 for an up or
     * down neighbour, 2 for a left neighbour. Flags are only ever set to true here, never cleared.
     */
    private final boolean[] isSideConnected = {false, false, false};
    private float stateTime;
    private final TextureRegion baseRegion;

    private final SideColorImage side1;
    private final SideColorImage side2;
    private final SideColorImage side3;

    public SteampunkAllTeslaPlayedTriangleTileActor(Skin skin, PlayedTile refTile, float width, float height) {
        super(refTile);

        // The animation is a shared static that SteampunkSkin creates lazily in
        // buildPlayedTileActor, so that method must run before this constructor.
        if (SteampunkSkin.TEMP_ELECTRO_ANIMATION == null)
            throw new IllegalStateException("SteampunkSkin.TEMP_ELECTRO_ANIMATION is null");

        baseRegion = skin.getSprite("whiteTriangleTile");

        this.setTransform(true);

        // An owner ID of zero or below means the tile is unowned. IDs 1 and 2 select the player
        // colours, and any other positive ID logs an error and falls back to pink.
        if (refTile.getOwnerMatchID() > 0) {
            // color depending on who owns it
            switch (refTile.getOwnerMatchID()) {
                case 1:
                    setColor(skin.getColor("player1TileColor"));
                    break;
                case 2:
                    setColor(skin.getColor("player2TileColor"));
                    break;
                default:
                    Gdx.app.error("scene2d", "TriangleTileActor couldn't figure out tile.owner.getMatchID");
                    setColor(Color.PINK);
            }
        } else
            setColor(skin.getColor("unownedTileColor"));

        // Slot 1 is always placed on the local right and slot 3 on the local left. An inverted
        // tile is rotated 180 degrees at the end of the constructor, which moves local right to
        // screen left, so it stores its left colour in slot 1.
        if (refTile.getOrientation().upright) {
            // side1 is the right side
            side1 = getImageForSideColor(skin, refTile.getRightSideColor());

            // side2 is the horizontal side
            side2 = getImageForSideColor(skin, refTile.getHorizontalSideColor());

            // side3 is the left side
            side3 = getImageForSideColor(skin, refTile.getLeftSideColor());
        } else {
            // side1 is the LEFT side, because upside down
            side1 = getImageForSideColor(skin, refTile.getLeftSideColor());

            // side2 is the horizontal side
            side2 = getImageForSideColor(skin, refTile.getHorizontalSideColor());

            // side3 is the RIGHT side, because upside down
            side3 = getImageForSideColor(skin, refTile.getRightSideColor());
        }

        // add image actors
        addActor(side1);
        // Sides are added as children, so the group's transform carries them along when the tile
        // is rotated or scaled.
        addActor(side2);
        addActor(side3);

        // set sides equally
        side1.setTileSide(1, width, height);
        side2.setTileSide(2, width, height);
        side3.setTileSide(3, width, height);

        side1.setTouchable(Touchable.disabled);
        side2.setTouchable(Touchable.disabled);
        side3.setTouchable(Touchable.disabled);

        // This must come after the sides are positioned, because the side positions are in local,
        // unrotated coordinates.
        setRotation(refTile.getOrientation().upright ? 0 : 180);
    }


    @Override
    public void act(float delta) {
        // not really a "measurement" of elapsed time, but an arbitrary stateTime that just gets passed into Animation#getKeyFrame(float)
        stateTime += delta;
        // Calling super keeps child actions running, such as actions on the side images.
        super.act(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        // The actor colour, multiplied by the parent's alpha, tints the white base region in the
        // owner's colour.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // base
        batch.draw(baseRegion,
                getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation());

        // active connection animations
        for (int side = 0; side < 3; side++) {
            if (isSideConnected[side]) {
                // In LOOP mode the frame index wraps around. For example, with 0.5-second frames,
                // a stateTime of 1.3 gives frame 2 of a three-frame animation.
                TextureRegion animRegion = SteampunkSkin.TEMP_ELECTRO_ANIMATION.getKeyFrame(stateTime);

                switch (side) {
                    case 0:
                        batch.draw(animRegion,
                                getX(), getY(),
                                getOriginX(), getOriginY(),
                                animRegion.getRegionWidth(), animRegion.getRegionHeight(),
                                getScaleX(), getScaleY(),
                                getRotation());
                        break;
                }
            }
        }
        // Children (the side images) are drawn after the base and animation, so they appear on
        // top.
        super.draw(batch, parentAlpha);
    }

    @Override
    protected SideColorImage getImageForSideColor(Skin skin, Tile.SideColor color) {
        // Every coloured side gets a fresh rod image, so no drawable state is shared between
        // sides.
        SideColorImage ret = new TeslaSideImage(skin.getDrawable("tesla-rod"));
        // Red rods keep their own colour, blue and green ones are tinted, blank sides draw nothing.
        switch (color) {
            case RED:
                break;
            case BLUE:
                ret.setColor(Color.CYAN);
                break;
            case GREEN:
                ret.setColor(Color.GREEN);
                break;
            default:
                // Blank sides get an image that neither draws nor positions itself. Callers can
                // therefore treat all three slots the same way without null checks.
                return new SideColorImage() {
                    @Override
                    public void draw(SpriteBatch batch, float parentAlpha) {
                        // DO NOTHING
                    }

                    @Override
                    public void setTileSide(int side, float tileWidth, float tileHeight) {
                        // DO NOTHING
                    }
                };
        }
        ret.setWidth(20);
        ret.setHeight(20);
        // The origin is centred so that any rotation applied during placement turns the rod about
        // its middle.
        ret.setOrigin(ret.getWidth() / 2f, ret.getHeight() / 2f);
        ret.setZIndex(3);
        return ret;
    }

    @Override
    public void registerAdjacentTile(Board.BoardDirection directionOfOther) {
        Gdx.app.log("dfdfd", "tile neighbor registered");

        // An upright tile's horizontal edge faces down, so it can only have a neighbour below. An
        // inverted tile can only have a neighbour above.
        boolean isUpright = tile.getOrientation().upright;
        if (directionOfOther == Board.BoardDirection.UP && isUpright) {
            throw new IllegalArgumentException("Tile is upright, can't have adjacent tile above");
        }
        if (directionOfOther == Board.BoardDirection.DOWN && !isUpright) {
            throw new IllegalArgumentException("Tile is NOT upright, can't have adjacent tile below");
        }

        switch (directionOfOther) {
            case UP:
            case DOWN:
                // UP and DOWN share index 1 because, for either orientation, they refer to the
                // same horizontal edge.
                isSideConnected[1] = true;
                break;
            case LEFT:
                isSideConnected[2] = true;
                break;
            case RIGHT:
                isSideConnected[0] = true;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void syncWithSurrounding(PlayedTileActor left, PlayedTileActor horiz, PlayedTileActor right) {
    }

    @Override
    public SideColorImage getSideImageForTileSide(Board.BoardDirection dir) {
        // SIDE 1: right side as you'd expect, but unintuitive in an unflipped orientation
        // SIDE 2 is always toward the horizontal point, doesn't change
        // SIDE 3: left side as you'd expect, but unintuitive in an unflipped orientation
        final SideColorImage sideImage;
        switch (dir) {
            case UP:
                // An upright tile has no upper edge, so asking for UP is rejected. DOWN is
                // rejected for an inverted tile for the same reason.
                if(tile.getOrientation().upright)
                    throw new IllegalArgumentException();
                sideImage = side2;
                break;
            case DOWN:
                if(!tile.getOrientation().upright)
                    throw new IllegalArgumentException();
                sideImage = side2;
                break;
            case LEFT:
                // This mirrors the constructor's mapping: an inverted tile holds its left colour
                // in slot 1 and its right colour in slot 3.
                sideImage = tile.getOrientation().upright ? side3 : side1;
                break;
            case RIGHT:
                sideImage = tile.getOrientation().upright ? side1 : side3;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return sideImage;
    }
}
