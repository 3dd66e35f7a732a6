package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.ui.Bus;

/**
 * Carries app-wide actions to the activity, such as "show_player" (bring the player forward).
 */
public class GeneralActionBus extends Bus<String> {
    /**
     * Created once with the class, so every caller posts to the same bus.
     */
    private static final GeneralActionBus instance = new GeneralActionBus();

    public static GeneralActionBus getInstance() {
        return instance;
    }
}
