/*
 * Stand-in for the Zeno Live conference client, whose conference server can't be had: a plain
 * connection that connects at once, and a call that lasts until it is ended.
 */
package com.zenolive.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConferenceClient {
    public interface Listener {
        void onConnected();

        void onDisconnected();

        void onCallEnded();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private boolean connected;
    private boolean inCall;

    public ConferenceClient(Context context, String serverUrl, String conferenceId, Listener listener) {
        this.listener = listener;
    }

    public void connect() {
        handler.post(() -> {
            connected = true;
            listener.onConnected();
        });
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            inCall = false;
            listener.onDisconnected();
        }
    }

    public boolean isInCall() {
        return inCall;
    }

    public void startCall() {
        inCall = connected;
    }

    public void endCall() {
        if (inCall) {
            inCall = false;
            listener.onCallEnded();
        }
    }
}
