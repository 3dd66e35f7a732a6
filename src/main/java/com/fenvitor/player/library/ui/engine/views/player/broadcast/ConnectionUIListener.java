package com.fenvitor.player.library.ui.engine.views.player.broadcast;

/**
 * What the player shows of the station's live call-in.
 */
public interface ConnectionUIListener {
    /**
     * Called by ZenoBroadcastManager as its conference client reports each event.
     */
    void zenoLiveDidConnect();

    void zenoLiveDidDisconnect();

    void zenoLiveCallEnded();
}
