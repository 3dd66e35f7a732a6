package com.fenvitor.playerlibrary.model;

import java.util.Date;

/**
 * ChatTopic: a station's topic of the day, open for chat until its end date.
 */
public class ChatTopic {
  private String id = null;
  private String name = null;
  /**
   * Null for a topic that comes without an end date.
   */
  private Date endDate = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public Date getEndDate() { return endDate; }
  public void setEndDate(Date endDate) { this.endDate = endDate; }
}
