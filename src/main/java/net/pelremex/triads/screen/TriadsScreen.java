/*
 * A libGDX Screen that can also refresh its view, partly or fully, show message, confirmation and
 * please-wait dialogs, and toggle a loading spinner.
 */
package net.pelremex.triads.screen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

public interface TriadsScreen extends Screen {

    void refreshView();

    void fullRefresh();

    void TEMPConfirmDialog (Runnable runnable);

    void TEMPShowMessage (String title, String message);

    void TEMPShowDialog (Dialog d);

    void TEMPConfirmDialog (String s, Runnable task);

    Dialog TEMPShowPleaseWait(String title, String message);

    void showSpinnerOnLoad(boolean showSpinner);
}
