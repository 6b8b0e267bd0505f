/*
 * Builds one modal dialog whose button table is refilled for either a pending invite or a saved
 * match, then turns button clicks into listener callbacks. Callers must run loadForInvite or
 * loadForMatch before showing the dialog, because those methods set the match ID, other-player ID
 * and invite that the click listener later reports. A single click listener on the dialog maps the
 * clicked actor to one of the button instances created in the constructor. It removes the dialog
 * from the stage and passes the matching option and IDs to the listener.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.pelremex.triads.Match;
import net.pelremex.triads.net.NetworkInvite;
import net.pelremex.triads.protocols.SavedMatchMetadata;

/**
 * Encapsulates the creation / viewing of a match context menu.  After constructed, can
 * be used by anything that needs an ability to add a dialog to a stage.
 *
 * Listener gets callbacks for all semantic user actions.
 */
public class MatchContextMenuHandler {
	
	private static final float BUTTON_HEIGHT = 75;
	private static final float BUTTON_WIDTH = 400;
	
	/**
	 * Long.MIN_VALUE means there is no match: loadForInvite resets to it, so callbacks from an
	 * invite menu carry this value as the match ID.
	 */
	private long matchID = Long.MIN_VALUE;
	private long otherPlayerServerID;
	/**
	 * Set only by loadForInvite and cleared by loadForMatch; the withdraw option reports this
	 * invite's serverID in place of a match ID.
	 */
	private NetworkInvite invite;
	
	public enum MatchContextMenuOption{
		VIEW_PROFILE,  ADD_FRIEND,  INVITE_TO_MATCH,  VIEW_MATCH,
		CLAIM_TIMEOUT_VICTORY,  WITHDRAW_INVITE,  RESIGN_MATCH,
		REMOVE_FRIEND;
	}
	
	/**
	 * The IDs passed here are the ones captured by the most recent load call, not values read at
	 * click time from elsewhere.
	 */
	public interface MatchContextMenuListener{
		void onMatchContextSelection(MatchContextMenuOption selection,  
				long matchID,  long otherPlayerID);
	}

	private final MatchContextMenuListener listener;
	
	private final Dialog contextWindow;
	private final Table tbl;
	private final TextButton profileBtn;
	private final TextButton befriendBtn;
	private final TextButton inviteToMatchBtn;
	private final TextButton viewMatchBtn;
	private final TextButton claimTimeoutBtn;
	private final TextButton resignBtn;
	private final TextButton withdrawInviteBtn;
	private final TextButton closeModalBtn;
	
	
	/**
	 * Each button is created once and reused on every load, which is what lets the click listener
	 * identify a selection by reference equality.
	 */
	public MatchContextMenuHandler(Skin skinPtr,  MatchContextMenuListener _listener){
		if(skinPtr == null || _listener == null)
			throw new NullPointerException();
		listener = _listener;
		
		contextWindow = new Dialog("Match Options",  skinPtr,  "dialog");
		contextWindow.setModal(true);
		contextWindow.setSize(BUTTON_WIDTH,  500);
		
		tbl = new Table(skinPtr);
		tbl.setHeight(600);
		// Every cell later added to tbl inherits these defaults, so each loaded button is 400 by
		// 75 with 10 units of padding on every side.
		tbl.defaults().width(BUTTON_WIDTH).pad(10).height(BUTTON_HEIGHT);
		profileBtn = new TextButton("View Profile",  skinPtr);
		befriendBtn = new TextButton("Add Friend",  skinPtr);
		inviteToMatchBtn = new TextButton("Invite To Match",  skinPtr);
		viewMatchBtn = new TextButton("View Match",  skinPtr);
		claimTimeoutBtn = new TextButton("Claim Victory!",  skinPtr);
		resignBtn = new TextButton("Resign From Match",  skinPtr);
		withdrawInviteBtn = new TextButton("Withdraw Invite",  skinPtr);
		closeModalBtn = new TextButton("err... Nevermind",  skinPtr);
		
		contextWindow.add(tbl);
		contextWindow.pack();
		contextWindow.setPosition(125,  400);
		
		
		// One listener on the dialog receives clicks that bubble up from any button. Clicks on the
		// dialog background reach neither TextButton check and are ignored.
		contextWindow.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent e, float x, float y){
				Actor target = e.getTarget();
				// A click on a button's text targets its inner Label, so stepping up to the parent
				// lets the identity checks below match the button.
				if( target instanceof Label){
					Label lbl = (Label) target;
					target = lbl.getParent();
				}
				if( target instanceof TextButton ){
					// The dialog leaves the stage before the listener runs, so a callback may open
					// another screen or show the dialog again.
					contextWindow.remove();
					if( target == profileBtn ){
						listener.onMatchContextSelection(
								MatchContextMenuOption.VIEW_PROFILE,  
								matchID,  
								otherPlayerServerID);
					}else
					if( target == befriendBtn ){
						listener.onMatchContextSelection(
								MatchContextMenuOption.ADD_FRIEND,  
								matchID,  
								otherPlayerServerID);
					}else
					if( target == inviteToMatchBtn ){
						listener.onMatchContextSelection(
								MatchContextMenuOption.INVITE_TO_MATCH,  
								matchID,  
								otherPlayerServerID);
					}else
					if( target == viewMatchBtn ){
						listener.onMatchContextSelection(
								MatchContextMenuOption.VIEW_MATCH,  
								matchID, 
								otherPlayerServerID);
					}else
					if( target == claimTimeoutBtn ){
						listener.onMatchContextSelection(
								MatchContextMenuOption.CLAIM_TIMEOUT_VICTORY,  
								matchID, 
								otherPlayerServerID);
					}else
					if( target == withdrawInviteBtn ){
						listener.onMatchContextSelection(
								MatchContextMenuOption.WITHDRAW_INVITE,  
								invite.serverID,  
								otherPlayerServerID);
					}else
					if( target == resignBtn ){
						listener.onMatchContextSelection(
								MatchContextMenuOption.RESIGN_MATCH,  
								matchID, 
								otherPlayerServerID);
					}else
					if( target == closeModalBtn ){
						contextWindow.remove();
					}else{
						// Reached only for a TextButton inside the dialog that is none of this
						// handler's own buttons.
						Gdx.app.error("MatchContextMenuHandler",  "didn't recongize target actor");
					}
				}
			}
		});
		
	}
	
	public Dialog getWindow(){
		return contextWindow;
	}
	
	/**
	 * The invite is dereferenced below, so it must be non-null. Example: inviter 7 and
	 * otherPlayerID 9 give View Profile, Withdraw Invite and the close button. With otherPlayerID
	 * Long.MIN_VALUE, View Profile is left out.
	 */
	public Dialog loadForInvite(NetworkInvite invite,  long otherPlayerID){
		matchID = Long.MIN_VALUE;
		this.invite = invite;
		this.otherPlayerServerID = otherPlayerID;
		// Clearing first keeps the buttons from an earlier load from piling up as extra rows.
		tbl.clearChildren();
		tbl.clearActions();
		if( otherPlayerID != Long.MIN_VALUE ){
			tbl.add(profileBtn);
			tbl.row();
		}
		if( invite.inviter.serverID != otherPlayerID ){
			tbl.add(withdrawInviteBtn);
			tbl.row();
		}
		tbl.add(closeModalBtn);
		tbl.row();
		
		return contextWindow;
	}
	
	/**
	 * The int playerServerID widens to long for the stored ID. Example: an active match where the
	 * listed player is on turn with -5 seconds left gives Claim Victory, View Profile, Resign and
	 * close. A non-active match gives View Profile, the invite button and close.
	 */
	public Dialog loadForMatch(SavedMatchMetadata meta,  int playerServerID){
		invite = null;
		this.matchID = meta.serverMatchID;
		this.otherPlayerServerID = playerServerID;
		if( meta.state == Match.MatchState.FINISHED ){
			inviteToMatchBtn.setText("Rematch Invite");
		}else{
			inviteToMatchBtn.setText("Invite To Match");
		}
		tbl.clearChildren();
		tbl.clearActions();
		if( meta.state == Match.MatchState.ACTIVE  && 
				meta.getSecondsLeftToMove(System.currentTimeMillis()/1000) < 0  && 
				meta.getPlayerByMatchOrder(meta.whoseTurn).serverID == playerServerID ){
			tbl.add(claimTimeoutBtn);
			tbl.row();
		}
		tbl.add(profileBtn);
		tbl.row();
		// Active matches offer resignation; every other state offers the invite button in its
		// place.
		if( meta.state == Match.MatchState.ACTIVE ){
			tbl.add(resignBtn);
			tbl.row();
		}else{
			inviteToMatchBtn.setText("Invite for Rematch");
			tbl.add(inviteToMatchBtn);
			tbl.row();
		}
		tbl.add(closeModalBtn);
		tbl.row();
		
		return contextWindow;
	}
	
	/**
	 * Only the IDs and the invite-button text change here. The table is not rebuilt, so the dialog
	 * shows whatever buttons the previous load left.
	 */
	@Deprecated
	public Dialog loadForMatch(int matchID,  int playerServerID,  boolean isMatchOver){
		invite = null;
		this.matchID = matchID;
		this.otherPlayerServerID = playerServerID;
		if( isMatchOver ){
			inviteToMatchBtn.setText("Rematch Invite");
		}else{
			inviteToMatchBtn.setText("Invite To Match");
		}
		return contextWindow;
	}
	
	
}
