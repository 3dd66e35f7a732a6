package com.fenvitor.player.library.ui.engine.views.settings;

/**
 * A row of a settings list; a tap on it goes to SettingsEventBus.
 */
public abstract class SettingsItem {
    public abstract String getPrimaryText();

    /**
     * The row's switch; null for a row without one.
     */
    public Boolean isChecked() {
        // Override to return true or false to show a switch.
        return null;
    }
}
