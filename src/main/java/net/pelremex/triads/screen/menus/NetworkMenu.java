/*
 * Networking hub screen offering navigation to active games, finished games, new-game invites and
 * friends, plus a login/logout toggle. initialize builds the buttons and lays them out, then calls
 * fullRefresh. fullRefresh asks the proxy to update pressing matters and then calls refreshView.
 * refreshView sets the login label, appends invite and waiting-match counts, and hides every
 * navigation button while logged out. Both outcomes of a logout request call refreshView again.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.protocols.PressingMatters;

@Deprecated
public class NetworkMenu extends BarebonesScene2dScreen implements Screen {
	
	/**
	 * Base labels are kept as constants so that refreshView can restore the plain text after a
	 * count has been appended.
	 */
	private static final String LABEL_BUTTON_NEW_GAME = "New Game";
	private static final String LABEL_BUTTON_ACTIVE_GAMES = "Active Games";
	
	private TextButton matchmakerBtn;
	private TextButton finishedGamesBtn;
	private TextButton activeGamesBtn;
	private TextButton userSearchBtn;
	private TextButton loginBtn;
	
	private final NetworkProxy proxy;
	
	
	public NetworkMenu(TritilesGame game,  NetworkProxy proxy){
		super(game);
		this.proxy = proxy;
	}

	
	@Override
	protected void initialize() {
		Label titleLabel = new Label("Networking",  skin,  DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleLabel.setFontScale(2f);
		titleCell.setWidget(titleLabel);
		
		matchmakerBtn = new TextButton(LABEL_BUTTON_NEW_GAME,  skin);
		matchmakerBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,  float x,  float y) {
				screenMgr.openInviteListScreen();
			}	
		});
		finishedGamesBtn = new TextButton("Finished Games",  skin);
		finishedGamesBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,  float x,  float y) {
				screenMgr.openMatchHistoryScreen();
			}
		});
		activeGamesBtn = new TextButton(LABEL_BUTTON_ACTIVE_GAMES,  skin);
		activeGamesBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,  float x,  float y) {
				screenMgr.openActiveNetworkGameSelectMenu();
			}
		});
		userSearchBtn = new TextButton("Friends",  skin);
		userSearchBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,  float x,  float y) {
				screenMgr.openUserSearchMenu();
			}
		});
		
		// This label only reflects the state at build time; refreshView rewrites it on every
		// refresh.
		String s = proxy.isLoggedIn() ? "Logout" : "Login";
		loginBtn = new TextButton( s,  skin);
		loginBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,  float x,  float y) {
				// Login state is read again at click time, so the action follows the proxy rather
				// than the button's current text.
				if( proxy.isLoggedIn() ){
					// logout operation
					proxy.getGatekeeper().logout(new NetworkProxy.GenericListener<Boolean>(){
						// Success and failure both refresh, so the button and visibility match
						// whatever state the proxy ends up in.
						@Override
						public void response(Boolean response) {
							refreshView();
						}

						@Override
						public void onFailure(int serverErrorCode) {
							refreshView();
						}	
					});
				}else{
					// login operation
					screenMgr.decideAccountScreen();
				}
				
			}
		});
		
		
		
		// Layout numbers: with W = DEFAULT_MAIN_BUTTON_WIDTH, each half-row button is W/2 - 10
		// wide with 10 of padding on its inner side. The two together take (W/2 - 10 + 10) * 2 =
		// W. Heights are 150 for full buttons, 105 inside a 112.5 row for the pair, and 90 for
		// login.
		float tempBtnHeight = 150;
		float tempBtnWidth = DEFAULT_MAIN_BUTTON_WIDTH;
		contentTable.add(activeGamesBtn).width(tempBtnWidth).height(tempBtnHeight).pad(10);
		contentTable.row();
		contentTable.add(finishedGamesBtn).width(tempBtnWidth).height(tempBtnHeight).pad(10);
		contentTable.row();
		Table testDiv = new Table(skin);
		testDiv.defaults().width((tempBtnWidth / 2) - 10).height(0.7f * tempBtnHeight);
		testDiv.add(matchmakerBtn).padRight(10).padLeft(0);
		testDiv.add(userSearchBtn).padLeft(10);
		contentTable.add(testDiv).width(tempBtnWidth).height(0.75f * tempBtnHeight).pad(10);
		contentTable.row();
		contentTable.add(loginBtn).width(tempBtnWidth).height(0.6f * tempBtnHeight).pad(10);
		contentTable.row();
		contentTable.add(new Label("copyright 2013 Alex Morgan",  skin)).expandY();
		
		
		// Refresh runs last because refreshView dereferences every button created above.
		fullRefresh();
	}


	@Override
	public void refreshView() {
		boolean loggedIn = proxy.isLoggedIn();
		
		String s = loggedIn ? "Logout" : "Login";
		loginBtn.setText(s);
		
		// When no pressing matters are available, both labels keep their previous text.
		PressingMatters matters = networkMgr.getPressingMatters();
		// Counts show only when above zero; a count of zero puts the plain label back.
		if( matters != null ){
			if( matters.privateInvites > 0 ){
				s = LABEL_BUTTON_NEW_GAME + " (" + matters.privateInvites + ")";
				matchmakerBtn.setText(s);
			}
			else matchmakerBtn.setText(LABEL_BUTTON_NEW_GAME);
			if( matters.matchesWaiting > 0 ){
				// Active Games puts spaces inside the parentheses: 3 waiting matches give "Active
				// Games ( 3 )", while 2 invites give "New Game (2)".
				s = LABEL_BUTTON_ACTIVE_GAMES + " ( " + matters.matchesWaiting + " )";
				activeGamesBtn.setText(s);
			}
			else activeGamesBtn.setText(LABEL_BUTTON_ACTIVE_GAMES);
		}
		
		// Features are only available if network user is logged in.
		activeGamesBtn.setVisible(loggedIn);
		// The login button is the only control left visible when logged out.
		matchmakerBtn.setVisible(loggedIn);
		finishedGamesBtn.setVisible(loggedIn);
		userSearchBtn.setVisible(loggedIn);
	}


	@Override
	public void fullRefresh() {
		proxy.updatePressingMatters();
		refreshView();
	}

}
