/*
 * Shows this player's finished network matches as a scrolling list of buttons. show() runs the
 * base show, whose initialize adds the title and pane, then calls fullRefresh. fullRefresh
 * requests a wait dialog, asks the matchmaker proxy for the finished game list, copies the
 * response into cachedMatches under its lock and calls refreshView. Each match becomes a button
 * with both names, a win or loss verdict and the end cause. Tapping it loads the match and
 * long-pressing it opens the context menu against the opponent. With no matches, one button leads
 * to the invite list screen.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Value;

import net.pelremex.triads.GameMove;
import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.protocols.SavedMatchMetadata;
import net.jcip.annotations.GuardedBy;

public class FinishedNetworkGameSelectScreen extends BarebonesScene2dScreen implements Screen {

	private ScrollPane pane;
	/**
	 * Ordered array. Only fullRefresh's response replaces its contents.
	 */
	@GuardedBy("cachedMatches") private final Array<SavedMatchMetadata> cachedMatches = new Array<SavedMatchMetadata>(true, 10);

	/**
	 * 460 units wide, leaving 10 spare in the 470-wide pane and fitting the 480 viewport.
	 */
	private final static float MATCH_WIDGET_WIDTH = 430f + 30f;
	private final NetworkProxy.MatchmakerProxy proxy;
	private final long egoServerID;

	public FinishedNetworkGameSelectScreen(TritilesGame game, NetworkProxy.MatchmakerProxy proxy) {
		super(game);
		this.proxy = proxy;
		this.egoServerID = proxy.getEgoServerID();
	}

	@Override
	public void refreshView() {
		TextButton[] buttons;

		if (cachedMatches.size != 0) {
			synchronized (cachedMatches) {
				buttons = new TextButton[cachedMatches.size];
				int index = 0;
				for (final SavedMatchMetadata meta : cachedMatches) {
					// The player is player 1 when player1's serverID equals egoServerID, and
					// player 2 otherwise.
					final boolean isEgoP1 = egoServerID == meta.player1.serverID;
					// After a match ends, whoseTurn holds the winner code of the player who won.
					final boolean didEgoWin = isEgoP1 ? meta.whoseTurn == GameMove.PLAYER_1_WON : meta.whoseTurn == GameMove.PLAYER_2_WON;

					// For example, "<p1> vs. <p2>\nYou Won!  (By Conquest)".
					String btnText = meta.player1.name + " vs. " + meta.player2.name + "\n";
					btnText += didEgoWin ? "You Won!  " : "You Lost!  ";

					// A null endCause gets its own text, separate from the default branch for
					// unlisted causes.
					if (meta.endCause != null) {
						switch (meta.endCause) {
						case CONQUEST:
							btnText += "(By Conquest)";
							break;
						case RESIGNATION:
							btnText += "(Resignation)";
							break;
						case TIMEOUT:
							btnText += "(Timeout)";
							break;
						default:
							btnText += "(...huh...)";
							break;
						}
					} else {
						btnText += "(Suspicious Circumstances)";
					}

					final TextButton btn = new TextButton(btnText, skin, DEFAULT_LIST_ITEM_BUTTON_STYLE_NAME);
					buttons[index++] = btn;

					// Numbers this player as 1 or 2, then takes the other side's serverID as the
					// opponent for the context menu.
					final int egoMatchID = meta.player1.serverID == egoServerID ? 1 : 2;
					final long opponentServerID = egoMatchID == 1 ? meta.player2.serverID : meta.player1.serverID;

					btn.addListener(new ActorGestureListener() {

						@Override
						public void tap(InputEvent event, float x, float y, int count, int button) {
							matchButtonClicked(meta.serverMatchID);
						}

						@Override
						public boolean longPress(Actor actor, float x, float y) {
							showMatchContextMenu(meta, (int) opponentServerID);
							return true;
						}
					});
				}
			}
		} else {
			// A null array marks the empty case handled below.
			buttons = null;
		}

		Table stack = new Table();

		if (buttons != null) {
			for (TextButton btn : buttons) {
				stack.add(btn).width(MATCH_WIDGET_WIDTH).height(100f).padBottom(5f);
				stack.row();
			}
		} else {
			TextButton btn = new TextButton("No finished games found  \n \n Either get busy playin, or get busy dyin.", skin, DEFAULT_LIST_ITEM_BUTTON_STYLE_NAME);

			// Tapping the empty-list button opens the invite list screen.
			btn.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					screenMgr.openInviteListScreen();
				}
			});
			// The empty-state button takes 95% of the table width and is 150 tall, taller than the
			// 100 of a match row.
			stack.add(btn).width(Value.percentWidth(.95f)).height(150f).padBottom(5f);
			stack.row();
		}

		pane.setWidget(null);
		pane.setWidget(stack);
	}

	@Override
	public void show() {
		super.show();
		// initialize does not load data, so show() requests the list once the stage exists.
		fullRefresh();
	}

	protected void matchButtonClicked(long serverMatchID) {
		networkMgr.loadNetworkMatch(serverMatchID);
	}

	@Override
	protected void initialize() {
		Label titleLabel = new Label("Match History", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleLabel.setFontScale(2);
		titleCell.setWidget(titleLabel);

		pane = new ScrollPane(null, skin);
		pane.setScrollingDisabled(true, false);

		// The pane is 10 wider than a match button and 700 tall within the 800 viewport.
		contentTable.add(pane).width(MATCH_WIDGET_WIDTH + 10f).height(700f);
	}

	@Override
	public void fullRefresh() {

		// Requested on every refresh. The base class shows it only when showSpinner is set, but
		// hide() can be called either way.
		final Dialog waitDlg = TEMPShowPleaseWait("Please wait", "Loading data from server");
		proxy.requestFinishedGameList(new NetworkProxy.GenericListener<Array<SavedMatchMetadata>>() {

			@Override
			public void onFailure(int serverErrorCode) {
				// On failure cachedMatches and the current view stay as they were.
				Gdx.app.error("FinishedNetworkGameSelectScreen", "Network failure while getting game list...");
				waitDlg.hide();
			}

			@Override
			public void response(Array<SavedMatchMetadata> response) {
				waitDlg.hide();
				// Clearing and adding under one lock means refreshView sees either the old list or
				// the full new one.
				synchronized (cachedMatches) {
					cachedMatches.clear();
					cachedMatches.addAll(response);
				}
				refreshView();
			}

		});

	}

}
