/*
 * Click listener that moves the color chooser it holds to the next color, wrapping from the last
 * color to the first.
 */
package net.pelremex.triads.screen.menus;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * listener that simply calls ColorChooser.nextColor()
 */
class NextColorListener extends ClickListener {
  final AccountCreationScreen.ColorChooser chooser;
  NextColorListener(AccountCreationScreen.ColorChooser colorChooser) {
    super();
    chooser = colorChooser;
  }
  @Override
  public void clicked(InputEvent event, float x, float y) {
    chooser.nextColor();
  }
}
