/*
 * Lists the invites this player has posted and lets them post an open challenge. initialize builds
 * the title, a vertically scrolling pane and a create button, then calls fullRefresh. fullRefresh
 * asks the matchmaker proxy for the invite list and keeps in allInvites only those whose inviter
 * ID equals egoServerID. refreshView then sorts allInvites, builds one button per invite under the
 * list's lock, and swaps the new button stack into the pane. Tapping or long-pressing an invite
 * opens the shared match context menu for it.
 */
package net.pelremex.triads.screen.menus;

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

import java.util.Comparator;
import java.util.Iterator;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.CacheManager;
import net.pelremex.triads.net.NetworkInvite;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.protocols.PlayerMetadata;

public class EgoInviteListScreen extends BarebonesScene2dScreen {

	private final static float SCROLL_PANE_HEIGHT = 500f;
	private final static float INVITE_WIDGET_WIDTH = 450f;
	private final static float INVITE_WIDGET_HEIGHT = 110f;

	private ScrollPane inviteListPane;

	/**
	 * Read once from the proxy in the constructor. fullRefresh compares each inviter's serverID
	 * against it.
	 */
	private final long egoServerID;
	/**
	 * Reused for every label and reset to length 0 before each invite.
	 */
	private StringBuilder strBuilder = new StringBuilder(50);

	@Override
	public void refreshView() {
		Actor[] buttons;

		// Held while sorting and building, so a concurrent response cannot clear the list in the
		// middle. The table layout below works on the finished array outside the lock.
		synchronized (allInvites) {
			allInvites.sort(sorter);

			// An empty list shows a single notice label in place of buttons.
			if (allInvites.size == 0) {
				buttons = new Label[] { new Label("You haven't posted any invites", skin, DEFAULT_PAGE_TITLE_LABEL_NAME) };
			} else {
				buttons = new TextButton[allInvites.size];
				int index = 0;
				for (final NetworkInvite invite : allInvites) {
					strBuilder.setLength(0);

					PlayerMetadata guest = null;
					// The open-invite ID marks an open challenge with no named guest.
					if (invite.settings.opponentID != NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID) {
						guest = cache.getPlayerMetadata(invite.settings.opponentID);
					}
					if (guest != null) {

						// For a cached guest the label reads, for example, "vs. <name>  (1500)",
						// followed by the hold hint line.
						strBuilder.append("vs. ").append(guest.name);
						strBuilder.append("  (").append(guest.getRating().elo).append(")");
					} else if (invite.settings.opponentID != NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID) {
						// A guest whose metadata is not cached yet is named by ID.
						strBuilder.append("vs. player #").append(invite.settings.opponentID);
					} else {
						strBuilder.append("Open Challenge");
					}
					strBuilder.append("\nHold to Cancel");
					TextButton btn = new TextButton(strBuilder.toString(), skin, DEFAULT_LIST_ITEM_BUTTON_STYLE_NAME);
					buttons[index++] = btn;
					btn.addListener(new ActorGestureListener() {

						@Override
						public void tap(InputEvent event, float x, float y, int count, int button) {
							inviteButtonClicked(invite);
						}

						@Override
						public boolean longPress(Actor actor, float x, float y) {
							// Open challenges pass Long.MIN_VALUE as the other player's ID. Named
							// invites pass the opponent's ID.
							showMatchContextMenu(invite, invite.settings.opponentID == NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID ? Long.MIN_VALUE : invite.settings.opponentID);
							return true;
						}
					});
				}
			}
		}
		Table stack = new Table();
		for (Actor btn : buttons) {
			// Each entry is 450x110 with 5 padding below it, one per row.
			stack.add(btn).width(INVITE_WIDGET_WIDTH).height(INVITE_WIDGET_HEIGHT).padBottom(5f);
			stack.row();
		}
		// Replaces the previous stack, so repeated refreshes do not pile up entries.
		inviteListPane.setWidget(stack);
		inviteListPane.setFadeScrollBars(false);
	}

	@Override
	public void fullRefresh() {
		// request list
		final Dialog spinner = this.getShowSpinner() ? TEMPShowPleaseWait("please wait...", "Requesting list from the Failnet") : null;
		proxy.requestInviteList(true, new NetworkProxy.GenericListener<Array<NetworkInvite>>() {

			@Override
			public void response(Array<NetworkInvite> inviteList) {
				synchronized (allInvites) {
					allInvites.clear();

					// Removing through the iterator also trims the received array itself. For
					// example, three invites with one posted by this player leave one invite in
					// both lists.
					for (Iterator<NetworkInvite> it = inviteList.iterator(); it.hasNext();) {
						NetworkInvite invite = it.next();
						if (invite.inviter.serverID != egoServerID) {
							// keep only invites posted by this player
							it.remove();
						} else {
							allInvites.add(invite);
						}
					}
				}
				// The dialog is hidden after the lock is released, then the view is rebuilt from
				// the new list.
				if (spinner != null) spinner.hide();
				refreshView();
			}

			@Override
			public void onFailure(int serverErrorCode) {
				// On failure allInvites keeps its previous contents, and the view is not rebuilt.
				if (spinner != null) spinner.hide();
				TEMPShowMessage("Server Failure!", "Something's wrong, we couldn't get an invite list...");
			}
		});
	}

	/**
	 * Written by the network response and read by refreshView. Every access here is synchronized
	 * on this array.
	 */
	private final Array<NetworkInvite> allInvites = new Array<NetworkInvite>(10);
	private final NetworkProxy.MatchmakerProxy proxy;
	private final CacheManager cache;

	public EgoInviteListScreen(TritilesGame game, CacheManager cache, NetworkProxy.MatchmakerProxy proxy) {
		super(game);
		this.proxy = proxy;
		this.cache = cache;
		egoServerID = proxy.getEgoServerID();
	}

	protected void inviteButtonClicked(final NetworkInvite invite) {
		// Taps lead to the same context menu and the same ID rule as the long press.
		showMatchContextMenu(invite, invite.settings.opponentID == NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID ? Long.MIN_VALUE : invite.settings.opponentID);
	}

	/**
	 * Boolean.compare orders false (named) before true (open). For example, [open A, named B, open
	 * C] becomes [named B, open A, open C].
	 */
	private static final Comparator<NetworkInvite> sorter = new Comparator<NetworkInvite>() {

		@Override
		public int compare(NetworkInvite o1, NetworkInvite o2) {
			// Open challenges sort after named invites; the sort is stable within each group.
			return Boolean.compare(o1.settings.opponentID == NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID, o2.settings.opponentID == NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID);
		}
	};

	@Override
	protected void initialize() {
		Label titleLabel = new Label("Your Invites", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleLabel.setFontScale(2);
		titleCell.setWidget(titleLabel);

		inviteListPane = new ScrollPane(null, skin);
		// Horizontal scrolling is disabled and vertical scrolling stays on.
		inviteListPane.setScrollingDisabled(true, false);

		contentTable.add(inviteListPane).fillX().height(SCROLL_PANE_HEIGHT);

		contentTable.row().padTop(10).padBottom(10);

		TextButton btn = new TextButton("Create Open Challenge", skin);

		btn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The open-invite ID creates an open challenge, matching the check in refreshView.
				networkMgr.createNetworkInvite(NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID);
			}
		});

		contentTable.add(btn).width(INVITE_WIDGET_WIDTH).height(INVITE_WIDGET_HEIGHT);

		// Loads the list as soon as the layout exists.
		fullRefresh();
	}
}
