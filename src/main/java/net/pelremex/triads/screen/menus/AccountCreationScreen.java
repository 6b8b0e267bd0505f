/*
 * Builds an account sign-up form with email, display name, password and confirmation fields, a
 * color picker, a save-password checkbox, and buttons to submit or go to the login screen.
 * Submitting checks for empty fields and matching passwords, tints failing fields red, and
 * otherwise opens a modal agreement dialog. Only choosing the agree button passes the details to
 * the network manager's createUser. Focus changes on the confirm field set a flag that render
 * consumes on the next frame to drop keyboard focus and hide the onscreen keyboard. The nested
 * ColorChooser cycles through a fixed list of player colors, starting at a random one, and
 * previews the choice on a glowing demo tile.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Random;

import net.pelremex.triads.NetworkManager;
import net.pelremex.triads.PlayedTile;
import net.pelremex.triads.TempGameConstants;
import net.pelremex.triads.Tile;
import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.screen.skins.circuit.CircuitBoardView;
import net.pelremex.triads.screen.skins.circuit.CircuitPlayedTriangleTileActor;

public class AccountCreationScreen extends BarebonesScene2dScreen {
  private static final String CONFIRM_TOS_STUFF =
    " By creating an account you agree \n"+
    " to the Privacy Policy and Terms of \n"+
    " Service, available where you \n"+
    " downloaded this app and at \n"+
    " www.gamestudio.example.  \n"+
    "\n Sound good? \n\n";

  private static final float FULL_BUTTON_HEIGHT = 70.0f;
  private static final float FULL_INPUT_WIDTH = 450.0f;
  /**
   * Tint applied to any field that fails validation; fields that pass are set back to
   * tempDefaultTextFieldColor.
   */
  private static Color ERROR_HIGHLIGHT_COLOR = Color.RED;

  private ColorChooser colorChooser;
  private TextButton submitBtn;
  private TextField emailField;
  private TextField passwordField;
  private TextField confirmPasswordField;
  private TextField displayField;
  private CheckBox savePWBox;

  /**
   * Copy of the email field's starting tint, taken once in initialize and used to restore any
   * field after an error highlight. It is a new Color because libGDX writes setColor into the
   * actor's own Color object, so a shared reference would turn red along with the field.
   */
  private Color tempDefaultTextFieldColor;

  private final NetworkManager networkMgr;

  /**
   * Set by the confirm field's focus listener and consumed once in render, so the focus reset
   * happens outside the focus event itself.
   */
  private boolean _clearKeyboardFocus;

  public AccountCreationScreen(TritilesGame game) {
    super(game);
    _clearKeyboardFocus = false;
    networkMgr = game.getNetworkManager();
    showSpinnerOnLoad(true);
  }

  @Override
  public void render(float delta) {
    super.render(delta);
    // The flag is reset before acting, so each request clears focus and hides the keyboard exactly
    // once, after the stage has rendered.
    if(_clearKeyboardFocus) {
      _clearKeyboardFocus = false;
      getStage().setKeyboardFocus(null);
      Gdx.input.setOnscreenKeyboardVisible(false);
    }
  }

  @Override protected void initialize() {
    // The base class must have built containerTable before initialize runs, because the last step
    // sizes the cell holding contentTable.
    if(containerTable == null) throw new NullPointerException();
    Label titleLabel = new Label("Create Account", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
    titleLabel.setFontScale(1.3f);
    titleCell.setWidget(titleLabel);

    emailField = new TextField("", skin);
    emailField.setMessageText("email");
    passwordField = new TextField("", skin);
    passwordField.setMessageText("password");
    passwordField.setPasswordMode(true);
    passwordField.setPasswordCharacter('*');
    confirmPasswordField = new TextField("", skin);
    confirmPasswordField.setMessageText("confirm password");
    confirmPasswordField.setPasswordMode(true);
    confirmPasswordField.setPasswordCharacter('*');
    displayField = new TextField("", skin);
    displayField.setMessageText("display name");

    Label savePwLabel = new Label("Save Password?", skin);
    savePWBox = new CheckBox("", skin);
    savePWBox.setChecked(true);
    Table savePWTable = new Table(skin);
    savePWTable.add(savePwLabel).width(300);
    savePWTable.add(savePWBox);
    savePWTable.row();

    colorChooser = new ColorChooser(skin);

    contentTable.add(emailField).pad(10).padTop(50).width(FULL_INPUT_WIDTH);
    contentTable.row().fillX();
    // Taken before any field has been recolored, so it holds the skin's default tint.
    tempDefaultTextFieldColor = new Color(emailField.getColor());
    contentTable.add(displayField).pad(10).width(FULL_INPUT_WIDTH);
    contentTable.row();
    contentTable.add(passwordField).pad(10).width(FULL_INPUT_WIDTH);
    contentTable.row();
    contentTable.add(confirmPasswordField).pad(10).width(FULL_INPUT_WIDTH);
    contentTable.row();
    contentTable.add(colorChooser).padBottom(50).padTop(20).width(FULL_INPUT_WIDTH);
    contentTable.row();
    contentTable.add(savePWTable);
    contentTable.row();
    submitBtn = new TextButton("Create Account", skin);
    contentTable.add(submitBtn).pad(10).width(FULL_INPUT_WIDTH).height(FULL_BUTTON_HEIGHT);
    contentTable.row();


    submitBtn.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        submitPressed();
      }
    });

    // Runs only when the confirm field loses focus. A match restores the default tint and a
    // mismatch tints it red; in both cases focus is cleared on the next render.
    confirmPasswordField.addListener(new FocusListener() {
      @Override
      public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
        if (actor == confirmPasswordField && !focused) {
          if (confirmPasswordField.getText().equals(passwordField.getText())) {
            confirmPasswordField.setColor(tempDefaultTextFieldColor);
          } else {
            confirmPasswordField.setColor(ERROR_HIGHLIGHT_COLOR);
          }
          _clearKeyboardFocus = true;
        }
      }
    });

    TextButton gotoLoginBtn = new TextButton("Have an account?", skin);
    gotoLoginBtn.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        screenMgr.openLoginScreen(null, null);
      }
    });
    contentTable.add(gotoLoginBtn).pad(10).width(FULL_INPUT_WIDTH).height(FULL_BUTTON_HEIGHT);
    contentTable.row();

    // Fixes the form's area at 700 units high, whatever the number of rows.
    containerTable.getCell(contentTable).height(700);
}
  /**
   * Checks in two stages. If any of email, password or display name is empty, all three are
   * recolored and nothing else happens; for example, email "a@b", empty password and display "x"
   * turn only the password red. Only when all three are filled is the confirmation compared, so an
   * empty confirm field with a typed password reports a mismatch.
   */
  private void submitPressed() {
    final String email = emailField.getText();
    final String pw = passwordField.getText();
    final String display = displayField.getText();

    if (email.length() == 0 || pw.length() == 0 || display.length() == 0) {
      emailField.setColor((email.length() > 0) ? tempDefaultTextFieldColor : ERROR_HIGHLIGHT_COLOR);
      passwordField.setColor((pw.length() > 0) ? tempDefaultTextFieldColor : ERROR_HIGHLIGHT_COLOR);
      displayField.setColor((display.length() > 0) ? tempDefaultTextFieldColor : ERROR_HIGHLIGHT_COLOR);
      TEMPShowMessage("Missing Information", " Looks like you forgot something. \n" +
        " Please check the highlighted \n" + " boxes and try again.");
      return;
    }

    if (!confirmPasswordField.getText().equals(passwordField.getText())) {
      confirmPasswordField.setColor(ERROR_HIGHLIGHT_COLOR);
      TEMPShowMessage("Password Mismatch", " Your passwords don't match up.  \n" +
        " please try retyping them.");
    } else {
      confirmPasswordField.setColor(tempDefaultTextFieldColor);
      // The password is passed as a char array, and the display name is read again from its field.
      createAgreementPopup(
        email, pw.toCharArray(), displayField.getText(), colorChooser.getCurrentColor(), savePWBox.isChecked());
    }
  }

  /**
   * The Dialog calls result with the object attached to the pressed button: TRUE sends the
   * captured details to createUser, FALSE shows a message and creates nothing. Any other object
   * throws.
   */
  private void createAgreementPopup(final String email, final char[] pw,
                                    final String displayName, final Color c, final boolean savePW) {
    final Dialog popup = new Dialog("", skin, "dialog") {
      @Override
      protected void result (Object object) {
        if (!(object instanceof Boolean)) throw new IllegalArgumentException("bad result: "+object);
        Boolean b  = (Boolean) object;
        if (b) {
          networkMgr.createUser(email, pw, displayName, c, savePW);
        } else {
          TEMPShowMessage("Unable to Continue", " Please come back once you've \n" +
            " read and agreed to all that stuff.");
        }
      }
    };
    popup.text(CONFIRM_TOS_STUFF);
    popup.button("I Agree", Boolean.TRUE, skin.get(CONFIRM_BUTTON_STYLE, TextButton.TextButtonStyle.class));
    popup.button("Nope!", Boolean.FALSE, skin.get(CANCEL_BUTTON_STYLE, TextButton.TextButtonStyle.class));
    // Modal, so the form underneath takes no input until a button closes the dialog.
    popup.setModal(true);
    TEMPShowDialog(popup);
  }

  @Override
  public void refreshView() {
    //do nothing
  }

  @Override
  public void fullRefresh() {
    //do nothing
  }

  /**
   * A row with Prev and Next buttons around a demo tile, under a prompt label. The current index
   * always stays in the range 0 to totalColors - 1 and wraps at both ends.
   */
  static class ColorChooser extends Table {

    private final Color[] colorList;
    private final int totalColors;
    private int current;
    private DemoTileActor demoTile;

    ColorChooser(Skin skin) {
      super(skin);
      colorList = TempGameConstants.tempGetAllPlayerChoosableColors();
      // Registers the list's first color in the shared skin under this name before the demo tile
      // is built from the same skin. An empty color list fails here, at index 0.
      skin.add("player1TileColor", colorList[0], Color.class);
      totalColors = colorList.length;
      // The starting color is random, anywhere in 0 to totalColors - 1.
      current = new Random().nextInt(totalColors);
      demoTile = new DemoTileActor(skin);
      demoTile.setSize(105,91.75f);

      TextButton prevBtn = new TextButton("Prev", skin);
      prevBtn.addListener(new PrevColorListener(this));
      TextButton nextBtn = new TextButton("Next", skin);
      nextBtn.addListener(new NextColorListener(this));

      Label colorPromptlbl = new Label("Choose your color", skin);
      add(colorPromptlbl).colspan(3);
      row();

      add(prevBtn).height(70).width(145);
      add(demoTile).height(95).pad(25);
      add(nextBtn).height(70).width(145);
      row();
      // Applies the starting color to the demo tile; without this, the tile shows its default tint
      // until the first button press.
      refresh();
    }

    private Color getCurrentColor() {
      return colorList[current];
    }

    /**
     * Decrements and wraps; with 4 colors, index 0 becomes -1 and then 3.
     */
    final void previousColor() {
      if (--current < 0) {
        current = totalColors - 1;
      }
      refresh();
    }

    /**
     * Increments and wraps; with 4 colors, index 3 becomes 4 and then 0.
     */
    final void nextColor() {
      if (++current >= totalColors) {
        current = 0;
      }
      refresh();
    }

    private void refresh() {
      demoTile.setColor(getCurrentColor());
    }

    /**
     * Preview tile built as a played tile with three BLANK sides, placed at (1, 1) facing UPRIGHT,
     * so only its tint and glow change.
     */
    private static class DemoTileActor extends CircuitPlayedTriangleTileActor {

      public DemoTileActor(Skin skin) {
        super(skin, buildDemoTile(), buildGlowmaster());
      }

      private static PlayedTile buildDemoTile() {
        final Tile.SideColor[] sides = {Tile.SideColor.BLANK,Tile.SideColor.BLANK,Tile.SideColor.BLANK};
        return new PlayedTile(sides, (short)1, (short)1, Tile.ORIENTATION.UPRIGHT);
      }

      /**
       * The demo Tile should always have an ambient glow that is a function of the current time
       */
      private static CircuitBoardView.Glowmaster buildGlowmaster() {
        // Glow ignores player and played state. It is a triangle wave over the seconds in a 5 s
        // cycle, e.g. 0→0, 2.5→1, 4→0.4.
        return new CircuitBoardView.Glowmaster() {

          // Holds no per-frame state; the glow is worked out from the clock each time it is asked
          // for.
          @Override
          public void update(float delta){}

          @Override
          public float getAmbientGlowStrength(short playerID, boolean isPlayed) {
            float mod = (TimeUtils.millis() % 5000) / 1000f;
            if (mod > 2.5f) {
              mod = 5f - mod;
            }
            return mod / 2.5f;
          }
        };
      }
    }
  }
}
