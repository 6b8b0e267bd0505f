/*
 * Builds the main menu: a logo, a New Game button, an Active Games button and a row holding a
 * profile/login button and a Settings button. initialize calls fullRefresh, which only asks the
 * network manager for fresh pressing-matters data, and then refreshView, which sets the button
 * labels and enabled state from what the network manager holds right now. refreshView may run
 * before the requested data has arrived. The Active Games and profile/login click handlers each
 * check the login state again at click time rather than relying on the labels.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.protocols.PressingMatters;

/**************************************************************
 * This is the main menu screen for local and network games
 * 
 * 
 *
 */
public class MainMenuScreen extends BarebonesScene2dScreen implements Screen
{
	/**
	 * Log tag used by refreshView when it is logged in but finds no pressing-matters data.
	 */
	private static final String TAG = "MainMenuScreen";
	
	
	/**
	 * Base labels; refreshView appends a count in parentheses to these or puts them back
	 * unchanged.
	 */
	private static final String BUTTON_TEXT_NEW_GAME = "New Game";
	private static final String BUTTON_TEXT_ACTIVE_GAMES = "Active Games";
	
	// Buttons on the menu
	private TextButton newGameBtn, activeGamesBtn, 
		profileOrLoginBtn;

	
	public MainMenuScreen(final TritilesGame game)
	{
		super(game);
	}
	
	
	@Override
	protected void initialize()
	{
		// LOGO
		_OLDgame.getGameName();
		Image logo = new Image(skin, "logo");
		titleCell.setWidget(logo).padTop(35);
		
		////////////////////////////////////////
		newGameBtn = new TextButton(BUTTON_TEXT_NEW_GAME, skin);
		newGameBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) 
			{
				screenMgr.openNewMatchMenu();
			}
		});

		contentTable.row();
		contentTable.add(newGameBtn).width(DEFAULT_MAIN_BUTTON_WIDTH).height(100).pad(25);
		////////////////////////////////////////
		

		////////////////////////////////////////
		activeGamesBtn = new TextButton(BUTTON_TEXT_ACTIVE_GAMES, skin);

		// what should happen when a button is pressed?
		activeGamesBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) {
                // When logged out, a message is shown instead of opening the active games menu.
                if (networkMgr.loggedIn())
                {
                    screenMgr.openActiveNetworkGameSelectMenu();
                }
                else
                {
	    			TEMPShowMessage("Not Logged In", "Only network games are saved \n Please log in to view");
                }
			}
		});

		contentTable.row();
		contentTable.add(activeGamesBtn).width(DEFAULT_MAIN_BUTTON_WIDTH).height(100).pad(25);
		contentTable.row();
		////////////////////////////////////////

		////////////////////////////////////////
		Table twoferTable = new Table(skin); 
		
		TextButton settingsBtn = new TextButton("Settings", skin);
		settingsBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) {
				screenMgr.openSettingsScreen();
			}
		});
		
		
		// Starts with no text; refreshView sets it to "Profile" or "Login" from the login state.
		profileOrLoginBtn = new TextButton("", skin);
		profileOrLoginBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) {
				// Logged-in players go to their own profile; anyone else goes to
				// decideAccountScreen.
				if (networkMgr.loggedIn())
				{
					screenMgr.openEgoProfile();
				}
				else
				{	
					screenMgr.decideAccountScreen();
				}
			}
		});
		
		twoferTable.add(profileOrLoginBtn).width(DEFAULT_HALF_BUTTON_WIDTH).height(100).pad(10);
		twoferTable.add(settingsBtn)     .width(DEFAULT_HALF_BUTTON_WIDTH).height(100).pad(10);
		twoferTable.row();
		////////////////////////////////////////
		contentTable.add(twoferTable).width(DEFAULT_MAIN_BUTTON_WIDTH).height(100).pad(25);

		// scale this up bigger than the default
		containerTable.getCell(contentTable).height(600); 
		
		// footer
		footerCell.setWidget(new Label("copyright 2013 Examplesoft LLC", skin));
		
		// fullRefresh only sends the request, so the refreshView call that follows labels the
		// buttons with whatever data the network manager already has.
		fullRefresh();
		refreshView();
	}


	/**
	 * recreate the menu screen. . . 
	 */
	@Override
	public void refreshView()
	{
		// Button labels and counts change only while logged in, and the active games button is
		// enabled. When logged out they go back to plain text and the button is disabled.
		if (networkMgr.loggedIn())
		{
			profileOrLoginBtn.setText("Profile");
			activeGamesBtn.setDisabled(false);
			PressingMatters matters = networkMgr.getPressingMatters();
			// Null means no pressing-matters data is held yet. That case is logged, and both
			// buttons get their plain labels.
			if (matters != null)
			{
				// With matchesWaiting 3 the label reads "Active Games (3)". With 0 the plain label
				// is set again, which clears a count shown earlier.
				if (matters.matchesWaiting > 0) activeGamesBtn.setText(BUTTON_TEXT_ACTIVE_GAMES + " (" + matters.matchesWaiting + ")");
				else activeGamesBtn.setText(BUTTON_TEXT_ACTIVE_GAMES);
				
				if (matters.privateInvites > 0) newGameBtn.setText(BUTTON_TEXT_NEW_GAME + " (" + matters.privateInvites + ")");
				else newGameBtn.setText(BUTTON_TEXT_NEW_GAME);
			}
			else
			{
				Gdx.app.error(TAG, "Logged in, but no pressing matters found");
				activeGamesBtn.setText(BUTTON_TEXT_ACTIVE_GAMES);
				newGameBtn.setText(BUTTON_TEXT_NEW_GAME);
			}
		}
		else
		{
			// Logged out: the counts are dropped from both labels and Active Games is disabled.
			// The button is enabled again the next time refreshView finds the player logged in.
			profileOrLoginBtn.setText("Login");
			activeGamesBtn.setText(BUTTON_TEXT_ACTIVE_GAMES);
			newGameBtn.setText(BUTTON_TEXT_NEW_GAME);
			activeGamesBtn.setDisabled(true);
		}
		
	}

	@Override
	public void fullRefresh() 
	{
		networkMgr.requestPressingMattersUpdate();		// request the latest from the server. . . 
	}

}
