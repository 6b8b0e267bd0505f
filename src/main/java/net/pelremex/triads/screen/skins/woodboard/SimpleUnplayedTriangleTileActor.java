/*
 * Builds the view of a tile not yet on the board. The constructor chooses a wood texture and tint
 * from the owner and adds three colour strips as children, laid along the triangle's edges in
 * clockwise order, then calls refreshOrientations. draw paints the base texture untinted and then
 * the strips. getImageForSideColor is static and returns a plain scene2d Image, so it can be used
 * without an actor instance.
 */
package net.pelremex.triads.screen.skins.woodboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.UnplayedTileActor;

public class SimpleUnplayedTriangleTileActor extends UnplayedTileActor {

    /**
     * Not read anywhere.
     */
    private static final Color WORKING_WHITE = new Color(Color.WHITE);
    /**
     * Not read anywhere.
     */
    private static final float ROTATION_LEEWAY_DEGREES = 15f;
    
    private final TextureRegion baseRegion;
    private final Image side1;
    private final Image side2;
    private final Image side3;
    @Deprecated
    protected boolean convIsDragging;

    public SimpleUnplayedTriangleTileActor (Skin skin, Tile attachedTile) {
        super(attachedTile);

        // Unlike the played tile, both fallbacks here use light wood: unknown owners, which log an
        // error and are tinted pink, and unowned tiles. draw keeps only the alpha of the tint set
        // here.
        if (tile.getOwnerMatchID() > 0) {
            switch (tile.getOwnerMatchID()) {
                case 1:
                    this.setColor(skin.getColor("player1TileColor"));
                    this.baseRegion = skin.getSprite("light-wood-triangle");
                    break;
                case 2:
                    this.setColor(skin.getColor("player2TileColor"));
                    this.baseRegion = skin.getSprite("dark-wood-triangle");
                    break;
                default:
                    this.baseRegion = skin.getSprite("light-wood-triangle");
                    Gdx.app.error("scene2d", "TriangleTileActor couldn't figure out tile.owner.getMatchID");
                    this.setColor(Color.PINK);
            }
        } else {
            this.baseRegion = skin.getSprite("light-wood-triangle");
            this.setColor(skin.getColor("unownedTileColor"));
        }

        // Clockwise positions 1 to 3 fill side1 to side3 in turn, with no left and right swap by
        // orientation as the played tile does.
        this.side1 = getImageForSideColor (skin, tile.getColorByClockwiseOrder(1));
        this.side2 = getImageForSideColor (skin, tile.getColorByClockwiseOrder(2));
        this.side3 = getImageForSideColor (skin, tile.getColorByClockwiseOrder(3));
        
        this.addActor(this.side1);
        this.addActor(this.side2);
        this.addActor(this.side3);
        this.side1.setTouchable(Touchable.disabled);
        this.side2.setTouchable(Touchable.disabled);
        this.side3.setTouchable(Touchable.disabled);
        
        // Same strip layout as the played tile, except that both slanted strips share the position
        // (23, 14) and the horizontal strip sits at x 20.
        this.side1.setOrigin(side1.getWidth(), 0f);
        this.side1.setRotation(300f);
        this.side1.setPosition(23f, 14f);
        
        this.side3.setRotation(60f);
        this.side3.setPosition(23f, 14f);

        this.side2.setPosition(20f, this.getHeight()+5f);
        
        refreshOrientations();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        /* Draw untinted, but keep the actor's and parent's alpha so the tile can be faded */
        Color c = this.getColor();
        batch.setColor(1f, 1f, 1f, (c.a * parentAlpha));
        batch.draw(this.baseRegion, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(),
                this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
        super.draw(batch, parentAlpha);
    }
    
    
    /**
     * Red, blue and green get an Image of the matching horizontal strip drawable. Any other colour
     * returns an empty Image whose draw does nothing, which keeps three children per tile.
     */
    public static Image getImageForSideColor (Skin skin, Tile.SideColor color) {
        Image image;
        switch (color) {
            case RED:
                image = new Image(skin.getDrawable("sidecolor_red_horiz"));
                break;
            case BLUE:
                image = new Image(skin.getDrawable("sidecolor_blue_horiz"));
                break;
            case GREEN:
                image = new Image(skin.getDrawable("sidecolor_green_horiz"));
                break;
            default:
                // Blank sides draw nothing
                image = new Image() {

                    @Override public void draw(SpriteBatch batch, float parentAlpha) {}

                };
        }
        return image;
    }
}
