package com.fenvitor.playerlibrary.model;

/**
 * NewsPostCategory: a category of a press source; notificationTopicId is its push topic, if any.
 */
public class NewsPostCategory {
  private String id = null;
  private String name = null;
  /**
   * Null when the category has no push topic, so callers must check it before subscribing.
   */
  private String notificationTopicId = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getNotificationTopicId() { return notificationTopicId; }
  public void setNotificationTopicId(String notificationTopicId) { this.notificationTopicId = notificationTopicId; }
}
