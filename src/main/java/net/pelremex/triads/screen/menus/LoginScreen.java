/*
 * Builds the login form: email and password fields filled from the strings given to the
 * constructor, a password-reset button, a button to the account creation screen, a save-password
 * checkbox and a Login button. Pressing Login runs submitPressed, which checks that both fields
 * hold text and then hands the credentials to the network manager. When the password field loses
 * keyboard focus, its focus listener only sets a flag. The next render call reads that flag,
 * clears the stage's keyboard focus and hides the on-screen keyboard. refreshView and fullRefresh
 * do no work here.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;

import net.pelremex.triads.NetworkManager;
import net.pelremex.triads.TritilesGame;

public class LoginScreen extends BarebonesScene2dScreen
{
	private static final float FULL_INPUT_WIDTH = 450;
	
	/**
	 * Taken from the game in the constructor; submitPressed uses it to start the login.
	 */
	private final NetworkManager networkMgr;

	private TextField emailField;
	private TextField passwordField;
	
	private CheckBox savePWBox;
	private TextButton resetPwBtn;
	private TextButton submitBtn;
	
	/**
	 * Prefilled into the fields by initialize, where null gives an empty field. Whether each one
	 * is null also sets the checkbox's starting state.
	 */
	private String tempEmailLogin;
	private String tempPasswordLogin;

	/**
	 * Holds the email field's normal tint, so submitPressed can take the red highlight off a field
	 * once it has been filled.
	 */
	private Color tempDefaultTextFieldColor;
	private static Color ERROR_HIGHLIGHT_COLOR = Color.RED;
	/**
	 * Set by the password field's focus listener and cleared by render, so each loss of focus
	 * hides the keyboard once.
	 */
	private boolean _clearKeyboardFocus = false;
	
	public LoginScreen(final TritilesGame game, String tempEmailLogin, String tempPasswordLogin)
	{
		super(game);
		networkMgr = game.getNetworkManager();
		
		this.tempEmailLogin = tempEmailLogin;
		this.tempPasswordLogin = tempPasswordLogin;
	}

	
	
	
	@Override
	public void render(float delta)
	{
		// The flag is reset before acting on it, so the focus clearing and keyboard hiding happen
		// on one frame only.
		if (_clearKeyboardFocus)
		{
			_clearKeyboardFocus = false;
			getStage().setKeyboardFocus(null);
			Gdx.input.setOnscreenKeyboardVisible(false);
		}
		
		super.render(delta);
	}


	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void initialize()
	{
		Label titleLabel = new Label("Login", skin, DEFAULT_PAGE_TITLE_LABEL_NAME);
		titleLabel.setFontScale(2.0f);
		titleCell.setWidget(titleLabel);
		
		contentTable.row();

		// email
		emailField = new TextField(tempEmailLogin == null ? "" : tempEmailLogin, skin );
		emailField.setMessageText("email");		//HTML5 placeholder
		contentTable.add(emailField).pad(10).width(FULL_INPUT_WIDTH);
		contentTable.row().fillX();

		// take a note for now. . . 
		tempDefaultTextFieldColor = new Color(emailField.getColor());
		
		// pw
		passwordField = new TextField(tempPasswordLogin == null ? "" : tempPasswordLogin, skin);
		passwordField.setMessageText("password");
		passwordField.setPasswordMode(true);
		passwordField.setPasswordCharacter('*');
		contentTable.add(passwordField).pad(10).width(FULL_INPUT_WIDTH);
		contentTable.row();
		
		contentTable.row();
		resetPwBtn = new TextButton("Forget your password?", skin);
		resetPwBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) {
				_OLDgame.resetPassword();
			}
		});
		
		contentTable.add(resetPwBtn).pad(10).width(FULL_INPUT_WIDTH).height(75);
		contentTable.row();
		
		
		TextButton gotoLoginBtn = new TextButton("Don't have an account?", skin);
		contentTable.add(gotoLoginBtn).pad(10).width(FULL_INPUT_WIDTH).height(75);
		contentTable.row();

		
		// save password
		Label savePwLabel = new Label("Save Password?", skin);
		savePWBox = new CheckBox("", skin);
		// The box is checked if a password was passed in, or if no email was passed in. Email "a"
		// with a null password gives unchecked; both null gives checked; both set gives checked.
		savePWBox.setChecked(tempPasswordLogin != null || tempEmailLogin == null);
		
		Table savePWTable = new Table(skin);
		savePWTable.add(savePwLabel).width(300);
		savePWTable.add(savePWBox);
		savePWTable.row();
		contentTable.add(savePWTable).padTop(75);
		contentTable.row();
		
		
		submitBtn = new TextButton("Login", skin);
		contentTable.add(submitBtn).pad(10).padTop(40).width(FULL_INPUT_WIDTH).height(85);
		contentTable.row();
		
		submitBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) {
				submitPressed();
			}
		});
		
		gotoLoginBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) {
				screenMgr.openAccountCreationScreen();
			}
		});
		
		// hide the keyboard once the password field loses focus
		passwordField.addListener(new FocusListener()
		{
			@Override
			public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused)
			{
				// Only the password field losing focus sets the flag; gaining focus is ignored.
				if (actor == passwordField && !focused)
				{
					_clearKeyboardFocus = true;
				}
			}
		});
		
		
		// scale this up bigger than the default
		containerTable.getCell(contentTable).height(700);
	}
	

	/**
	 * the player has pressed the submit button on the screen
	 * check the input and login
	 */
	private void submitPressed() 
	{
		// verify input, at least nothing is empty. . . 
		String email = emailField.getText();
		String pw = passwordField.getText();
		// Only emptiness is checked, so a field holding just a space counts as filled.
		if (email.length() == 0 || pw.length() == 0)
		{
			// Each field is coloured on its own. With the email filled and the password empty, the
			// email goes back to its default tint and the password turns red. This also clears a
			// highlight left over from an earlier attempt.
			emailField.setColor(email.length() > 0 ? tempDefaultTextFieldColor : ERROR_HIGHLIGHT_COLOR);
			passwordField.setColor(pw.length() > 0 ? tempDefaultTextFieldColor : ERROR_HIGHLIGHT_COLOR);
			TEMPShowMessage("Missing Information", 
					" Looks like you forgot something. \n\n Please check the highlighted \n boxes and try again.");
		}
		else
		{
			// The password is passed as a char array. The checkbox state tells the network manager
			// whether to save it.
			networkMgr.login(email, pw.toCharArray(), savePWBox.isChecked());
		}
	}
	
	
	@Override
	public void refreshView()
	{
		// nothing to do at the moment.
	}
	
	
	@Override
	public void fullRefresh()
	{
		// there's nothing to update else when we come in to this screen. . . 
	}
}
