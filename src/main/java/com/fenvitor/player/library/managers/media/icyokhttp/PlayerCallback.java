package com.fenvitor.player.library.managers.media.icyokhttp;

/**
 * Receives a stream's in-band (ICY) metadata, such as "StreamTitle".
 */
public interface PlayerCallback {
    /**
     * Called with one metadata key and its value, for example the key "StreamTitle".
     */
    void playerMetadata(String key, String value);
}
