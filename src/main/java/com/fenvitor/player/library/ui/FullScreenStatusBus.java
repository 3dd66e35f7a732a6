package com.fenvitor.player.library.ui;

/**
 * Tells the video players whether the screen is in full screen now.
 */
public class FullScreenStatusBus extends Bus<Boolean> {
    /**
     * One bus for the whole process; a status posted before a player observes is lost.
     */
    private static final FullScreenStatusBus instance = new FullScreenStatusBus();

    public static FullScreenStatusBus getInstance() {
        return instance;
    }
}
