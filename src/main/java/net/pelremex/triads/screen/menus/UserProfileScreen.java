/*
 * Shows a player's coloured name, rating, wins and losses, plus two button slots whose contents
 * depend on whether the player is the logged-in user (isEgo). loadForPlayer and loadForEgo set the
 * player, and refreshView fills the labels and slots. Both loaders refresh only once initialize
 * has built the widgets (userNameOutput set), and initialize refreshes if a player is already set,
 * so either order works. loadForEgo first fetches a fresh rating from the matchmaker, shows a
 * waiting dialog meanwhile, and returns to the main menu if the request fails.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.tablelayout.Cell;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.protocols.PlayerMetadata;
import net.pelremex.triads.protocols.RatingInfo;

public class UserProfileScreen extends BarebonesScene2dScreen {

	private static final float BUTTON_HALF_WIDTH = 225;

	private static final float BUTTON_HEIGHT = 100;

	private static final String STAT_LABEL_NAME = "user-profile-screen-stat-label";

	private Label userNameOutput;
	private Label eloOutput;
	private Label winsOutput;
	private Label lossesOutput;
	private TextButton inviteToMatchBtn;
	private TextButton befriendBtn;
	private TextButton viewYourFriendsBtn;
	private TextButton viewHistoryBtn;
	private TextButton logoffBtn;
	/**
	 * Two fixed layout cells; refreshView swaps which buttons sit in them.
	 */
	private Cell btnCell1, btnCell2;

	private PlayerMetadata player;
	private boolean isEgo;


	public UserProfileScreen(final TritilesGame game) {
		super(game);
	}

	public void loadForPlayer(final PlayerMetadata player) {
		if (player == null)
			throw new NullPointerException();
		this.player = player;
		// The player is treated as the user when its serverID matches the logged-in user's.
		isEgo = player.serverID == networkMgr.getEgoMetadata().serverID;

		if (userNameOutput != null)
			refreshView();
	}

	public void loadForEgo() {
		isEgo = true;
		// When logged out no request is made; refreshView then shows the logged-out state.
		if(!networkMgr.loggedIn())
			refreshView();
		else {

			final Dialog waitingDlg = TEMPShowPleaseWait("Loading", "Updating your ratings, just gimme a second, okay?");
			final NetworkProxy.MatchmakerProxy proxy = networkMgr.getProxy().getMatchmaker();
			proxy.refreshUserRating(proxy.getEgoServerID(), new NetworkProxy.GenericListener<RatingInfo>(){
				@Override
				public void onFailure(int serverErrorCode) {
					waitingDlg.hide();
					TEMPShowMessage("Error", "There was a problem contacting the server: \n error code " + serverErrorCode);
					// Clearing history after opening the main menu keeps back navigation from
					// returning to this half-loaded screen.
					screenMgr.openMainMenu();
					screenMgr.clearHistory();
				}

				@Override
				public void response(RatingInfo response) {
					waitingDlg.hide();
					// The player is replaced by the user's own metadata and its rating is updated
					// in place before the labels are refreshed.
					player = networkMgr.getEgoMetadata();
					player.updateRating(response);
					isEgo = true;

					if (userNameOutput != null)
						refreshView();
				}

			});
		}
	}

	@Override
	protected void initialize() {

		final Label titleLabel = new Label("loading", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleLabel.setFontScale(2f);
		titleCell.setWidget(titleLabel);
		// The title label doubles as the name output, so its text and colour follow the shown
		// player.
		userNameOutput = titleLabel;

		final Table statsTable = new Table(skin);
		statsTable.defaults().pad(25);

		// The style is looked up by name, so the skin must define it.
		final Label.LabelStyle labelStyle = skin.get(STAT_LABEL_NAME, Label.LabelStyle.class);

		final Label rankingLabel = new Label("Rating:  ", labelStyle);
		eloOutput = new Label("-", labelStyle);
		statsTable.add(rankingLabel);
		statsTable.add(eloOutput);
		statsTable.row().height(50);

		final Label winsLabel = new Label("Wins:  ", labelStyle);
		winsOutput = new Label("-", labelStyle);
		statsTable.add(winsLabel);
		statsTable.add(winsOutput);
		statsTable.row().height(50);

		final Label lossesLabel = new Label("Losses:  ", labelStyle);
		lossesOutput = new Label("-", labelStyle);
		statsTable.add(lossesLabel);
		statsTable.add(lossesOutput);
		statsTable.row();

		contentTable.add(statsTable).expandY().expandX();
		contentTable.row();
		Actor nullActor = null;
		// Both cells start empty; refreshView sets their widgets later.
		btnCell1 = contentTable.add(nullActor).size(DEFAULT_MAIN_BUTTON_WIDTH, BUTTON_HEIGHT).pad(10);
		contentTable.row();
		btnCell2 = contentTable.add(nullActor).size(DEFAULT_MAIN_BUTTON_WIDTH, BUTTON_HEIGHT).pad(10);
		contentTable.row();

		// Buttons are built once here and reused by every refreshView.
		initAllButtons();

		if (player != null)
			refreshView();
	}

	private void initAllButtons() {
		inviteToMatchBtn = new TextButton("Invite To Match", skin);
		inviteToMatchBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				networkMgr.createNetworkInvite(player.serverID);
			}
		});

		befriendBtn = new TextButton("Add Friend", skin);
		befriendBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Sends the opposite of the current friend state, so the one button both adds and
				// removes a friend.
				networkMgr.setAsFriend((int)player.serverID, !player.isFriendToEgo());
			}
		});

		viewYourFriendsBtn = new TextButton("Friends", skin);
		viewYourFriendsBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screenMgr.openUserSearchMenu();
			}
		});

		viewHistoryBtn = new TextButton("Match History", skin);
		viewHistoryBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screenMgr.openMatchHistoryScreen();
			}
		});

		logoffBtn = new TextButton("Log off", skin);
		logoffBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// logOff runs only if the user confirms the dialog.
				TEMPConfirmDialog("Log out?", new Runnable() {
					@Override
					public void run() {
						networkMgr.logOff();
					}
				});
			}
		});

	}

	@Override
	public void refreshView() {
		// Logged-out state clears every field and empties both button cells.
		if (!networkMgr.loggedIn()) {
			// Nothing of the previous player stays on show.
			userNameOutput.setText("Not Logged In");
			userNameOutput.setColor(Color.WHITE);
			eloOutput.setText("-");
			winsOutput.setText("-");
			lossesOutput.setText("-");
			btnCell1.setWidget(null);
			btnCell2.setWidget(null);
		} else {
			userNameOutput.setText(player.name);
			userNameOutput.setColor(player.color);

			eloOutput.setText(Short.toString(player.getRating().elo));

			winsOutput.setText(Integer.toString(player.getRating().wins));

			lossesOutput.setText(Integer.toString(player.getRating().losses));

			if (isEgo) {

				// A new table is built on each refresh to put Friends and Log off side by side,
				// each 225 minus 10, so 215 wide, to make room for the padding.
				final Table splitButtonTable = new Table(skin);
				splitButtonTable.defaults().pad(10);
				splitButtonTable.add(viewYourFriendsBtn).size(BUTTON_HALF_WIDTH - 10, BUTTON_HEIGHT);
				splitButtonTable.add(logoffBtn).size(BUTTON_HALF_WIDTH - 10, BUTTON_HEIGHT);
				splitButtonTable.row();

				btnCell1.setWidget(viewHistoryBtn);
				btnCell2.setWidget(splitButtonTable).pad(25);
			} else {
				btnCell1.setWidget(inviteToMatchBtn);
				btnCell2.setWidget(befriendBtn);

				// The label follows the current friend state, matching what the button's listener
				// will send.
				befriendBtn.setText( player.isFriendToEgo() ? "Remove Friend"
						: "Add Friend");
			}
		}
	}

	@Override
	public void fullRefresh() {
		// Nothing else to rebuild beyond what refreshView sets.
		refreshView();
	}

}
