/*
 * Shows a three-page picture tutorial where a click anywhere on the stage moves to the next page,
 * and after the last page it opens the new-match menu and clears history. loadAssets must run
 * before initialize, because initialize puts pages[0] on the stage and nextPage relies on the page
 * on show being the stage's first actor.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.pelremex.triads.TritilesGame;

public class TutorialScreen extends BarebonesScene2dScreen {

	private static final int TOTAL_PAGE_COUNT = 3;


	private TextureAtlas atlas;
	private final Image[] pages = new Image[TOTAL_PAGE_COUNT];
	/**
	 * Index of the page on show; it only grows.
	 */
	private int current = 0;

	public TutorialScreen(TritilesGame game) {
		super(game);
	}

	@Override
	protected void initialize() {
		final Stage stage = getStage();
		// Clearing leaves the page as actor 0, which nextPage removes.
		stage.clear();

		stage.addActor(pages[0]);
		stage.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent e, float x, float y) {
				nextPage();
			}
		});
	}


	private void nextPage(){
		current++;
		// With 3 pages, the third click makes current 3 and ends the tutorial.
		if(current >= pages.length){
			screenMgr.openNewMatchMenu();
			screenMgr.clearHistory();
		}else{
			final Stage stage = getStage();
			final Actor oldPage = stage.getActors().get(0);
			oldPage.remove();
			stage.addActor(pages[current]);
		}
	}

	@Override
	public void render(float delta) {
		// Blending is off only while this screen draws and is turned back on afterwards, so later
		// use of the shared batch is unaffected.
		getStage().getSpriteBatch().disableBlending();
		super.render(delta);
		getStage().getSpriteBatch().enableBlending();
	}

	public void loadAssets(final String baseTexturePath) {
		// Reloading disposes the old atlas first so its textures are released.
		if (atlas != null) {
			atlas.dispose();
		}
		atlas = new TextureAtlas(baseTexturePath + "tutorial.atlas");
		pages[0] =  new Image(atlas.findRegion("page1"));
		pages[1] = new Image(atlas.findRegion("page2"));
		pages[2] = new Image(atlas.findRegion("page3"));

		for(int i =0; i < pages.length; i++){
			pages[i].setFillParent(true);
		}
	}

	@Override
	public void dispose(){
		atlas.dispose();
		super.dispose();
	}

	@Override
	public void refreshView() {
		// nothing
	}

	@Override
	public void fullRefresh() {
		// nothing


	}

}
