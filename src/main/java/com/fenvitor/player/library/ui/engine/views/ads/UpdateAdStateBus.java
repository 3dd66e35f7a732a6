/*
 * A process-wide bus of pause/play events for the ads. SingleScreenActivity posts PLAY on resume
 * and PAUSE on pause.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.ui.Bus;

/**
 * Tells the ads to pause or play, with the app.
 */
public class UpdateAdStateBus extends Bus<UpdateAdStateBus.UpdateAdStateEvent> {
    /**
     * Pause or play the ads.
     */
    public static class UpdateAdStateEvent {
        public enum Action { PAUSE, PLAY }

        private final Action action;

        public UpdateAdStateEvent(Action action) {
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        /**
         * These helpers are shorthands for comparing getAction with each value.
         */
        public boolean isActionPause() {
            return action == Action.PAUSE;
        }

        public boolean isActionPlay() {
            return action == Action.PLAY;
        }
    }

    /**
     * The single shared bus is created eagerly, so every poster and subscriber reach the same
     * instance.
     */
    private static final UpdateAdStateBus instance = new UpdateAdStateBus();

    public static UpdateAdStateBus getInstance() {
        return instance;
    }
}
