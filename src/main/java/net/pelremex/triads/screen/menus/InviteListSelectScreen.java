package net.pelremex.triads.screen.menus;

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

import java.util.Comparator;
import java.util.Iterator;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.NetworkInvite;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.protocols.PlayerMetadata;

public class InviteListSelectScreen extends BarebonesScene2dScreen implements Screen 
{
	private static final float BUTTON_HEIGHT      = 80;
	private static final float INVITE_WIDGET_WIDTH  = 440;
	private static final float SCROLL_PANE_HEIGHT = 500;

	// this widget houses the widget with the list of invites that we can accept
	private ScrollPane inviteListPane;
	
	private StringBuilder strBuilder = new StringBuilder(50);

	
	private final Array<NetworkInvite> allInvites = new Array<NetworkInvite>(10);

	
	private final NetworkProxy.MatchmakerProxy proxy;
	private final long egoServerID;

	
	public InviteListSelectScreen(final TritilesGame game, final NetworkProxy.MatchmakerProxy proxy)
	{
		super(game);
		this.proxy = proxy;
		egoServerID = proxy.getEgoServerID();
	}
	

	@Override
	public void refreshView()
	{
		// update the contents of the middle scrollPane to reflect the current list of invites
	    // TODO: this stuff needs to be run on the openGL thread . . . 
		
		Actor[] buttons;
		synchronized (allInvites)
		{
			// Sorting happens under the same lock the network response takes, so the list can't be
			// cleared or refilled halfway through the sort or the button build.
			allInvites.sort(sorter);
			
			// When the list is empty the pane still gets a single row: a header label saying
			// nothing was found, laid out the same way as an invite button.
			if (allInvites.size == 0) 
			{
				buttons = new Actor[] { new Label("No Invites found   :'(", skin, DEFAULT_PAGE_TITLE_LABEL_NAME) };
			}
			else
			{
				buttons = new Actor[allInvites.size];
				int index = 0;
				
					for(final NetworkInvite invite : allInvites)
					{
						// One builder is reused for every invite; clearing it first keeps the
						// previous inviter's text from being carried over into this button.
						strBuilder.setLength(0);	// clear old string
						PlayerMetadata inviter = invite.inviter;
						strBuilder.append(inviter.name + "  (" + inviter.getRating().elo + ") " + "\n ");
						// The open-invite ID marks an open challenge that anyone can take; any
						// other value means this player was challenged directly.
						if (invite.settings.opponentID == NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID)
							strBuilder.append(" has an Open Challenge");
						else
							strBuilder.append("has challenged YOU !");
                            
						TextButton btn = new TextButton(strBuilder.toString(), skin, DEFAULT_LIST_ITEM_BUTTON_STYLE_NAME);
						buttons[index++] = btn;

						// what should happen when a match button is pressed?
						btn.addListener(new ActorGestureListener() {
							public void tap (InputEvent event, float x, float y, int count, int button) {
								// the button was pressed. . . ask to accept the invite
								inviteButtonClicked(invite);
							}

							// Returning true from the long press marks the gesture as handled.
							public boolean longPress (Actor actor, float x, float y) {
                                showMatchContextMenu(invite, (int)(invite.inviter.serverID));
								return true;
							}
						});
					}
			}
		}
		
		////////////////////////////////////////////////////////////////////////////////
		// make each btn INVITE_WIDGET_WIDTH wide, BUTTON_HEIGHT + 20 high
		Table stack = new Table();
		for(Actor btn : buttons)
		{
			// Each row is 20 units taller than BUTTON_HEIGHT (80 + 20 = 100) so the two-line
			// invite text fits, with a 5 unit gap below it.
			stack.add(btn).width(INVITE_WIDGET_WIDTH).height(BUTTON_HEIGHT + 20).padBottom(5);
			stack.row();
		}
		////////////////////////////////////////////////////////////////////////////////
		
		inviteListPane.setWidget(stack);
		// Scroll bars stay visible, so it is clear when there are more invites than the 500 unit
		// pane can show.
		inviteListPane.setFadeScrollBars(false);
	}

	@Override
	public void fullRefresh()
	{
		final Dialog spinner = TEMPShowPleaseWait("please wait...", "Requesting list from the Failnet");
		proxy.requestInviteList(false, new NetworkProxy.GenericListener<Array<NetworkInvite>>()
		{
			@Override
			public void response(Array<NetworkInvite> inviteList)
			{
				// This is the same lock refreshView holds, so the sort and the button build never
				// see a list that is only partly refilled.
				synchronized (allInvites)
				{
					allInvites.clear();
					for (Iterator<NetworkInvite> it = inviteList.iterator(); it.hasNext(); )
					{
						NetworkInvite invite = it.next();
						// Invites sent by this player are dropped here, so this screen only lists
						// other players' challenges. The same pass also removes them from the
						// array the server handed back.
						if (invite.inviter.serverID == egoServerID) it.remove();	// filter out ego's invites
						else allInvites.add(invite);
					}
				}
				spinner.hide();
				// Only runs once the list has been swapped and the lock released; refreshView
				// takes the lock again itself.
				refreshView();	// list is updated, now-refresh the widget
			}

			@Override
			public void onFailure(int serverErrorCode)
			{
				spinner.hide();
				// The cached invite list is left as it was, so the pane keeps showing whatever it
				// last rendered.
				TEMPShowMessage("Server Failure!", "Something's wrong, we couldn't get an invite list... \n code " + serverErrorCode);
			}
		});
	}

	/************************************************************************
	 * the player has selected an invite from the list/scrollpane, and after
	 * confirming we send the acceptance back to the server
	 * 
	 */
	protected void inviteButtonClicked(final NetworkInvite invite)
	{
		TEMPConfirmDialog( "Accept this invite? ", new Runnable()
		{
			@Override
			public void run()
			{
				networkMgr.acceptInvite(invite);
			}
		});
	}


	
	/****************************************************************************
	 * initialize() is like the constructor. . . it sets up the contents of the UI
	 */
	protected void initialize()
	{
		Label titleLabel = new Label("Find Invites", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleCell.setWidget(titleLabel);
		
		/////////////////////////////////////////////////////////////////////////////////////
		// init the scrollpane. 
		inviteListPane = new ScrollPane(null,skin);
		// Horizontal scrolling is off and vertical scrolling is on, so rows have to fit the pane's
		// width.
		inviteListPane.setScrollingDisabled(true, false);
		contentTable.add(inviteListPane).fillX().height(SCROLL_PANE_HEIGHT);
		contentTable.row().padTop(10);
		//////////////////////////////////////////////////////////////////////////////////////

		TextButton viewFriendsBtn = new TextButton("Challenge a Friend", skin);
		viewFriendsBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) {
				screenMgr.openUserSearchMenu();
			}
		});
		contentTable.add(viewFriendsBtn).width(DEFAULT_MAIN_BUTTON_WIDTH).height(BUTTON_HEIGHT);
		contentTable.row().padTop(5);

		
		TextButton newOpenChallengeBtn = new TextButton("Create Open Challenge", skin);
		newOpenChallengeBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y)
			{
				// create an invite with an open slot to join
                networkMgr.createNetworkInvite(NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID);
			}
		});
		contentTable.add(newOpenChallengeBtn).width(DEFAULT_MAIN_BUTTON_WIDTH).height(BUTTON_HEIGHT);
		contentTable.row().padTop(5).padBottom(20);
		
		
		TextButton viewEgoInvitesBtn = new TextButton("View Your Invites", skin);
		viewEgoInvitesBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y)
			{
				screenMgr.openEgosInvites(true);
			}
		});
		contentTable.add(viewEgoInvitesBtn).width(DEFAULT_MAIN_BUTTON_WIDTH).height(BUTTON_HEIGHT);
		contentTable.row();

		containerTable.getCell(contentTable).height(700); // scale this up bigger than the default

		////////////////////////////////////////////////////////////////////////////////////
		fullRefresh();
	}
	

	// open challenges are sorted after direct challenges
	private static final Comparator<NetworkInvite> sorter = new Comparator<NetworkInvite>()
	{
		@Override
		public int compare(NetworkInvite o1, NetworkInvite o2)
		{
			// Open challenges sort after direct ones; two of a kind compare as equal.
			return Boolean.compare(o1.settings.opponentID == NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID, o2.settings.opponentID == NetworkInvite.MatchInviteSettings.OPEN_INVITE_OPPONENT_ID);
		}
	}; 

}
