/*
 * Shows a stage-filling table with one "Loading..." label at triple font scale. Both refresh hooks
 * do nothing, because the content never changes.
 */
package net.pelremex.triads.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.pelremex.triads.TritilesGame;
import net.pelremex.triads.screen.menus.BarebonesScene2dScreen;

/**
 * Very basic screen with a simplified interface
 */
public class LoadingScreen extends BarebonesScene2dScreen {

    public LoadingScreen (TritilesGame game) {
        super(game);
    }

    @Override
    protected void initialize() {
        Table table = new Table();
        // Filling the parent makes the table span the stage, so its single cell is centred on
        // screen.
        table.setFillParent(true);
        getStage().addActor(table);

        Label titleLabel = new Label("Loading...", skin);
        titleLabel.setFontScale(3f);
        table.add(titleLabel);
        table.row();
    }

    @Override
    public void fullRefresh() {}

    @Override
    public void refreshView() {}

}
