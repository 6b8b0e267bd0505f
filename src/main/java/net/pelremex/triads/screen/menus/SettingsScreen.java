/*
 * Builds a settings form with sound and music volume sliders, a board-skin selector and two
 * checkboxes, and maps it to and from the stored GamePrefs. refreshView copies the stored values
 * into the widgets, and saveSettings reads them back, writes them through the prefs setters,
 * applies them and returns to the main menu. Volumes are kept as fractions but shown as whole
 * steps from 0 to 10, so each direction scales by 10. initialize must build the widgets before
 * refreshView runs, which is why it calls refreshView as its last step.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.pelremex.triads.GamePrefs;
import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.screen.skins.BoardSkinMaster;

public class SettingsScreen extends BarebonesScene2dScreen {

	private static final String WOOD_BOARD_SKIN_NAME = "Classical";
	private static final String ELECTRONIC_BOARD_SKIN_NAME = "Techno";
	
	private static final String TITLE_LABEL = "Settings";
	private static final int BUTTON_WIDTH = 250;
	private static final int BUTTON_HEIGHT = 75;
	
	private Slider soundVolSlider;
	private Slider musicVolSlider;
	private SelectBox skinSelect;
	private CheckBox allowNotificationsBox;
	private CheckBox analyticsOptInBox;
	
	public SettingsScreen(TritilesGame game) {
		super(game);
	}

	@Override
	protected void initialize() {
		Label titleLabel = new Label(TITLE_LABEL, skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleLabel.setFontScale(1.5f);
		titleCell.setWidget(titleLabel);
		
		// The two display names here are the only ones saveSettings and refreshView translate to
		// and from skin IDs, so a new entry needs a branch in both.
		skinSelect = new SelectBox(new String[]{WOOD_BOARD_SKIN_NAME, ELECTRONIC_BOARD_SKIN_NAME}, skin);
		
		contentTable.row().pad(20).height(BUTTON_HEIGHT);
		Label soundLbl = new Label("Sound Vol", skin);
		// Range 0 to 10 in steps of 1; for example a slider at 7 is saved as 0.7 and a stored 0.3
		// shows as 3.
		soundVolSlider = new Slider(0, 10, 1, false, skin);
		soundVolSlider.setHeight(BUTTON_HEIGHT);
		contentTable.add(soundLbl);
		contentTable.add(soundVolSlider);
		
		contentTable.row().pad(20);
		Label musicLbl = new Label("Music Volume", skin);
		musicVolSlider = new Slider(0, 10, 1, false, skin);
		contentTable.add(musicLbl);
		contentTable.add(musicVolSlider);

		contentTable.row();
		allowNotificationsBox = new CheckBox("", skin);
		allowNotificationsBox.size(150, 150);
		contentTable.add(new Label("Allow Notifications", skin));
		contentTable.add(allowNotificationsBox).size(150, 150);
		
		contentTable.row();
		analyticsOptInBox = new CheckBox("", skin);
		analyticsOptInBox.size(150, 150);
		contentTable.add(new Label(" Send Anonymous \n Usage Statistics", skin));
		contentTable.add(analyticsOptInBox).size(150, 150);
		
		contentTable.row();
		TextButton saveBtn = new TextButton("Save!", skin, CONFIRM_BUTTON_STYLE);
		TextButton cancelBtn = new TextButton("Cancel", skin, CANCEL_BUTTON_STYLE);
		contentTable.add(saveBtn).size(DEFAULT_HALF_BUTTON_WIDTH, BUTTON_HEIGHT).pad(10);
		contentTable.add(cancelBtn).size(DEFAULT_HALF_BUTTON_WIDTH, BUTTON_HEIGHT).pad(10);
		contentTable.row();

		// saveSettings already navigates to the main menu, so the interstitial check happens after
		// the screen change.
		saveBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				saveSettings();
				screenMgr.getNagMaster().considerInterstitial();
			}
		});
		
		// Cancel leaves without writing anything, so widget changes are dropped and the stored
		// prefs stay as they were.
		cancelBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screenMgr.openMainMenu();
				screenMgr.getNagMaster().considerInterstitial();
			}
		});
		
		
		// Fixes the content area at 700 high, whatever its rows would otherwise ask for.
		containerTable.getCell(contentTable).height(700);
		refreshView();
	}

	protected void saveSettings(){
		final String skinName = skinSelect.getSelection();
		final int selectedSkin;
		// An unrecognized name throws before any setter runs, so a failed save leaves every pref
		// unchanged.
		if(skinName.equals(WOOD_BOARD_SKIN_NAME))
			selectedSkin = BoardSkinMaster.SKIN_CLASSIC_WOOD_BOARD_1;
		else if(skinName.equals(ELECTRONIC_BOARD_SKIN_NAME))
			selectedSkin = BoardSkinMaster.SKIN_CIRCUIT_BOARD_1;
		else
			throw new IllegalStateException("can't recognize selected skin name: " + skinName);
		GamePrefs gp = _OLDgame.getGamePrefs();
		gp.setMusicVol(musicVolSlider.getValue() / 10);
		gp.setSoundVol(soundVolSlider.getValue() / 10);
		gp.setSkinMasterID(selectedSkin);
		gp.setAllowNotifications(allowNotificationsBox.isChecked());
		gp.setAnalyticsOptIn(analyticsOptInBox.isChecked());
		// Runs after all setters, so the new values take effect together.
		_OLDgame.applyPrefs();
		screenMgr.openMainMenu();
	}
	
	@Override
	public void refreshView() {
		final GamePrefs gp = _OLDgame.getGamePrefs();
		
		soundVolSlider.setValue(gp.getSoundVol() * 10);
		musicVolSlider.setValue(gp.getMusicVol() * 10);
		analyticsOptInBox.setChecked(gp.optedIn());
		allowNotificationsBox.setChecked(gp.getAllowNotifications());
		
		// An unknown stored ID is only logged, and the selector keeps its current selection; the
		// other widgets have already been updated by then.
		switch (gp.getSkinMasterID()) {
			case BoardSkinMaster.SKIN_CLASSIC_WOOD_BOARD_1:
				skinSelect.setSelection(WOOD_BOARD_SKIN_NAME);
				break;
			case BoardSkinMaster.SKIN_CIRCUIT_BOARD_1:
				skinSelect.setSelection(ELECTRONIC_BOARD_SKIN_NAME);
				break;
			default: Gdx.app.error("SettingsScreen", "Couldn't recognize saved skin ID: " + gp.getSkinMasterID() + ", leaving selector to default");
	
		}
	}

	/**
	 * Nothing to rebuild here; refreshView covers reloading the values.
	 */
	@Override
	public void fullRefresh() {
	}

}
