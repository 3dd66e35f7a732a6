/*
 * Mutable holder for the alarm: its enabled flag, its time as a Calendar, its repeat days and its
 * stream. An empty day list means the alarm does not repeat.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm clock: when it goes off, on which days of the week it repeats (none: once), and the
 * stream it plays.
 */
public class AlarmState {
    private boolean enabled;
    /**
     * Defaults to the moment the state was created.
     */
    private Calendar alarmDate = Calendar.getInstance();
    /**
     * An empty list makes isRepeat false.
     */
    private List<Integer> repeatCalendarDays = new ArrayList<>();
    private Stream streamToPlay;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Same as setEnabled(false); the time, days and stream are kept.
     */
    public void disable() {
        enabled = false;
    }

    public boolean isRepeat() {
        return !repeatCalendarDays.isEmpty();
    }

    /**
     * Calendar.DAY_OF_WEEK values.
     */
    public List<Integer> getRepeatCalendarDays() {
        // Returns the live list, so a caller's edits change this state.
        return repeatCalendarDays;
    }

    public void setRepeatCalendarDays(List<Integer> repeatCalendarDays) {
        this.repeatCalendarDays = repeatCalendarDays;
    }

    public Calendar getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    public Stream getStreamToPlay() {
        return streamToPlay;
    }

    public void setStreamToPlay(Stream streamToPlay) {
        this.streamToPlay = streamToPlay;
    }

    public String getStreamToPlayUrl() {
        // Null when no stream is set.
        return streamToPlay != null ? streamToPlay.getUrl() : null;
    }
}
