/*
 * Lists the signed-in player's ongoing network matches in a vertically scrolling pane. show calls
 * fullRefresh, which opens a wait dialog and asks the matchmaker proxy for the match list. The
 * response replaces activeMatches under its lock and calls refreshView, which puts matches waiting
 * on this player first and builds one button per match, or a "No active games" label. Tapping a
 * button loads that match, and a long press opens a context menu for the opponent. New Game and
 * History buttons switch to other screens.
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
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.NetworkProxy;
import net.pelremex.triads.protocols.SavedMatchMetadata;
import net.jcip.annotations.GuardedBy;

public class ActiveNetworkGameSelectScreen extends BarebonesScene2dScreen implements Screen {

  private static final float SCROLL_PANE_HEIGHT = 500;
  private static final float MATCH_WIDGET_WIDTH = 470;


  private ScrollPane pane;
  private TextButton.TextButtonStyle _matchInfoStyle;

  /**
   * Ordered Array with an initial capacity of 10, filled in the network response and read in
   * refreshView, each time under its own monitor.
   */
  @GuardedBy("activeMatches")
  private final Array<SavedMatchMetadata> activeMatches = new Array<SavedMatchMetadata>(true, 10);
  @GuardedBy("activeMatches")
  private final Comparator<SavedMatchMetadata> _matchListComparator = new Comparator<SavedMatchMetadata>() {
    @Override
    public int compare(SavedMatchMetadata o1, SavedMatchMetadata o2) {
      boolean isO1waitingOnEgo = (o1.whoseTurn == 1 && o1.player1.serverID == egoServerID) ||
                                                                            (o1.whoseTurn == 2 && o1.player2.serverID == egoServerID);
      boolean isO2waitingOnEgo = (o2.whoseTurn == 1 && o2.player1.serverID == egoServerID) ||
              (o2.whoseTurn == 2 && o2.player2.serverID == egoServerID);
      return (isO1waitingOnEgo != isO2waitingOnEgo) ?
        (isO1waitingOnEgo ? -1 : 1) : 0;
    }
  };


  private final NetworkProxy.MatchmakerProxy proxy;
  private final long egoServerID;


  public ActiveNetworkGameSelectScreen(TritilesGame game, NetworkProxy.MatchmakerProxy matchmakerProxy) {
    super(game);
    proxy = matchmakerProxy;
    // The player's server ID is read once, at construction, and used by both the comparator and
    // buildMatchIcon.
    egoServerID = proxy.getEgoServerID();
  }

  @Override
  public void refreshView() {
    // Stays null when there are no matches, which selects the label branch below.
    Actor[] buttons = null;
    if (activeMatches.size != 0) {
      synchronized (activeMatches) {
        activeMatches.sort(_matchListComparator);
        buttons = new TextButton[activeMatches.size];
        int index = 0;
        for (final SavedMatchMetadata meta : activeMatches) {
          buttons[index++] = buildMatchIcon(meta);
        }
      }
    }
    Table stack = new Table();
    if (buttons != null) {
      for (final Actor btn : buttons) {
        stack.row();
        stack.add(btn).height(130).width(MATCH_WIDGET_WIDTH).pad(5);
      }
    } else {
      Label lbl = new Label(" No active games", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
      lbl.setAlignment(Align.center, Align.center);
      stack.add(lbl).height(150).width(MATCH_WIDGET_WIDTH).padBottom(5);
      stack.row();
    }
    // Detaches the old list before setting the newly built table.
    pane.setWidget(null);
    pane.setWidget(stack);
  }

  @Override public void show() {
    super.show();
    fullRefresh();
  }

  protected void matchButtonClicked(long serverMatchID) {
    networkMgr.loadNetworkMatch(serverMatchID);
  }

  /**
   * Works out whether this player is player 1 or 2, and throws if they are neither. It then builds
   * the button text from the turn and time left, and wires tap and long-press gestures.
   */
  private TextButton buildMatchIcon(final SavedMatchMetadata meta) {
    // ego is 1 or 2
    final int egoMatchID = (meta.player1.serverID == egoServerID) ? 1 : 2;
    if (egoMatchID != 1 && meta.player2.serverID != egoServerID) {
      throw new IllegalStateException("ego is neither p1 or p2");
    }

    final boolean isItEgosTurn = (meta.whoseTurn == egoMatchID);

    // Current time in whole seconds, the unit this code passes to getSecondsLeftToMove.
    long now = System.currentTimeMillis() / 1000;
    int secondsLeft = meta.getSecondsLeftToMove(now);
    String timeLeftString = "";
    if (secondsLeft > 0) {
      // Splits seconds into days, hours and minutes. For 93784 s: mins 1563, hours 26, mins 1563 -
      // 1560 = 3, days 1, hours 2, giving "1 days, 2 hours to move". Under a day, 3725 s gives
      // hours 1 and mins 2.
      int mins = secondsLeft/60;
      if (mins < 0) {
        mins = 0;
      }
      int hours = mins/60;
      if (hours < 0) {
        hours = 0;
      }
      mins -= (hours*60);
      int days = hours/24;
      hours -= (days*24);

      if (days > 0) {
        timeLeftString = "" + days + " days, " + hours + " hours to move";
      } else {
        timeLeftString = "" + hours + "hours, " + mins + " minutes left";
      }
    } else {
      // Zero or negative time left; the claim hint is added only when the opponent is the one who
      // must move.
      timeLeftString = "Times Up! ";
      if (!isItEgosTurn) {
        timeLeftString += " Hold to claim victory";
      }
    }

    String whoseTurnString = isItEgosTurn ? "YOUR TURN!" : "Opponent's turn";
    String btnText = meta.player1.name + "  vs. " + meta.player2.name + " \n "
        + whoseTurnString+ "\n"
        +  timeLeftString;

    TextButton btn = new TextButton(btnText,_matchInfoStyle);
    // The opponent is whichever player is not this player.
    final long opponentServerID = ((egoMatchID == 1) ? meta.player2.serverID : meta.player1.serverID);

    // In libGDX gesture handling, a longPress that returns true marks the press as handled, so
    // releasing it does not also fire tap.
    btn.addListener(new ActorGestureListener() {
      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
        matchButtonClicked(meta.serverMatchID);
      }

      @Override
      public boolean longPress(Actor actor, float x, float y) {
        showMatchContextMenu(meta, (int)opponentServerID);
        return true;
      }
    });
    return btn;
  }


  @Override
  protected void initialize() {
    Label titleLabel = new Label("Active Matches", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
    titleLabel.setFontScale(1.5f);
    titleCell.setWidget(titleLabel);

    pane = new ScrollPane(null, skin);
    // Horizontal scrolling is off and vertical scrolling is on, so long lists scroll only up and
    // down.
    pane.setScrollingDisabled(true, false);



    contentTable.add(pane).width(MATCH_WIDGET_WIDTH).height(SCROLL_PANE_HEIGHT);

    containerTable.getCell(contentTable).height(700);

    // buildMatchIcon uses this style, so initialize must run before the first refreshView.
    _matchInfoStyle = skin.get(DEFAULT_LIST_ITEM_BUTTON_STYLE_NAME, TextButton.TextButtonStyle.class);

    final TextButton newGameBtn = new TextButton("New Game", skin);
    final TextButton historyBtn = new TextButton("History", skin);
    Table dumbTable = new Table(skin);
    // Each button is 470 / 2 - 20 = 215 wide, with 20 padding on every side.
    dumbTable.add(newGameBtn).width((MATCH_WIDGET_WIDTH/2) - 20).pad(20);
    dumbTable.add(historyBtn).width((MATCH_WIDGET_WIDTH/2) - 20).pad(20);
    contentTable.row();
    contentTable.add(dumbTable).width(MATCH_WIDGET_WIDTH);

    newGameBtn.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        screenMgr.openInviteListScreen();
      }
    });

    historyBtn.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        screenMgr.openMatchHistoryScreen();
      }
    });
  }

  @Override
  public void fullRefresh() {
    // The wait dialog is hidden in both the failure and the success callback.
    final Dialog waitDlg = TEMPShowPleaseWait("", "Loading data from the Failnet");
    proxy.requestOngoingGameList(new NetworkProxy.GenericListener<Array<SavedMatchMetadata>>() {
      @Override
      public void onFailure(int serverErrorCode) {
        // On failure, the list and the view are left as they were.
        Gdx.app.error("ActiveNetworkGameSelectScreen", "Network failure while getting game list...");
        waitDlg.hide();
      }

      @Override
      public void response(Array<SavedMatchMetadata> response) {
        waitDlg.hide();
        synchronized (activeMatches) {
          activeMatches.clear();
          activeMatches.addAll(response);
        }
        refreshView();
      }
    });

  }

}
