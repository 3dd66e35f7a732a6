package com.fenvitor.playerlibrary.model;

/**
 * NotificationTopic: a push topic of a station that listeners can follow.
 */
public class NotificationTopic {
  /**
   * Both fields stay null until set; an unset id leaves no topic to follow.
   */
  private String id = null;
  private String name = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
}
