/*
 * Base for the scene2d menu screens, with the shared layout, back-key handling and one-at-a-time
 * dialogs. show() builds a fresh 480x800 stage holding a full-screen tiled table with three rows:
 * title cell, content table and footer cell. It then points input at the stage and calls the
 * subclass's initialize. Back and Escape go through backButtonPressed to the game's back handling.
 * The message, confirm and please-wait dialogs all share the single activeDialog slot, and showing
 * a new dialog hides the old one. hide() detaches input, closes any dialog and disposes the stage,
 * so the next show() starts over.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;

import net.pelremex.triads.NetworkManager;
import net.pelremex.triads.ScreenManager;
import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.net.NetworkInvite;
import net.pelremex.triads.protocols.SavedMatchMetadata;
import net.pelremex.triads.screen.TriadsScreen;
import net.pelremex.triads.screen.skins.BoardViewFactory;

public abstract class BarebonesScene2dScreen implements TriadsScreen {

	private static final String TAG = BarebonesScene2dScreen.class.getSimpleName();
	private static final String DEFAULT_DIALOG_STYLE_NAME = "dialog-message-label";
	protected static final String CONFIRM_BUTTON_STYLE = "confirm";
	protected static final String CANCEL_BUTTON_STYLE = "cancel";
	private static final String DEFAULT_CONFIRM_TITLE_TEXT = "Confirm";
	protected static final String DEFAULT_LIST_ITEM_BUTTON_STYLE_NAME = "listItemButton";
	protected static final String DEFAULT_TILED_MENU_BG_NAME = "menu_bg_tiled";
	public static final String DEFAULT_PAGE_TITLE_LABEL_NAME = "page-header";
	protected static final float DEFAULT_MAIN_BUTTON_WIDTH = 450;
	protected static final float DEFAULT_HALF_BUTTON_WIDTH = 215f;

	/**
	 * Set only at the end of buildStage. getStage checks it, so any use of the stage before show()
	 * throws IllegalStateException.
	 */
	private volatile boolean _debug_stage_built = false;

	private Stage stage;
	@Deprecated // only use to back KB/mouse processing stuff
	protected final TritilesGame _OLDgame;
	protected final NetworkManager networkMgr;
	protected final ScreenManager screenMgr;
	private final BoardViewFactory boardFactory;

	protected final Skin skin;

	// title table
	protected Table containerTable;
	/**
	 * Empty cells reserved by buildStage. Subclasses fill titleCell with setWidget, for example
	 * with a page title label.
	 */
	protected Cell titleCell;
	protected Cell footerCell;
	/**
	 * Middle row of containerTable, where subclasses add their own widgets during initialize.
	 */
	protected Table contentTable;
	protected final MatchContextMenuHandler matchContextMenu;

	// allows modifying dialog when one is in progress
	private volatile Dialog activeDialog;

	/**
	 * Only takes the managers, board factory and skin from the game. The stage and the layout
	 * cells do not exist until show(), so subclasses must not touch them from their constructors.
	 */
	public BarebonesScene2dScreen(TritilesGame game) {
		_OLDgame = game;
		this.networkMgr = game.getNetworkManager();
		this.screenMgr = game.getScreenManager();
		this.boardFactory = game.getBoardFactory();
		this.skin = game.tempGetUISkin();
		this.matchContextMenu = new MatchContextMenuHandler(skin, game.getMatchContextListener());
		showSpinner = false;
	}

	private void buildStage() {
		stage = new Stage();
		// Fixed virtual size of 480x800 with the aspect ratio kept, so widths like
		// DEFAULT_MAIN_BUTTON_WIDTH (450) fit within the 480 width.
		stage.setViewport(480, 800, true);

		containerTable = new Table(skin);
		containerTable.setFillParent(true);
		containerTable.setBackground(skin.getTiledDrawable(DEFAULT_TILED_MENU_BG_NAME));
		contentTable = new Table(skin);

		stage.addActor(containerTable);
		// The order of add() and row() fixes the rows as title, then content, then footer.
		titleCell = containerTable.add(); // reserve for title row
		containerTable.row();

		containerTable.add(contentTable);
		containerTable.row();
		footerCell = containerTable.add(); // reserve for bottom row

		// Called after the layout table is on the stage, so any actor the factory adds is drawn
		// after it.
		boardFactory.tempModifyMenuScreenStage(stage);

		// Back and Escape both reach backButtonPressed and are reported as handled. Every other
		// key returns false and passes on.
		stage.addListener(new InputListener() {

			@Override
			public boolean keyDown(InputEvent e, int keycode) {

				Gdx.app.log("BarebonesScreen", "Key pressed for barebones");
				boolean handled = false;

				if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
					Gdx.app.log("screen", "back pressed");
					backButtonPressed();
					handled = true;
				}
				return handled;
			}
		});

		_debug_stage_built = true;
	}

	@Deprecated
	private final InputProcessor keyAndMouseProcessor = new InputAdapter() {

		@Override
		public boolean keyDown(int keycode) {
			return false;
		}
	};

	/**
	 * One instance is reused for every back press. It forwards to the game's own back handling.
	 */
	protected final Runnable backButtonPushedRunner = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			_OLDgame.backButtonPressed();
		}
	};

	/**
	 * Posting instead of calling directly runs the game's back handling on the render thread
	 * before the next frame, after the current key event has finished.
	 */
	protected void backButtonPressed() {
		Gdx.app.postRunnable(backButtonPushedRunner);
	}

	/**
	 * Both overloads load the shared context menu for one match or invite and show it on this
	 * screen's stage, so they need the stage to exist.
	 */
	protected void showMatchContextMenu(SavedMatchMetadata meta, int otherPlayerID) {
		matchContextMenu.loadForMatch(meta, otherPlayerID).show(this.getStage());
	}

	protected void showMatchContextMenu(NetworkInvite invite, long otherPlayerID) {
		matchContextMenu.loadForInvite(invite, otherPlayerID).show(this.getStage());
	}

	// not guarded, not thread safe at all (except var assignment should be atomic)
	private volatile boolean showSpinner;

	@Override
	public void showSpinnerOnLoad(boolean showSpinner) {
		this.showSpinner = showSpinner;
	}

	/**
	 * TEMPShowPleaseWait reads this. When it is false, the wait dialog is built but never shown.
	 */
	protected boolean getShowSpinner() {
		return showSpinner;
	}

	/**
	 * One-button message dialog. A null title becomes empty, and any current dialog is hidden
	 * first. The hide() override empties the active slot whenever this dialog closes, so a later
	 * dialog does not hide a stale one.
	 */
	@Override
	public void TEMPShowMessage(String title, String msg) {
		Gdx.app.log(TAG, "TEMPShowMessage called: " + title + " msg: " + msg);
		getStage().setKeyboardFocus(null);
		if (title == null) title = "";
		if (activeDialog != null) {
			Gdx.app.error(TAG, "Trying to show dialog, but activedialog already exists");
			// for now just hide existing dialog
			activeDialog.hide();
		}
		// The leading newline leaves a blank line between the title and the message.
		String messageText = "\n" + msg;

		Label msgLabel = new Label(messageText, skin);
		TextButton okayBtn = new TextButton("okay", skin);

		final Dialog dlg = new Dialog(title, skin, "dialog") {

			@Override
			protected void result(Object object) {
			}

			@Override
			public void hide() {
				super.hide();
				activeDialog = null;
			}
		}.text(msgLabel).button(okayBtn, true);

		dlg.getCell(dlg.getButtonTable());

		// The okay button is 420x75 with 20 padding, close to the full 480 viewport width.
		dlg.getButtonTable().getCell(okayBtn).width(420f).height(75f).pad(20f);

		// TEMPShowDialog makes it the active dialog.
		TEMPShowDialog(dlg);
		dlg.center();
	}

	/**
	 * The Yes button sends Boolean.TRUE and Cancel sends Boolean.FALSE to result(). The runnable
	 * runs only for TRUE, and only after the active slot has been released.
	 */
	@Override
	public void TEMPConfirmDialog(final String text, final Runnable runnable) {

		Dialog dlg = new Dialog(DEFAULT_CONFIRM_TITLE_TEXT, skin, "dialog") {

			@Override
			protected void result(Object object) {
				// Only the two Boolean buttons are added, so any other result object throws.
				if (!(object instanceof Boolean)) throw new RuntimeException();
				// Answered, it is no longer the active dialog, so the runnable may show its own.
				if (activeDialog == this) activeDialog = null;
				if ((Boolean) object == true) {
					runnable.run();
				}
			}
		};

		dlg.text("  " + text + "  ");
		// These defaults apply to the Yes and Cancel cells added just below.
		dlg.getButtonTable().defaults().width(150f).height(65f).padTop(15f); // on all cells in table
		dlg.button("Yes!", Boolean.TRUE, skin.get(CONFIRM_BUTTON_STYLE, TextButton.TextButtonStyle.class));
		dlg.button("Cancel", Boolean.FALSE, skin.get(CANCEL_BUTTON_STYLE, TextButton.TextButtonStyle.class));

		TEMPShowDialog(dlg);
	}

	@Override
	public void TEMPConfirmDialog(Runnable runnable) {
		// The title text "Confirm" is also used as the question text.
		TEMPConfirmDialog(DEFAULT_CONFIRM_TITLE_TEXT, runnable);
	}

	/**
	 * Single-slot display. An active dialog is hidden before the new one takes the slot, and the
	 * on-screen keyboard is hidden only when no dialog was active. Passing null just closes the
	 * current dialog, which hide() relies on.
	 */
	@Override
	public void TEMPShowDialog(Dialog dialog) {

		if (activeDialog != null) {
			Gdx.app.error(TAG, "Trying to show dialog IN NEW TEMPShowDialog, but dialog already exists");
			activeDialog.hide();
		} else {
			Gdx.input.setOnscreenKeyboardVisible(false);
		}

		getStage().setKeyboardFocus(null);
		// Assigned after the old dialog is hidden, because that dialog's hide override sets
		// activeDialog to null and would otherwise clear this one.
		activeDialog = dialog;

		if (dialog != null) {
			dialog.getContentTable().padTop(5f);
			dialog.show(getStage());
		}
	}

	/**
	 * Always returns a new dialog. It is shown, and takes the active slot, only when no dialog is
	 * active and showSpinner is true. Callers may call hide() on it in either case.
	 */
	@Override
	public Dialog TEMPShowPleaseWait(String title, String msg) {
		getStage().setKeyboardFocus(null);
		if (activeDialog != null) {
			Gdx.app.error(TAG, "Trying to show please wait, but dialog already exists");
		}

		if (title == null) {
			title = "Please Wait...";
		}
		final Dialog ret = new Dialog(title, skin, "dialog") {
			@Override
			protected void result(Object object) {
				Gdx.app.log("barebones", "result happened...?");
			}

			@Override
			public void hide() {
				Gdx.app.log(TAG, "hiding dialog");
				// Calls remove() instead of super.hide(), so the dialog disappears at once without
				// a fade-out action.
				this.remove();
				activeDialog = null;
			}
		}.text(msg);
		if (activeDialog == null && showSpinner) {
			activeDialog = ret;
			ret.show(getStage());
		}
		return ret;
	}

	/**
	 * Called by show() once the stage, titleCell, contentTable and input processor are in place.
	 */
	protected abstract void initialize();

	@Override
	public abstract void fullRefresh();

	@Override
	public abstract void refreshView();

	/**
	 * Throws IllegalStateException until show() has built the stage, and again after hide() has
	 * set nothing new up.
	 */
	protected final Stage getStage() {
		if (!_debug_stage_built) throw new IllegalStateException();
		if (stage == null) throw new IllegalStateException();
		return stage;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (!_debug_stage_built) Gdx.app.error("OHNO", "Screen rendering before stage was built!");
		Stage _stage = this.getStage();
		// Actions advance by Gdx.graphics' frame delta, not by the delta parameter.
		_stage.act(Gdx.graphics.getDeltaTime());
		_stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// A new stage is built on every show, because hide() disposes the previous one.
		buildStage();
		// Catching the back key lets Android's Back button reach the stage listener instead of
		// leaving the app.
		Gdx.input.setCatchBackKey(true);

		Gdx.input.setInputProcessor(this.getStage());
		initialize();
	}

	/**
	 * Order matters. Input is detached first so no event reaches the stage during teardown. The
	 * active dialog is closed with TEMPShowDialog(null). Only then is the stage disposed.
	 */
	@Override
	public void hide() { // when another screen is pushed over this one
		Gdx.input.setInputProcessor(null);

		TEMPShowDialog(null);

		// input's are gone, screen is hidden, release the stage
		dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// Reattaches the stage, since input processing is per-screen.
		Gdx.input.setInputProcessor(this.getStage());
	}

	@Override
	public void dispose() {
		Gdx.app.log(TAG, "Disposing");
		// Goes through getStage, so calling dispose before show() throws.
		getStage().dispose();
	}
}
