package net.pelremex.triads.screen;

import com.badlogic.gdx.scenes.scene2d.Group;

import net.pelremex.triads.Tile;

/**
 * Base actor for a tile not yet on the board, keeping its discrete orientation in step with its
 * rotation.
 */
public abstract class UnplayedTileActor extends Group implements UnplayedTileView {

  private static final float ROTATION_LEEWAY_DEGREES = 15;

  protected final Tile tile;

  private Tile.ORIENTATION convTileRotation = Tile.ORIENTATION.UPRIGHT;
  private boolean drawUpright = true;

  protected boolean _initialized = false;

  public UnplayedTileActor(final Tile tile) {
    // The tile is required up front, so getTile can never return null.
    if (tile == null) throw new NullPointerException();
    this.tile = tile;
  }

  /**
   * Called once, on the first call to {@link #act(float)}.
   * For subclass initialization that needs the actor to be placed first.
   */
  protected void initializeAfterPlacement() {
    // do nothing; for subclasses
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // Set before the hook is called, so act calls from inside initializeAfterPlacement do not run
    // it again.
    if (!_initialized) {
      _initialized = true;
      initializeAfterPlacement();
    }
  }

  @Override
  public Tile getTile() {
    if (tile == null) throw new NullPointerException();
    return tile;
  }

  @Override
  public Tile.ORIENTATION getTileOrientation() {
    // UPRIGHT until the first rotation change, matching the starting rotation of 0.
    return convTileRotation;
  }

  /**
   * @param isUpright true to draw with 0 degrees rotation, false for 180 degrees
   */
  public void drawUpright(boolean isUpright) {
    this.drawUpright = isUpright;
    setRotation(isUpright ? 0 : 180);
  }

  @Override
  public void rotate(float amountInDegrees) {
    super.rotate(amountInDegrees);
    refreshOrientations();
  }

  @Override
  public void setRotation(float degrees) {
    super.setRotation(degrees);
    refreshOrientations();
  }

  protected void refreshOrientations() {
    // Snaps the rotation to an orientation within 15 degrees.
    convTileRotation = Tile.ORIENTATION.getOrientationByDegrees(getRotation(), ROTATION_LEEWAY_DEGREES);
  }
}
