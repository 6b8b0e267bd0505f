/*
 * Draws a laid triangle tile for the circuit skin and wires its three edge LEDs to its neighbours.
 * In draw, a base tile comes first, then white and owner-tinted glow overlays scaled by the shared
 * glow clock, then an owner-colour layer, then the LED child images. side1, side2 and side3 hold
 * the right, horizontal and left colours of an upright tile; left and right swap for an inverted
 * tile, which is turned 180 degrees. syncWithSurrounding gives each side a LedPairingController,
 * reusing a neighbour's controller where one exists so both LEDs on a shared edge are driven
 * together. getLedControllers then hands these controllers to the board view.
 */
package net.pelremex.triads.screen.skins.circuit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import net.pelremex.triads.Board;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.Tile;
import net.pelremex.triads.screen.PlayedTileActor;
import net.pelremex.triads.screen.SideColorImage;

public class CircuitPlayedTriangleTileActor extends PlayedTileActor {
	
	/**
	 * Null until syncWithSurrounding assigns them.
	 */
	private LedPairingController side1Controller, side2Controller, side3Controller;
	private final TextureRegion baseRegion, 
			highlightOpaquishColorRegion,
			highlightWhiteFuzzy, highlightColorFuzzy;
	private final LedSideImage side2, side1, side3;

	private final CircuitBoardView.Glowmaster glowmaster;
	
	public CircuitPlayedTriangleTileActor(Skin skin, PlayedTile tile, CircuitBoardView.Glowmaster glowmaster) {
		super(tile);
		
		if (skin == null) throw new IllegalArgumentException();
		if (glowmaster == null) throw new IllegalArgumentException();
		this.glowmaster = glowmaster;
		
		// tile color, outline
		baseRegion = skin.getSprite("tile-blank");
		// extra overlay layers (see draw())
		highlightOpaquishColorRegion = skin.getSprite("tile-overlay-solid-offwhite");
		highlightWhiteFuzzy = skin.getRegion("tile-overlay-white-fuzz");
		// The colour fuzz uses the same region as the white fuzz. draw() paints it twice, once
		// white and once tinted with the owner colour.
		highlightColorFuzzy = highlightWhiteFuzzy;
		
		// owner color, tinted onto the overlays in draw()
		if (tile.getOwnerMatchID() > 0) {
			switch(tile.getOwnerMatchID()) {
				case 1: setColor(skin.getColor("player1TileColor")); break;
				case 2: setColor(skin.getColor("player2TileColor")); break;
				default:
					Gdx.app.error("scene2d", "TriangleTileActor couldn't figure out tile.owner.getMatchID");
					setColor(Color.PINK);
					break;
			}
		}
		else setColor(skin.getColor("unownedTileColor"));
		
		// connection lights
		side2 = getImageForSideColor(skin, tile.getHorizontalSideColor());
		// The whole actor turns 180 degrees when inverted, which swaps local left and right on
		// screen. So side1 shows the left colour for an inverted tile.
		if(tile.getOrientation().upright) {
			side1 = getImageForSideColor(skin, tile.getRightSideColor());
			side3 = getImageForSideColor(skin, tile.getLeftSideColor());
		}
		else {
			side1 = getImageForSideColor(skin, tile.getLeftSideColor());
			side3 = getImageForSideColor(skin, tile.getRightSideColor());
		}
		addActor(side1); addActor(side2); addActor(side3);
		side1.setTouchable(Touchable.disabled);
		side2.setTouchable(Touchable.disabled);
		side3.setTouchable(Touchable.disabled);
		
		// scale down so they fit pretty
		side1.scale(-0.1f); side2.scale(-0.1f); side3.scale(-0.1f);
		// position
		side1.setOrigin(side1.getWidth(),0);
		side1.setRotation(300);
		side1.setPosition(33, 22);
		
		side3.setRotation(60);
		side3.setPosition(26, 21);
		
		side2.setPosition(31, 1);
		
		// Rotating the group turns the overlays and the LED children together.
		setRotation( (!tile.getOrientation().upright) ? 180 : 0);
	}
	
	@Override public void draw(SpriteBatch batch, float parentAlpha) {
		batch.setColor(1,1,1,parentAlpha); // tile layer 
		
		batch.draw(baseRegion, getX(), getY(), 
				getOriginX(), getOriginY(), getWidth(), getHeight(),
				getScaleX(), getScaleY(), getRotation());
		
		// to prevent unnecessary indirection, return one single
		// "glow strength" and apply throughout layers below
		
		Color c = getColor();
		// isPlayed is true, so this is either the post-move ramp, the global glow, or half the
		// global glow.
		float glowStrength = glowmaster.getAmbientGlowStrength(getTile().getOwnerMatchID(), true);
		
		// With a glow of 0.5 and parentAlpha 1, the white fuzz draws at alpha 0.5 and the colour
		// fuzz at 0.35 times the owner colour's alpha.
		batch.setColor(1,1,1,glowStrength * parentAlpha);
		batch.draw(highlightWhiteFuzzy, getX(), getY(),
				getOriginX(), getOriginY(), getWidth(), getHeight(),
				getScaleX(), getScaleY(), getRotation());
		
		batch.setColor(c.r, c.g, c.b, c.a * glowStrength * 0.7f * parentAlpha);
		batch.draw(highlightColorFuzzy, getX(), getY(),
				getOriginX(), getOriginY(), getWidth(), getHeight(),
				getScaleX(), getScaleY(), getRotation());
		
		// owner layer
		batch.setColor(c.r,c.g,c.b,c.a * parentAlpha * 0.713f);
		
		batch.draw(highlightOpaquishColorRegion, getX(), getY(), 
				getOriginX(), getOriginY(), getWidth(), getHeight(),
				getScaleX(), getScaleY(), getRotation());
		
		// reset
		batch.setColor(1,1,1,1);
		
		// The LED children draw last, on top of the overlays.
		super.draw(batch, parentAlpha); // led layer
	}
	
	@Override protected LedSideImage getImageForSideColor(Skin skin, Tile.SideColor color) {
		LedSideImage image;
		
		switch (color) {
			case RED:
				image = new LedSideImage(skin.getRegion("led-red-0-0"), 
						skin.getRegion("led-red-1-1"));
				break;
			case BLUE:
				image = new LedSideImage(skin.getRegion("led-blue-0-0"),
						skin.getRegion("led-blue-1-1"));
				break;
			case GREEN:
				image = new LedSideImage(skin.getRegion("led-green-0-0"),
						skin.getRegion("led-green-1-1"));
				break;
			// Colours other than red, blue and green get an image that draws nothing. Unlike the
			// factory's border version, no lit state is set here.
			default: // match outside border color
				// invisible image without textures
				image = new LedSideImage(new TextureRegion(), 
						new TextureRegion()) {
					@Override public void draw(SpriteBatch batch, float parentAlpha) {}
				};
				break;
		}

		return image;
	}
	
	/**
	 * Adjacency is handled in syncWithSurrounding instead.
	 */
	@Override public void registerAdjacentTile(Board.BoardDirection directionOfOther) {}
	
	
	
	/**
	 * The horizontal edge faces DOWN on an upright tile and UP on an inverted one; asking for the
	 * other vertical direction throws.
	 */
	@Override public SideColorImage getSideImageForTileSide(Board.BoardDirection dir) {
		switch (dir) {
			case UP:
				if (tile.getOrientation().upright)
					throw new IllegalArgumentException();
				else
					return side2;
			case DOWN:
				if (tile.getOrientation().upright)
					return side2;
				else
					throw new IllegalArgumentException();
			case LEFT:
				if (tile.getOrientation().upright)
					return side3;
				else
					return side1;
			case RIGHT:
				if (tile.getOrientation().upright)
					return side1;
				else
					return side3;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * A null neighbour means the board edge. A non-null neighbour must be a circuit actor, or the
	 * cast fails.
	 */
	@Override public void syncWithSurrounding(PlayedTileActor _left, PlayedTileActor _horiz, PlayedTileActor _right) {
		// each light image is tied to exactly one controller, with up to two pairings
		// (depending on what tiles are around it), and its up to the controller to
		// decide that pairing's state
		if (_left != null) {
			CircuitPlayedTriangleTileActor left = (CircuitPlayedTriangleTileActor) _left;
			// The neighbour on the left supplies the controller for its right edge (its
			// side1Controller), and this tile's facing LED joins it as the second set. One
			// controller then drives both LEDs on that edge.
			side3Controller = left.getLedController(Board.BoardDirection.RIGHT);
			side3Controller.registerSecondSet((tile.getOrientation().upright)
					? side3
					: side1);
		}
		else { // on side of board
			side3Controller = new LedPairingController(
					(tile.getOrientation().upright)
						? side3
						: side1);
		}
		
		if (_right != null) {
			CircuitPlayedTriangleTileActor right = (CircuitPlayedTriangleTileActor) _right;
			side1Controller = right.getLedController(Board.BoardDirection.LEFT);
			side1Controller.registerSecondSet((tile.getOrientation().upright)
					? side1
					: side3);
		}
		else { // on side of board
			side1Controller = new LedPairingController(
					(tile.getOrientation().upright)
						? side1
						: side3);
		}
		
		if (_horiz != null) {
			CircuitPlayedTriangleTileActor horiz = (CircuitPlayedTriangleTileActor) _horiz;
			// UP and DOWN both return the neighbour's side2Controller.
			side2Controller = horiz.getLedController(Board.BoardDirection.UP);
			side2Controller.registerSecondSet(side2);
		}
		else { // on side of board
			side2Controller = new LedPairingController(side2);
		}
	}
	
	/**
	 * LEFT yields side3Controller and RIGHT yields side1Controller for either orientation.
	 */
	private LedPairingController getLedController(Board.BoardDirection dir) {
		switch (dir) {
			case UP:
			case DOWN:
				return side2Controller;
			case LEFT:
				return (tile.getOrientation().upright)
						? side3Controller
						: side3Controller;
			case RIGHT:
				return (tile.getOrientation().upright)
						? side1Controller
						: side1Controller;
		}

		throw new IllegalArgumentException("Bad board dir: " + dir);
	}
	
	/**
	 * Adds all three controllers. A controller shared with a neighbour appears in both tiles'
	 * lists and is stored once by the board view's set.
	 */
	public void getLedControllers(Array<LedPairingController> fillMe) {
		fillMe.add(side1Controller);
		fillMe.add(side2Controller);
		fillMe.add(side3Controller);
    }
}
