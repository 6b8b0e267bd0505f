/*
 * An Image that shows one side colour. Each constructor only passes its arguments on to the
 * matching Image constructor, and subclasses supply setTileSide. The board view builds these
 * through its factory for the board's border. It rotates each image to lie along a slanted edge
 * before adding it to the group.
 */
package net.pelremex.triads.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * Image that shows a side color
 */
public abstract class SideColorImage extends Image {
    public SideColorImage() {
    }

    public SideColorImage(NinePatch patch) {
        super(patch);
    }

    public SideColorImage(TextureRegion region) {
        super(region);
    }

    public SideColorImage(Texture texture) {
        super(texture);
    }

    public SideColorImage(Drawable drawable) {
        super(drawable);
    }

    public SideColorImage(Skin skin, String drawableName) {
        super(skin, drawableName);
    }

    public SideColorImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    public SideColorImage(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
    }

    public abstract void setTileSide(int side, float width, float height);
}
