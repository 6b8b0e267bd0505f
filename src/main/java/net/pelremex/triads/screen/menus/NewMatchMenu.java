/*
 * New-game screen with Practice, Online Match, How To Play and Hotseat buttons. Practice and
 * Hotseat look up the last autosave for their game type. With none, they start a new game at once;
 * otherwise they show a dialog from buildNewOrLoadDialog. That dialog's result resumes the saved
 * match, starts fresh or cancels, and then passes null to TEMPShowDialog. The Online Match label
 * carries the private-invite count applied by refreshView. fullRefresh only requests a
 * pressing-matters update.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.analytics.AnalyticsTracker;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.protocols.PressingMatters;

public class NewMatchMenu extends BarebonesScene2dScreen {
	
	/**
	 * Base label kept so that the invite count can be appended to it and removed again.
	 */
	private static final String LABEL_BUTTON_NEW_NETWORK_GAME = "Online Match";
	
	private TextButton matchmakerBtn;
	
	public NewMatchMenu(TritilesGame game){
		super(game);
	}

	@Override
	protected void initialize() {
		Label titleLabel = new Label("New Game",  skin,  DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleLabel.setFontScale(2f);
		
		TextButton startAI = new TextButton("Practice",  skin);
		startAI.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event,  float x,  float y) {
				// A null result means there is no autosave of this game type to offer.
				NetworkProxy.WelcomePacket savedInfo = _OLDgame.getOSBuddy().getMatchStorage().
						loadLastAutosave(TritilesGame.GameType.PLAYER_VERSUS_AI);
				if(savedInfo == null)
					_OLDgame.newGame(TritilesGame.GameType.PLAYER_VERSUS_AI);
				else{
					TEMPShowDialog( buildNewOrLoadDialog(savedInfo,  TritilesGame.GameType.PLAYER_VERSUS_AI) );
				}
			}
			
		});
		
		matchmakerBtn = new TextButton(LABEL_BUTTON_NEW_NETWORK_GAME,  skin);
		matchmakerBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,  float x,  float y) {
				// A player who is not logged in is sent to the account screen instead of the
				// invite list.
				if(networkMgr.loggedIn())
					screenMgr.openInviteListScreen();
				else
					screenMgr.decideAccountScreen();
			}
		});
		
		TextButton showTutorialBtn = new TextButton("How To Play",  skin){
			
		};
		showTutorialBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,  float x,  float y ){
				screenMgr.openTutorial();
			}
		});

		TextButton startHotseat = new TextButton("Hotseat",  skin);
		startHotseat.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,  float x,  float y) {
				NetworkProxy.WelcomePacket savedInfo = _OLDgame.getOSBuddy().getMatchStorage().
						loadLastAutosave(TritilesGame.GameType.HOTSEAT);
				if(savedInfo == null)
					_OLDgame.newGame(TritilesGame.GameType.HOTSEAT);
				else
					TEMPShowDialog( buildNewOrLoadDialog(savedInfo,  TritilesGame.GameType.HOTSEAT) );
			}
		});
		
		
		
		showTutorialBtn.setColor( Color.WHITE );
		titleCell.setWidget(titleLabel);
		// This padTop default applies to every cell of contentTable, the two-button row included.
		contentTable.defaults().padTop(40);
		contentTable.add(startAI).width(DEFAULT_MAIN_BUTTON_WIDTH).height(100);
		contentTable.row();
		contentTable.add(matchmakerBtn).width(DEFAULT_MAIN_BUTTON_WIDTH).height(100);
		contentTable.row();
		
		Table twoBtnTable = new Table(skin);
		twoBtnTable.defaults().padLeft(10).padRight(10);
		twoBtnTable.add(showTutorialBtn).width(DEFAULT_HALF_BUTTON_WIDTH).height(100);
		twoBtnTable.add(startHotseat).width(DEFAULT_HALF_BUTTON_WIDTH).height(100);
		twoBtnTable.row();
		
		contentTable.add(twoBtnTable);
		
		contentTable.row();
		containerTable.getCell(contentTable).height(600);
		fullRefresh();
		// refreshView applies whatever pressing matters are currently held, without waiting for
		// the update that fullRefresh requested.
		refreshView();
	}

	@Override
	public void refreshView() {
		PressingMatters matters = networkMgr.getPressingMatters();
		// Null matters or zero invites give the plain label; 4 invites give "Online Match (4)".
		if( matters != null  &&  matters.privateInvites > 0){
			matchmakerBtn.setText(LABEL_BUTTON_NEW_NETWORK_GAME + " (" + matters.privateInvites + ")");
		}else{
			matchmakerBtn.setText(LABEL_BUTTON_NEW_NETWORK_GAME);
		}
	}

	@Override
	public void fullRefresh() {
		networkMgr.requestPressingMattersUpdate();
	}
	
	/**
	 * The parameters are final because the anonymous dialog's result method reads them after this
	 * method returns.
	 */
	private Dialog buildNewOrLoadDialog(final NetworkProxy.WelcomePacket savedInfo,  final TritilesGame.GameType type){
		Dialog ret = new Dialog("Resume saved game?",  skin,  "dialog" )
		{
			public void result(Object obj){
				switch( (AutoloadDialogResult) obj){
				case LOAD:
					// load game using saved move data
					_OLDgame.getOSBuddy().getAnalyticsTracker().onMatchStarted(type,  false);
					// The saved matchInfo rebuilds the match, so the game continues from its
					// stored moves.
					screenMgr.openMatchScreen(_OLDgame.buildMatch(type,  savedInfo.matchInfo), type);
					break;
				case NEW:
					// A quit is reported only when the autosave holds at least one move, so an
					// untouched saved game is not counted as an ended match.
					if( savedInfo.matchInfo.movesInOrder.size > 0 )
						_OLDgame.getOSBuddy().getAnalyticsTracker().onMatchEnded(type,  AnalyticsTracker.EndCause.QUIT);
					_OLDgame.newGame(type);
					break;
				case CANCEL:
					break;
				default:
					throw new RuntimeException("unrecognized dialogResult: " + obj);
				}
				// Runs after every handled choice, Cancel included, passing null to the same
				// method that displayed the dialog.
				TEMPShowDialog(null);
			}
		};
		ret.text(" Looks like you have an unfinished \n"
				+ " game.  Would you like to resume \n"
				+ " your last match or start a new \n"
				+ " one? \n\n");
		// Escape and the Back key are the only ways to produce CANCEL, since the dialog has just
		// two buttons.
		ret.key( Keys.ESCAPE  ,  AutoloadDialogResult.CANCEL ).
			key(Keys.BACK ,  AutoloadDialogResult.CANCEL );
		// Both buttons use these defaults and are 210 by 65.
		ret.getButtonTable().
			defaults().
				width(210).
				height(65);
		ret.button("Resume",  AutoloadDialogResult.LOAD);
		ret.button("New",  AutoloadDialogResult.NEW);
		
		return ret;
	}
	
	/**
	 * Values passed through the dialog's buttons and keys into result.
	 */
	private enum AutoloadDialogResult{
		LOAD,  NEW,  CANCEL;
	}

}
