package com.fenvitor.player.library.managers.media;

/**
 * Signals that the alarm went off.
 */
public class AlarmDataEvent {
}
