/*
 * Places a side image on one edge of a triangular tile, for use as a child of that tile's group.
 * setTileSide maps side numbers 1 to 3 to a set position and rotation in the parent's coordinates,
 * and the constructors hand their arguments to SideColorImage.
 */
package net.pelremex.triads.screen.skins.steampunk;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import net.pelremex.triads.screen.SideColorImage;

public class TeslaSideImage extends SideColorImage {
    @Override
    public void setTileSide(int side, float tileWidth, float tileHeight) {
        // Side numbers outside 1 to 3 are rejected before any position or rotation changes, so a
        // bad index leaves the image where it was.
        if (side < 1 || side > 3)
            throw new IllegalArgumentException();

        switch (side){
            case 1:
                // Side 1 sits at 60,45 turned 50 degrees, side 2 at 50,-10 turned -90, and side 3
                // at 5,20 turned 150. Each rotation pivots on the image's origin.
                setPosition(60, 45);
                setRotation(50);
                break;
            case 2:
                setPosition(50, -10);
                setRotation(-90);
                break;
            case 3:
                setPosition(5, 20);
                setRotation(150);
                break;
            default: break;
        }

    }


    public TeslaSideImage() {

    }

    public TeslaSideImage(NinePatch patch) {
        super(patch);
    }

    public TeslaSideImage(TextureRegion region) {
        super(region);
    }

    public TeslaSideImage(Texture texture) {
        super(texture);
    }

    public TeslaSideImage(Drawable drawable) {
        super(drawable);
    }

    public TeslaSideImage(Skin skin, String drawableName) {
        super(skin, drawableName);
    }

    public TeslaSideImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    public TeslaSideImage(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
    }
}
