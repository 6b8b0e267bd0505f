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

/**
 * Played tile whose three sides are drawn as coloured gears that mesh with gears on left and right
 * neighbours.
 */
public class SteampunkAllGearsPlayedTriangleTileActor extends PlayedTileActor {

    private final TextureRegion baseRegion;

    // SIDE 1: right side as you'd expect, but unintuitive in an unflipped orientation
    private final GearSideImage side1;
    // SIDE 2 is always toward the horizontal point, doesn't change
    private final GearSideImage side2;
    // SIDE 3: left side as you'd expect, but unintuitive in an unflipped orientation
    private final GearSideImage side3;
    private boolean side1flexible;

    public SteampunkAllGearsPlayedTriangleTileActor(Skin skin, PlayedTile refTile, float width, float height) {
        super(refTile);

        // The animation is built lazily by SteampunkSkin.buildPlayedTileActor, so this actor must
        // be built through it.
        if (SteampunkSkin.TEMP_ELECTRO_ANIMATION == null)
            throw new IllegalStateException("SteampunkSkin.TEMP_ELECTRO_ANIMATION is null");

        baseRegion = skin.getSprite("whiteTriangleTile");

        this.setTransform(true);

        if (refTile.getOwnerMatchID() > 0) {
            // color depending on who owns it
            switch (refTile.getOwnerMatchID()) {
                case 1:
                    setColor(skin.getColor("player1TileColor"));
                    break;
                case 2:
                    setColor(skin.getColor("player2TileColor"));
                    break;
                // Owner IDs above 2 are logged and shown pink instead of failing.
                default:
                    Gdx.app.error("scene2d", "TriangleTileActor couldn't figure out tile.owner.getMatchID");
                    setColor(Color.PINK);
            }
        } else
            setColor(skin.getColor("unownedTileColor"));

        // When the tile is flipped by 180 degrees its left and right swap on screen, so side1
        // takes the left colour and side3 the right.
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
        addActor(side2);
        addActor(side3);

        // set sides equally
        side1.setTileSide(1, width, height);
        side2.setTileSide(2, width, height);
        side3.setTileSide(3, width, height);

        side1.setTouchable(Touchable.disabled);
        side2.setTouchable(Touchable.disabled);
        side3.setTouchable(Touchable.disabled);

        // Rotation is set after the sides are placed, so the side positions are laid out in the
        // upright frame and flipped with the whole group.
        setRotation(refTile.getOrientation().upright ? 0 : 180);
    }


    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // base
        batch.draw(baseRegion,
                getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation());

        // Children (the gears) are drawn after the base so they appear on top of it.
        super.draw(batch, parentAlpha);
    }

    @Override
    protected GearSideImage getImageForSideColor(Skin skin, Tile.SideColor color) {
        GearSideImage ret = new GearSideImage(skin.getDrawable("silver-gear"));
        switch (color) {
            case RED:
                ret.setColor(Color.RED);
                break;
            case BLUE:
                ret.setColor(Color.CYAN);
                break;
            case GREEN:
                ret.setColor(Color.GREEN);
                break;
            // Any colour other than red, blue or green gets an invisible gear that ignores
            // placement; it still accepts spin calls.
            default:
                return new GearSideImage() {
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
        ret.setWidth(45);
        ret.setHeight(45);
        // Centred origin so the gear spins about its own middle.
        ret.setOrigin(ret.getWidth() / 2f, ret.getHeight() / 2f);
        ret.setZIndex(3);
        return ret;
    }

    @Override
    public void registerAdjacentTile(Board.BoardDirection directionOfOther) {
    }

    @Override
    public void syncWithSurrounding(PlayedTileActor left, PlayedTileActor horiz, PlayedTileActor right) {
        // null neighbors have no side images, so account for that
        // keep flipside gears spinning at default speed, put them all clockwise 15 seconds (hardcoded)
        if (side1 != null)
            side1.startSpinning(true, 15, 0);
        if (side2 != null)
            side2.startSpinning(true, 15, 0);
        if (side3 != null)
            side3.startSpinning(true, 15, 0);

        // mesh with neighboring gears: spin opposite to them, offset by half a tooth
        if(left != null) {
            SideColorImage leftImage = left.getSideImageForTileSide(Board.BoardDirection.RIGHT);
            if (leftImage instanceof GearSideImage) {
                GearSideImage leftGear = (GearSideImage) leftImage;
                if (side3 != null) {
                    // Offset aims at half of a 36-degree tooth pitch. Example: neighbour rotation
                    // 40 gives 40 % 36 = 4, offset 14.
                    float offset = 18 - (leftGear.getRotation() % 36);
                    side3.startSpinning(!leftGear.isClockwise(), leftGear.getCycleTime(), offset);
                }
            }
        }
        if(right != null) {
            SideColorImage rightImage = right.getSideImageForTileSide(Board.BoardDirection.LEFT);
            if (rightImage instanceof GearSideImage) {
                GearSideImage rightGear = (GearSideImage) rightImage;
                if (side1 != null) {
                    side1flexible = false;
                    float offset = 18 - (rightGear.getRotation() % 36);
                    side1.startSpinning(!rightGear.isClockwise(), rightGear.getCycleTime(), offset);
                }
            }
        }
    }

    @Override
    public SideColorImage getSideImageForTileSide(Board.BoardDirection dir) {
        // SIDE 1: right side as you'd expect, but unintuitive in an unflipped orientation
        // SIDE 2 is always toward the horizontal point, doesn't change
        // SIDE 3: left side as you'd expect, but unintuitive in an unflipped orientation
        final GearSideImage sideImage;
        // UP is only valid for a flipped tile and DOWN only for an upright one; the wrong pairing
        // throws.
        switch (dir) {
            case UP:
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
