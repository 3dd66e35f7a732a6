package com.fenvitor.player.library.ui;

/**
 * Carries a video player's request to enter (true) or leave (false) full screen.
 */
public class FullScreenRequestBus extends Bus<Boolean> {
    /**
     * One bus for the whole process; a request posted before anyone observes is lost.
     */
    private static final FullScreenRequestBus instance = new FullScreenRequestBus();

    public static FullScreenRequestBus getInstance() {
        return instance;
    }
}
