package com.fenvitor.player.library.ui.engine.layouts;

/**
 * The screen that lets the listener pick one of the application's stations.
 */
public interface StationSelector {
    /**
     * SingleScreenActivity calls this for the "open_left_menu" action.
     */
    void showStationSelector();
}
