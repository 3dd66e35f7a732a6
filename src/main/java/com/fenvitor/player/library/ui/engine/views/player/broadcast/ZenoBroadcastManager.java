/*
 * Keeps one process-wide manager, which initialize replaces. The manager owns a conference client
 * and forwards its connect, disconnect and call-ended callbacks to the UI listener given to
 * initialize. init must run after initialize and before startCall or endCall, because those act on
 * the client that init creates.
 */
package com.fenvitor.player.library.ui.engine.views.player.broadcast;

import android.content.Context;

import com.zenolive.client.ConferenceClient;

/**
 * The station's live call-in (Zeno Live): the connection to its conference, and the listener's
 * call into it.
 */
public class ZenoBroadcastManager implements ConferenceClient.Listener {
    private static ZenoBroadcastManager instance;

    private final ConnectionUIListener connectionUIListener;
    private ConferenceClient client;

    private ZenoBroadcastManager(ConnectionUIListener connectionUIListener) {
        this.connectionUIListener = connectionUIListener;
    }

    public static void initialize(ConnectionUIListener connectionUIListener) {
        // The old manager's client is disconnected before the instance is replaced, so it does not
        // stay connected once nothing refers to it.
        if (instance != null && instance.client != null) {
            instance.client.disconnect();
        }
        instance = new ZenoBroadcastManager(connectionUIListener);
    }

    public static ZenoBroadcastManager getInstance() {
        return instance;
    }

    /**
     * Connects to the station's conference.
     */
    public void init(Context context, String serverUrl, String conferenceId) {
        // Calling init again drops the current connection before opening a new one, so each
        // manager has at most one client.
        if (client != null) {
            client.disconnect();
        }
        client = new ConferenceClient(context, serverUrl, conferenceId, this);
        client.connect();
    }

    public boolean isInCall() {
        // Returns false before init, when there is no client yet.
        return client != null && client.isInCall();
    }

    public void startCall() {
        client.startCall();
    }

    public void endCall() {
        client.endCall();
    }

    @Override
    public void onConnected() {
        connectionUIListener.zenoLiveDidConnect();
    }

    @Override
    public void onDisconnected() {
        connectionUIListener.zenoLiveDidDisconnect();
    }

    @Override
    public void onCallEnded() {
        connectionUIListener.zenoLiveCallEnded();
    }
}
