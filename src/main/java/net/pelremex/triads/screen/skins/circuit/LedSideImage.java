/*
 * Draws a side image as either an all-on or an all-off texture region, chosen each frame from two
 * LED flags that LedPairingController sets through setLit.
 */
package net.pelremex.triads.screen.skins.circuit;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import net.pelremex.triads.screen.SideColorImage;

/**
 * Part of the LED tile skin.
 * This receives light states from the
 * LedPairingController and draws itself accordingly.
 * 
 */
public class LedSideImage extends SideColorImage {
	
	/**
	 * Both flags start false, so the image draws the off region until setLit is called.
	 */
	private boolean led1;
	private boolean led2;

	private TextureRegion allOffRegion;

	private TextureRegion allOnRegion;
	
	public void setLit(boolean led1, boolean led2) {
		if (led1 != led2) {
			throw new RuntimeException("Not Implemented");
		}
		
		this.led1 = led1;
		this.led2 = led2;
	}
	
	public void setLit(LedPairingController.LightState state){
		switch(state) {
		case ALL_ON : {
			setLit(true, true);
			break;
		} case ALL_OFF : {
			setLit(false, false);
			break;
		} default : {
			throw new RuntimeException("Not Implemented");
		}
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		TextureRegion toDraw;
		if (led1 && led2) {
			toDraw = allOnRegion;
		} else if ((led1) || (led2) ) {
			throw new RuntimeException("Not Implemented");
		} else {
			toDraw = allOffRegion;
		}
		
		// Draws with the actor's own position, origin, scale and rotation, using whatever batch
		// colour the caller left set.
		batch.draw(toDraw, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	}
	
	/**
	 * Does nothing here, so the image keeps the position and rotation it was given elsewhere.
	 */
	@Override
	public void setTileSide( int side, float tileWidth, float tileHeight ){
	}
	
	public LedSideImage(TextureRegion startAllOffRegion, TextureRegion allLedsOnRegion){
		// Java needs the super call first, so the null check comes after it; the off region is
		// also the image's starting region.
		super(startAllOffRegion);
		
		if ( startAllOffRegion == null || allLedsOnRegion == null ) {
			throw new NullPointerException(startAllOffRegion + " , " + allLedsOnRegion);
		}
		
		this.allOffRegion = startAllOffRegion; 
		allOnRegion = allLedsOnRegion;
	}
	
}
