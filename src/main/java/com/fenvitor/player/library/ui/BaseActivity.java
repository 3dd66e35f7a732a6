package com.fenvitor.player.library.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.ui.engine.UIComponent;

/**
 * The app's activities: they show the engine's components as screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Shows the component as a new screen; Back returns to the one before.
     */
    public abstract void openScreen(UIComponent component);

    /**
     * The component's title changed: the toolbar shows it if the component is the screen on top.
     */
    public abstract void onTitleChanged(UIComponent component);

    /**
     * Restarts the wait after which full screen hides its controls.
     */
    public void resetHideTimer() {
    }
}
