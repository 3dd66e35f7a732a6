package com.fenvitor.playerlibrary.model;

/**
 * Station: one radio station of the application.
 */
public class Station {
  /**
   * Every field is null until set, the Booleans included, so getEnableContentRating() can return
   * null and unboxing it throws.
   */
  private String id = null;
  private String name = null;
  private Boolean enableContentRating = null;
  /**
   * Used together with zenoLiveConferenceId; a station without live call-in leaves both null.
   */
  private String zenoLiveServerUrl = null;
  private String zenoLiveConferenceId = null;
  private String ctlPhone = null;
  private String newsSource = null;
  private StationImages images = null;
  /**
   * Null, not empty, when not set; the setter keeps the list it is given.
   */
  private java.util.List<NotificationTopic> notificationTopics = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  /**
   * Whether listeners can like and dislike what plays.
   */
  public Boolean getEnableContentRating() { return enableContentRating; }
  public void setEnableContentRating(Boolean enableContentRating) { this.enableContentRating = enableContentRating; }

  /**
   * The station's live call-in (Zeno Live) server and conference.
   */
  public String getZenoLiveServerUrl() { return zenoLiveServerUrl; }
  public void setZenoLiveServerUrl(String zenoLiveServerUrl) { this.zenoLiveServerUrl = zenoLiveServerUrl; }

  public String getZenoLiveConferenceId() { return zenoLiveConferenceId; }
  public void setZenoLiveConferenceId(String zenoLiveConferenceId) { this.zenoLiveConferenceId = zenoLiveConferenceId; }

  /**
   * The phone number listeners call to listen (call-to-listen).
   */
  public String getCtlPhone() { return ctlPhone; }
  public void setCtlPhone(String ctlPhone) { this.ctlPhone = ctlPhone; }

  /**
   * The station's own press source, whose posts the press views show.
   */
  public String getNewsSource() { return newsSource; }
  public void setNewsSource(String newsSource) { this.newsSource = newsSource; }

  public StationImages getImages() { return images; }
  public void setImages(StationImages images) { this.images = images; }

  public java.util.List<NotificationTopic> getNotificationTopics() { return notificationTopics; }
  public void setNotificationTopics(java.util.List<NotificationTopic> notificationTopics) { this.notificationTopics = notificationTopics; }
}
