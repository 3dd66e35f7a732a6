/*
 * An immutable countdown step: the remaining time and whether the timer has finished.
 */
package com.fenvitor.player.library.managers.media;

/**
 * The sleep timer's countdown; the remaining time is in seconds.
 */
public class SleepTimerDataEvent {
    public enum Status { progress, done }

    private final long remaining;
    private final Status status;

    public SleepTimerDataEvent(long remaining, Status status) {
        this.remaining = remaining;
        this.status = status;
    }

    public boolean isDone() {
        // True only for the done status; progress steps give false.
        return status == Status.done;
    }

    public long getRemainingMinutes() {
        return remaining;
    }
}
