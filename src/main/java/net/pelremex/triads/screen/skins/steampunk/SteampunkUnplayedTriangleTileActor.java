/*
 * Builds a scene2d group that draws an unplayed triangular tile in the steampunk skin: a tinted
 * white triangle sprite with a Tesla rod image on each of its three sides. The constructor chooses
 * the tile tint from the owner's match ID and builds the side images with getImageForSideColor. It
 * then positions each image by side index through setTileSide, adds the images as children and
 * calls refreshOrientations. Drawing lays down the base triangle and then lets the group draw the
 * rods on top.
 */
package net.pelremex.triads.screen.skins.steampunk;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.SideColorImage;
import net.pelremex.triads.screen.UnplayedTileActor;

public class SteampunkUnplayedTriangleTileActor extends UnplayedTileActor {
    private final TextureRegion baseRegion;
    private final SideColorImage side1, side2, side3;

    public SteampunkUnplayedTriangleTileActor(Skin skin, Tile tile, float width, float height) {
        super(tile);

        setSize(width, height);

        this.baseRegion = skin.getSprite("whiteTriangleTile");

        // Positive IDs mean an owner: 1 and 2 map to the two player colors, any other positive
        // value is logged and tinted pink, and zero or negative uses the unowned color.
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

        // Side indexes 1 to 3 follow the tile's clockwise order, and the same index is given to
        // setTileSide below, so each image lands on its matching edge.
        side1 = getImageForSideColor(skin, tile.getColorByClockwiseOrder(1));
        side2 = getImageForSideColor(skin, tile.getColorByClockwiseOrder(2));
        side3 = getImageForSideColor(skin, tile.getColorByClockwiseOrder(3));

        // TeslaSideImage.setTileSide gives each side number its own fixed position and rotation,
        // so the three rods end up on different edges.
        side1.setTileSide(1, width, height);
        side2.setTileSide(2, width, height);
        side3.setTileSide(3, width, height);

        addActor(side1);
        addActor(side2);
        addActor(side3);

        // prevent drawing them from killing inputListener
        side1.setTouchable(Touchable.disabled);
        side2.setTouchable(Touchable.disabled);
        side3.setTouchable(Touchable.disabled);


        // With transform on, the group's rotation and scale apply to its children, so the rods
        // turn along with the tile.
        setTransform(true);

        refreshOrientations();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        // The alpha is scaled by parentAlpha so fades on ancestor actors also fade the base
        // sprite.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(baseRegion, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());


        // Children draw after the base region, so the rods layer over the triangle.
        super.draw(batch, parentAlpha);
    }

    /**
     * Because of the reassignment below, every call takes the RED branch and returns a 20 by 20
     * rod image with its origin at its center.
     */
    public static SideColorImage getImageForSideColor(Skin skin, Tile.SideColor color) {
        SideColorImage image;

        // Every side is drawn as a Tesla rod, whatever its real color
        color = Tile.SideColor.RED;

        switch (color) {
            case RED:
                image = new TeslaSideImage(skin.getDrawable("tesla-rod"));
                image.setWidth(20);
                image.setHeight(20);
                // An origin at half the size, 10,10 for a 20 by 20 rod, makes the rotation set in
                // setTileSide pivot on the rod's middle.
                image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
                break;
            case BLUE:
                image = new TeslaSideImage(skin.getDrawable("silver-gear"));
                image.setColor(Color.CYAN);
                image.setWidth(45);
                image.setHeight(45);
                image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
                break;
            case GREEN:
                image = new TeslaSideImage(skin.getDrawable("silver-gear"));
                image.setColor(Color.GREEN);
                image.setWidth(45);
                image.setHeight(45);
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

        if (color != Tile.SideColor.RED) {
            // only animate non Tesla rods
            RepeatAction repeat = new RepeatAction();
            repeat.setCount(RepeatAction.FOREVER);

            RotateByAction action = new RotateByAction();
            action.setAmount(360);
            action.setDuration(50);

            repeat.setAction(action);

            image.addAction(repeat);
        }

        image.setZIndex(3); // force not to collide with inputListeners

        return image;
    }
}
