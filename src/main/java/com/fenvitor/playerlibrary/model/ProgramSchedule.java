package com.fenvitor.playerlibrary.model;

/**
 * ProgramSchedule: one program of a station's daily schedule, from startTime to endTime ("HH:mm").
 */
public class ProgramSchedule {
  private String name = null;
  private String showTitle = null;
  /**
   * The times are "HH:mm" strings and are not parsed here; a program that crosses midnight has an
   * endTime earlier than its startTime.
   */
  private String startTime = null;
  private String endTime = null;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  /**
   * The title of the show on air, as the player shows it.
   */
  public String getShowTitle() { return showTitle; }
  public void setShowTitle(String showTitle) { this.showTitle = showTitle; }

  public String getStartTime() { return startTime; }
  public void setStartTime(String startTime) { this.startTime = startTime; }

  public String getEndTime() { return endTime; }
  public void setEndTime(String endTime) { this.endTime = endTime; }
}
