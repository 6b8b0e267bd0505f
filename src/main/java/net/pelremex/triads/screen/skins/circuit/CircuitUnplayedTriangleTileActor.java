/*
 * Draws a tile that has not been played yet in the circuit skin and makes click sounds as it is
 * dragged or turned. The constructor picks a tint from the tile's owner ID, adds one child image
 * for each of the tile's three side colours, and then calls refreshOrientations. draw layers the
 * blank tile, two glow passes scaled by the Glowmaster's ambient strength, and a tinted overlay,
 * and then lets the parent draw the children. act, setRotation and rotate compare against the
 * position and angle where the last click sounded, and ask the CircuitSoundboard for TILE_DRAG
 * after 25 units of movement or TILE_ROTATE after 30 degrees of turning. initializeAfterPlacement
 * resets both of those reference values.
 */
package net.pelremex.triads.screen.skins.circuit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.Soundboard;
import net.pelremex.triads.screen.UnplayedTileActor;

/**
 * The graphical representation of a single Triads {@link Tile} which has not been played yet.
 * <p>
 * <b>CAUTION</b> Because the parent class finishes its initializations later,
 * some configuration methods won't work properly if called in child constructors.
 * 
 *
 */
public class CircuitUnplayedTriangleTileActor extends UnplayedTileActor {
	@Deprecated
	protected boolean convIsDragging;
	
	private static final float DEGREES_BEFORE_CLICK = 30;
	/**
	 * Kept squared so it can be compared with dst2 without a square root; this means a distance of
	 * 25 units.
	 */
	private static final float DISTANCE_SQUARED_BEFORE_CLICK = 25 * 25;
	
	/**
	 * Position where the last drag click sounded; act measures movement from here.
	 */
	private final Vector2 lastPosClicked = new Vector2();
	private float lastAngleClicked;
	
	private final CircuitSoundboard audio;
	private final CircuitBoardView.Glowmaster glowmaster;
	
	private final TextureRegion baseRegion;
	private final TextureRegion highlightOpaquishColorRegion;
	private final TextureRegion highlightWhiteFuzzy;
	private final TextureRegion highlightColorFuzzy;
	
	private final Image side1;
	private final Image side2;
	private final Image side3;
	
	public CircuitUnplayedTriangleTileActor(Skin skin, Tile tile, CircuitSoundboard audio, CircuitBoardView.Glowmaster glowmaster){
		super(tile);
		
		// Both are required, because draw, act and the rotation overrides use them without null
		// checks.
		if ( audio == null ) {
			throw new IllegalArgumentException();
		} else if ( glowmaster == null ) {
			throw new IllegalArgumentException();
		}
		
		this.audio = audio;
		this.glowmaster = glowmaster;
		
		baseRegion = skin.getSprite("tile-blank");
		highlightOpaquishColorRegion = skin.getSprite("tile-overlay-solid-offwhite");
		highlightWhiteFuzzy = skin.getRegion("tile-overlay-white-fuzz");
		highlightColorFuzzy = highlightWhiteFuzzy;
		
		// Owner IDs 1 and 2 map to the player colours, any other positive ID is logged and tinted
		// pink, and 0 or a negative ID counts as unowned.
		if (tile.getOwnerMatchID() > 0) {
			switch( tile.getOwnerMatchID() ) {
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
		} else {
			setColor(skin.getColor("unownedTileColor"));
		}
		

		
		side1 = CircuitUnplayedTriangleTileActor.getImageForSideColor(skin, (tile.getColorByClockwiseOrder(1)));
		side2 = CircuitUnplayedTriangleTileActor.getImageForSideColor(skin, (tile.getColorByClockwiseOrder(2)));
		side3 = CircuitUnplayedTriangleTileActor.getImageForSideColor(skin, (tile.getColorByClockwiseOrder(3)));
		addActor(this.side1);
		addActor(this.side2);
		addActor(this.side3);
		
		side1.setTouchable(Touchable.disabled);
		side2.setTouchable(Touchable.disabled);
		side3.setTouchable(Touchable.disabled);
		
		// Actor.scale adds to the current scale, so an amount of 0 leaves the side images at their
		// existing scale.
		float tempScale = 0f;
		side1.scale(tempScale);
		side2.scale(tempScale);
		side3.scale(tempScale);
		
		// Fixed placement of the three LED sides within the tile
		side1.setOrigin(side1.getWidth(), 0);
		// This rotation pivots on the origin set just above, the image's bottom-right corner.
		side1.setRotation(300);
		side1.setPosition(55, 31);
		side3.setRotation(60);
		side3.setPosition(35, 33);
		side2.setPosition(45, 0);
		
		refreshOrientations();
		
		// Starts the rotate reference at the angle the constructor ended with, so the first frame
		// does not click.
		lastAngleClicked = getRotation();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		
		// The blank base is drawn untinted, faded only by the parent's alpha.
		batch.setColor(1, 1, 1, parentAlpha);
		
		// Draw the tile's basic shape
		batch.draw(
			baseRegion, 
			getX(), getY(), 
			getOriginX(), getOriginY(), 
			getWidth(), getHeight(), 
			getScaleX(), getScaleY(), getRotation());

		
		// This one strength scales the alpha of both glow passes below.
		float glowStrength = glowmaster.getAmbientGlowStrength(
				getTile().getOwnerMatchID(), false);
		
		// Highlight the tile's bounds a lot (highlight pass 1)
		batch.setColor(1, 1, 1, glowStrength * parentAlpha);
		batch.draw(
			highlightWhiteFuzzy, 
			getX(), getY(), 
			getOriginX(), getOriginY(), 
			getWidth(), getHeight(), 
			getScaleX(), getScaleY(), getRotation());
		
		// Highlight it in the appropriate color (highlight pass 2)
		Color c = getColor();
		// Example: tint alpha 1, glow 0.5 and parentAlpha 1 give 1 × 0.5 × 0.7 = 0.35 alpha for
		// the coloured glow.
		batch.setColor(
			c.r, c.g, c.b,
			c.a * glowStrength * 0.7f * parentAlpha);
		batch.draw(
			highlightColorFuzzy, 
			getX(), getY(), 
			getOriginX(), getOriginY(), 
			getWidth(), getHeight(), 
			getScaleX(), getScaleY(), getRotation());
		
		// Finally, make sure the top of the tile is slightly opaque (highlight pass 3)
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha * 0.713f);
		batch.draw(
			highlightOpaquishColorRegion,
			getX(), getY(),
			getOriginX(), getOriginY(),
			getWidth(), getHeight(),
			getScaleX(), getScaleY(),
			getRotation());
		
		// Resets the batch to opaque white so the overlay tint does not carry into the drawing
		// that follows.
		batch.setColor(1, 1, 1, 1);
		super.draw(batch, parentAlpha);
	}



	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Example: a move of (20, 20) gives dst2 800 ≥ 625, so a click plays. The reference then
		// jumps to the current position, so the next click needs another 25 units.
		if (lastPosClicked.dst2(getX(), getY()) >= DISTANCE_SQUARED_BEFORE_CLICK) {
			lastPosClicked.set(getX(), getY());
			audio.playSingle(Soundboard.SoundEffect.TILE_DRAG);
			
		}
	}

	@Override
	public void setRotation(float rotation) {
		super.setRotation(rotation);
		
		// Java's % keeps the sign: 390 becomes 30 and -30 stays -30.
		float newRot = rotation % 360f;
		
		// Before the parent sets _initialized, only the reference angle is updated, so setting up
		// the rotation makes no sound. Example: reference 0 and new angle 30 gives 30 ≥ 0 + 30, so
		// a click plays.
		if (_initialized){
			if (newRot >= lastAngleClicked + DEGREES_BEFORE_CLICK
			 || newRot <= lastAngleClicked - DEGREES_BEFORE_CLICK) {
				audio.playSingle(Soundboard.SoundEffect.TILE_ROTATE);
				lastAngleClicked = newRot;
				return;
			}
		} else {
			lastAngleClicked = newRot;
		}

	}

	@Override
	public void rotate (float amountInDegrees) {
		super.rotate(amountInDegrees);
		
		// Like setRotation, this stores the wrapped angle as the new reference angle.
		float newRot = getRotation() % 360f;
		
		// A wrap also counts as a crossing. Example: reference 350, rotating to 370 wraps to 10,
		// which is ≤ 350 - 30, so a click plays.
		if (newRot >= lastAngleClicked + DEGREES_BEFORE_CLICK
		 || newRot <= lastAngleClicked - DEGREES_BEFORE_CLICK) {
			lastAngleClicked = newRot;
		} else {
			return;
		}
		audio.playSingle(Soundboard.SoundEffect.TILE_ROTATE);
	}
	
	/**
	 * RED, BLUE and GREEN map to LED drawables. Any other colour gets an Image whose draw does
	 * nothing, so the blank side still fills its child slot and takes the fixed placement.
	 */
	public static Image getImageForSideColor( 
		Skin skin, 
		Tile.SideColor color
	){
		Image ret;
		
		
		
		switch (color) {
		case RED:{
			ret = new Image(skin.getDrawable("led-red-1-1"));
			break;
		} case BLUE : {
			ret = new Image(skin.getDrawable("led-blue-1-1"));
			break;
		} case GREEN : {
			ret = new Image(skin.getDrawable("led-green-1-1"));
			break;
		} default : {
			// Blank sides draw nothing
			ret = new Image(){
				@Override
				public void draw(SpriteBatch batch, float parentAlpha) {
				}
			};
		}
		}
		
		return ret;
	}

	@Override
	protected void initializeAfterPlacement() {
		// Syncs both references to the placed pose, so the jump into place does not itself trigger
		// drag or rotate clicks.
		lastAngleClicked = getRotation();
		lastPosClicked.set(getX(), getY());
	}
}
