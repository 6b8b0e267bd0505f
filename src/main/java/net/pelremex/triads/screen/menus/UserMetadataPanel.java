/*
 * Actor that keeps a PlayerMetadata reference; the skin argument is ignored and draw renders
 * nothing.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.pelremex.triads.protocols.PlayerMetadata;

public class UserMetadataPanel extends Actor {

	private PlayerMetadata meta;

	public UserMetadataPanel(final PlayerMetadata meta, final Skin skin){
		this.meta = meta;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
	}

}
