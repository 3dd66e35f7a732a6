package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.ui.Bus;

/**
 * Carries the URL of an HTML stream to the screen that opens it.
 */
public class OpenHtmlBus extends Bus<String> {
    /**
     * One shared instance, so the poster and the opening screen use the same bus.
     */
    private static final OpenHtmlBus instance = new OpenHtmlBus();

    public static OpenHtmlBus getInstance() {
        return instance;
    }
}
