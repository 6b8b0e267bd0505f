/*
 * Builds a scene2d group that draws an unplayed triangular tile: a tinted white triangle sprite
 * with one gear image per side, each gear tinted by that side's color. The constructor picks the
 * tile tint from the owner's match ID, creates the three side images through getImageForSideColor,
 * adds them as children, places them by side index and then calls refreshOrientations. At draw
 * time the base triangle goes down first, and the inherited group drawing renders the side images
 * over it.
 */
package net.pelremex.triads.screen.skins.steampunk;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.SideColorImage;
import net.pelremex.triads.screen.UnplayedTileActor;

public class SteampunkUnplayedAllGearsTriangleTileActor extends UnplayedTileActor {
    private final TextureRegion baseRegion;
    private final SideColorImage side1, side2, side3;

    public SteampunkUnplayedAllGearsTriangleTileActor(Skin skin, Tile tile, float width, float height) {
        super(tile);

        setSize(width, height);

        this.baseRegion = skin.getSprite("whiteTriangleTile");

        // Positive IDs mean an owner: 1 and 2 map to the two player colors, any other positive
        // value is logged and shown pink, and zero or negative falls back to the unowned color.
        if (tile.getOwnerMatchID() > 0) {
            switch (tile.getOwnerMatchID()) {
                case 1:
                    setColor(skin.getColor("player1TileColor"));
                    break;
                case 2:
                    setColor(skin.getColor("player2TileColor"));
                    break;
                default:
                    Gdx.app.error("scene2d", "TriangleTileActor couldn't figure out tile.owner.getMatchID");
                    setColor(Color.PINK);
                    break;
            }
        } else {
            setColor(skin.getColor("unownedTileColor"));
        }

        // Sides are requested in clockwise order 1 to 3, and the same index is passed to
        // setTileSide below, so each image is placed on the side whose color it shows.
        side1 = getImageForSideColor(skin, tile.getColorByClockwiseOrder(1));
        side2 = getImageForSideColor(skin, tile.getColorByClockwiseOrder(2));
        side3 = getImageForSideColor(skin, tile.getColorByClockwiseOrder(3));

        addActor(side1);
        addActor(side2);
        addActor(side3);

        side1.setTileSide(1, width, height);
        side2.setTileSide(2, width, height);
        side3.setTileSide(3, width, height);

        // side images must not take input away from the tile
        side1.setTouchable(Touchable.disabled);
        side2.setTouchable(Touchable.disabled);
        side3.setTouchable(Touchable.disabled);


        // With transform on, the group's position, rotation and scale are applied to its children,
        // so the side images turn with the tile.
        setTransform(true);

        refreshOrientations();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        // Multiplying by parentAlpha lets fades on ancestor actors carry into the base sprite.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(baseRegion, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());


        // Children are drawn after the base region, so the side images sit on top of the triangle.
        super.draw(batch, parentAlpha);
    }

    /**
     * Each colored side gets a 40 by 40 gear whose origin is set to 20,20, its center, so
     * rotations pivot in place. BLANK returns an image whose draw and setTileSide do nothing,
     * which leaves that side bare. An unlisted enum value throws IllegalArgumentException, and a
     * null color fails the switch with NullPointerException.
     */
    public static SideColorImage getImageForSideColor(Skin skin, Tile.SideColor color) {
        SideColorImage image;

        switch (color) {
            case RED:
                image = new GearSideImage(skin.getDrawable("silver-gear"));
                image.setColor(Color.RED);
                image.setWidth(40);
                image.setHeight(40);
                image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
                break;
            case BLUE:
                image = new GearSideImage(skin.getDrawable("silver-gear"));
                image.setColor(Color.CYAN);
                image.setWidth(40);
                image.setHeight(40);
                image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
                break;
            case GREEN:
                image = new GearSideImage(skin.getDrawable("silver-gear"));
                image.setColor(Color.GREEN);
                image.setWidth(40);
                image.setHeight(40);
                image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
                break;
            case BLANK:
                return new SideColorImage() {
                    @Override public void draw(SpriteBatch batch, float parentAlpha) {}
                    @Override public void setTileSide(int side, float tileWidth, float tileHeight) {}
                };
            default:
                throw new IllegalArgumentException("Couldn't recognize color: " + color);
        }

        image.setZIndex(3); // force not to collide with inputListeners

        return image;
    }
}
