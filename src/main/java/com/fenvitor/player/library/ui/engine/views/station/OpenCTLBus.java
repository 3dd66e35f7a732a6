package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.ui.Bus;

/**
 * Carries a call-to-listen number or URL to the activity, which dials or opens it.
 */
public class OpenCTLBus extends Bus<String> {
    /**
     * One instance for the process, so the poster and the activity use the same bus.
     */
    private static final OpenCTLBus instance = new OpenCTLBus();

    public static OpenCTLBus getInstance() {
        return instance;
    }
}
