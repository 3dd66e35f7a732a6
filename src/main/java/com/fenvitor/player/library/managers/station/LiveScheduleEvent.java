/*
 * Pairs a program schedule with a display name that starts as the program's name and can be
 * replaced through the setter, while the schedule itself stays fixed.
 */
package com.fenvitor.player.library.managers.station;

import com.fenvitor.playerlibrary.model.ProgramSchedule;

/**
 * The program now on air, and the name the player shows for it.
 */
public class LiveScheduleEvent {
    private final ProgramSchedule programSchedule;
    private String programScheduleName;

    public LiveScheduleEvent(ProgramSchedule programSchedule) {
        this.programSchedule = programSchedule;
        // The name is read at construction, so the program schedule must not be null.
        this.programScheduleName = programSchedule.getName();
    }

    public ProgramSchedule getProgramSchedule() {
        return programSchedule;
    }

    public String getProgramScheduleName() {
        return programScheduleName;
    }

    public void setProgramScheduleName(String programScheduleName) {
        this.programScheduleName = programScheduleName;
    }
}
