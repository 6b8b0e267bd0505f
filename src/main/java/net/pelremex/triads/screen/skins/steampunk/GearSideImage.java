/*
 * Draws a gear on one side of a tile and spins it endlessly using scene2d actions. startSpinning
 * records the direction and cycle time, which neighbouring gears read back through the getters.
 * setTileSide places the gear for side 1, 2 or 3 of the tile.
 */
package net.pelremex.triads.screen.skins.steampunk;

import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import net.pelremex.triads.screen.SideColorImage;

public class GearSideImage extends SideColorImage {

    private RepeatAction repeat;
    private float cycleTime;
    private boolean isClockwise;

    public GearSideImage(Drawable gear) {
        super(gear);
    }

    protected GearSideImage() {
    }

    public void startSpinning(boolean clockwise, float cycleTime, float startingRotateOffset) {
        this.cycleTime = cycleTime;
        this.isClockwise = clockwise;

        rotate(startingRotateOffset);

        // Clearing first stops repeated calls from stacking endless rotations. The offset applied
        // above is kept, because rotate adds to the current angle.
        clearActions();
        repeat = new RepeatAction();
        repeat.setCount(RepeatAction.FOREVER);
        RotateByAction action = new RotateByAction();
        action.setAmount(360);
        // Run in reverse, the action turns the gear by -360 degrees, which libGDX draws clockwise
        // because positive angles turn counter-clockwise.
        action.setReverse(clockwise);
        action.setDuration(15);
        repeat.setAction(action);
        addAction(repeat);
    }

    @Override
    public void setTileSide(int side, float tileWidth, float tileHeight) {
        float widthDif = tileWidth - getWidth();
        float heightDif = tileHeight - getHeight();
        float quarterTile = tileWidth / 4;
        switch (side) {
            case 1:
                // With a tile width of 120 and a gear width of 45, x = 90 - 40 = 50.
                setPosition((quarterTile * 3) - (getWidth() -5), (heightDif / 2) - 10);
                break;
            case 2:
                setPosition(widthDif / 2, -5);
                break;
            case 3:
                setPosition((quarterTile) - 5, heightDif / 2);
                setRotation(60);
                break;
            default:
                throw new IllegalArgumentException("Side out of bounds: " + side);
        }
    }

    public boolean isClockwise() {
        return isClockwise;
    }

    public float getCycleTime() {
        return cycleTime;
    }
}
