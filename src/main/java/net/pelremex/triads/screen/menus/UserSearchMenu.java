/*
 * Shows a player list screen that switches between the user's friend list and a global username
 * search, both fetched through the matchmaker proxy. Each fetch first calls switchMode to set the
 * labels and puts a loading label in the scroll pane. A listener callback then copies the returned
 * list into searchResults under its lock and calls refreshView to rebuild the pane. A modal dialog
 * gathers the search text, and submitBtnClicked checks its length, stores it for the results label
 * and starts the search. Tapping a listed player opens that player's profile.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.RatingInfo;

public class UserSearchMenu extends BarebonesScene2dScreen {

	/**
	 * Searches shorter than this are refused: "ab" (length 2) is rejected, while "abc" (length 3)
	 * is sent.
	 */
	private final static int MINIMUM_SEARCH_LENGTH = 3;
	/**
	 * Width shared by the loading label, the scroll pane and each result entry; the height below
	 * applies to each entry.
	 */
	private final static float PLAYER_RESULT_ITEM_WIDTH = 450;
	private final static float PLAYER_RESULT_ITEM_HEIGHT = 95;
	
	private enum Mode {VIEW_FRIENDS, SEARCH_ALL};
	/**
	 * Set by switchMode; refreshView reads it to pick the empty-list message.
	 */
	private Mode mode;
	/**
	 * Written by the network callbacks and read by refreshView, and each access in this class
	 * holds its lock.
	 */
	private final Array<PlayerMetadata> searchResults = 
			new Array<PlayerMetadata>(10); //initial capacity of 10 entries, but can grow

	private Label titleLabel;
	private Label resultPaneLabel;
	private TextButton viewFriendsBtn;
	private TextButton searchUsersBtn;
	/**
	 * refreshView puts a new pane in place for non-empty results, so this field must follow it for
	 * later clear and setWidget calls to reach the pane on screen.
	 */
	private ScrollPane userListPane;
	private final NetworkProxy.MatchmakerProxy proxy;

	public UserSearchMenu(TritilesGame game, NetworkProxy.MatchmakerProxy proxy) {
		super(game);
		this.proxy = proxy;
	}

	/**
	 * Last accepted search text; switchMode reads it for the results label.
	 */
	private volatile String _searchParams;
	private Dialog nameInputDlg;
	private TextField searchStringField;
	private Label _loadingLabel;

	//separate thread, called from listener thread
	//TODO refactor lol
	private void searchAndShowFriends() {
		// Mode and labels change before the request, so the loading view already shows the right
		// title.
		switchMode(Mode.VIEW_FRIENDS);
		
		userListPane.clear();
		userListPane.setWidget(_loadingLabel);
		
		proxy.fetchFriends(new NetworkProxy.GenericListener<Array<PlayerMetadata>>() {

			@Override
			public void response(Array<PlayerMetadata> response) {
				synchronized (searchResults) {
					searchResults.clear();
					searchResults.addAll(response);
				}
				refreshView(); //synchronized is in this method
			}

			@Override
			public void onFailure(int serverErrorCode) {
				TEMPShowMessage("Error",
							" The server has failed us. \n Error code: "+serverErrorCode);
			}
		});
	}
	
	//separate thread, called from listener thread
	private void searchAndShow(String query) {
		switchMode(Mode.SEARCH_ALL);
		
		userListPane.clear();
		userListPane.setWidget(_loadingLabel);
		
		// Checked after the loading label is shown; the only caller, submitBtnClicked, passes text
		// that has already met the length check.
		if (query == null || query.length() < MINIMUM_SEARCH_LENGTH) {
			throw new IllegalArgumentException();
		}
		
		proxy.searchUsers(query, new NetworkProxy.GenericListener<Array<PlayerMetadata>>() {

			@Override
			public void response(Array<PlayerMetadata> response) {
				synchronized (searchResults) {
					searchResults.clear();
					searchResults.addAll(response);
				}
				refreshView(); //synchronized is in this method
			}

			@Override
			public void onFailure(int serverErrorCode) {
				// A failed search empties the list, so the next refresh shows the no-results
				// message.
				synchronized (searchResults) {
					searchResults.clear();
				}
				TEMPShowMessage("Error",
							" The server has failed us. \n Error code: "+serverErrorCode);
			}
		});
	}

	@Override
	protected void initialize() {
		// Built once and shared by both fetch methods as the pane's placeholder while a request is
		// pending.
		_loadingLabel = new Label("Loading...", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
		_loadingLabel.scale(0.1f);
		_loadingLabel.setColor(Color.WHITE);
		_loadingLabel.setWidth(PLAYER_RESULT_ITEM_WIDTH);
		_loadingLabel.setAlignment(Align.center, Align.center);
		
		
		
		titleLabel = new Label("--", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleLabel.setFontScale(2);
		titleCell.setWidget(titleLabel);
		
		resultPaneLabel = new Label("--", skin);
		contentTable.add(resultPaneLabel);
		contentTable.row();
		userListPane = new ScrollPane(null, skin);
		// Horizontal scrolling off and vertical on, so entries stack in a fixed-width column.
		userListPane.setScrollingDisabled(true, false);
		contentTable
				.add(userListPane)
				.height(500)
				.width(PLAYER_RESULT_ITEM_WIDTH);
		
		
		// Row defaults that space the button row below the list.
		contentTable.row().padTop(50).padBottom(10).width(PLAYER_RESULT_ITEM_WIDTH);
		viewFriendsBtn = new TextButton("--", skin);
		viewFriendsBtn.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				searchAndShowFriends();				
			}
		});
		searchUsersBtn = new TextButton("Search all", skin);
		searchUsersBtn.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only opens the name dialog; the search starts from its submit path.
				TEMPShowDialog(nameInputDlg);
			}
		});
		
		//table to halve the width of the buttons
		Table stupidHalfBtnTable = new Table();
			stupidHalfBtnTable.add(viewFriendsBtn).width(DEFAULT_HALF_BUTTON_WIDTH).padRight(5);
			stupidHalfBtnTable.add(searchUsersBtn).width(DEFAULT_HALF_BUTTON_WIDTH).padLeft(5);
			stupidHalfBtnTable.row();
		contentTable.add(stupidHalfBtnTable);
		contentTable.row();
		
		/*
		 * Name entry Modal Dialog Config
		 */
		initializeSearchDialog();
		
		// Runs last because switchMode writes to the title, the result label and the friends
		// button created above.
		searchAndShowFriends(); //start here
	}
	
	private void initializeSearchDialog() {
		
		nameInputDlg = new Dialog("Search for name:", skin) {
			protected void result (Object object) {
				Gdx.input.setOnscreenKeyboardVisible(false);
				// The cast needs every key binding below to pass a Boolean.
				boolean doIt = (Boolean) object;			
				if (doIt) {
					submitBtnClicked();
					// submitBtnClicked hides the dialog itself once the search is sent; a search
					// too short keeps it open.
					cancel();
				} else {
					//if the user hits back from *this* modal dialogue
					//...show the previous modal dialogue
					TEMPShowDialog(null); 
				}
			}

			// Closing through any path also hides the on-screen keyboard.
			public void hide() {
				Gdx.input.setOnscreenKeyboardVisible(false);
				super.hide();
			};
		};
		
		// ENTER gives result(true); BACK and ESCAPE give result(false).
		nameInputDlg.key(Keys.ENTER, true);
		nameInputDlg.key(Keys.BACK, false).key(Keys.ESCAPE, false);
		
		
		searchStringField = new TextField("", skin);
		searchStringField.setMessageText("Enter username");
		
		//Name entry table config
		Table dlgTable = nameInputDlg.getContentTable();
		dlgTable
			.add(searchStringField)
			.width(350);
		
		//Yes/No "Submit" button table config
		TextButton submitBtn = new TextButton("Search Globally", skin);
		submitBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				submitBtnClicked();
			}
		});
		// This button calls submitBtnClicked directly, without going through result.
		nameInputDlg.getButtonTable().add(submitBtn);
	}
	@Override
	protected void backButtonPressed() {

		// A dialog attached to a stage is open, so back closes it; otherwise leaving the screen is
		// posted to run on the render thread.
		if (nameInputDlg.getStage() != null) {
			nameInputDlg.hide();
		} else {
			Gdx.app.postRunnable(backButtonPushedRunner);
		}
	}
	
	protected void submitBtnClicked() {
		String needle = searchStringField.getText();
		
		if (needle.length() < MINIMUM_SEARCH_LENGTH) {
			TEMPShowMessage("Error", "Search must be at least "+MINIMUM_SEARCH_LENGTH+" letters");
		} else {
			nameInputDlg.hide();
			// Stored before searchAndShow so that switchMode can put it into the results label.
			_searchParams = needle;
			searchAndShow(needle);
		}
	}

	@Override
	public void refreshView() {
		//TODO run this in the network thread!!
		synchronized (searchResults) {
			// With an empty list a centered message replaces the pane content, and its text
			// depends on the current mode.
			if (searchResults.size == 0) {
				
				String s = (mode == Mode.VIEW_FRIENDS)
						? " You have no friends "
						: " No Results Found ";
				Label label = new Label(s, skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
				
				label.setWidth(PLAYER_RESULT_ITEM_WIDTH);
				label.setAlignment(Align.center, Align.center);
				userListPane.setWidget(label);
				return;
			}
			
			Table stack = new Table(skin);
			for (PlayerMetadata meta : searchResults) {
				stack.row();
				stack.add(buildPlayerPanel(meta))
					 .width(PLAYER_RESULT_ITEM_WIDTH)
					 .height(PLAYER_RESULT_ITEM_HEIGHT);
			}
			// The cell is looked up by the old pane, so it must be fetched before the field is
			// reassigned.
			Cell cell = contentTable.getCell(userListPane);
			userListPane = new ScrollPane(null, skin);
			userListPane.setScrollingDisabled(true, false);
			userListPane.setWidget(stack);
			cell
			 .setWidget(userListPane)
			 .height(500)
			 .width(PLAYER_RESULT_ITEM_WIDTH);
			// Repacks so the table takes the new pane's size.
			contentTable.pack();
		}
	}

	@Override
	public void fullRefresh() {
		// A full refresh returns to the friends view.
		searchAndShowFriends();
	}
	
	
	private void switchMode(Mode mode) {
		String title = null;
		String viewFriendsBtnTxt = null;
		String resultsWindowLabel = null;
		switch (mode) {
		case VIEW_FRIENDS:
			title = "View Friends";
			viewFriendsBtnTxt = "Refresh";
			resultsWindowLabel = "Friend List";
			break;
		case SEARCH_ALL:
			title = "Search Users";
			viewFriendsBtnTxt = "View Friends";
			// For the search text "abc" this reads: Search results for " abc " .
			resultsWindowLabel = "Search results for \" "+_searchParams+" \" ";
			break;
		default:
			throw new IllegalArgumentException("Couldn't recognize mode: "+mode);
		}
		
		this.mode = mode;
		titleLabel.setText(title);
		resultPaneLabel.setText(resultsWindowLabel);
		viewFriendsBtn.setText(viewFriendsBtnTxt);
	}
	
	private TextButton buildPlayerPanel(final PlayerMetadata meta) {
		RatingInfo rating = meta.getRating();

		// The button shows the name and rating on one line and wins / losses on the next; a rating
		// of 1500 with 7 wins and 2 losses gives "name (1500)" over "7 / 2".
		TextButton ret = new TextButton(
					meta.name+" "
						+"("+rating.elo+") \n "
						+rating.wins+" / "+rating.losses,
					skin,
					DEFAULT_LIST_ITEM_BUTTON_STYLE_NAME);
		
		ret.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count,
					int button) {
				// meta is final so the listener can open this entry's profile on tap.
				screenMgr.openUserProfile(meta);
			}
		});
		
		return ret;
	}

}
