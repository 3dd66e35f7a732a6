/*
 * Stand-in for the Instreamatic Adman SDK with its voice module (not served), an ad service: an ad
 * that preloads, plays as a plain full-screen screen (AdScreen) over a bound view, and ends when closed.
 */
package com.instreamatic.adman.voice;

import com.instreamatic.adman.event.EventType;

public class VoiceEvent {
    public enum Type { START, UPDATE, RESPONSE, FAIL, STOP }

    public interface Listener {
        void onVoiceEvent(VoiceEvent event);
    }

    /** What the voice server answered. */
    public static class Response {
        public String action;
    }

    public static final EventType<Listener> TYPE = new EventType<>("voice");

    private final Type type;
    private final String transcript;
    private final Response response;

    public VoiceEvent(Type type, String transcript, Response response) {
        this.type = type;
        this.transcript = transcript;
        this.response = response;
    }

    public Type getType() {
        return type;
    }

    public String getTranscript() {
        return transcript;
    }

    public Response getResponse() {
        return response;
    }
}
