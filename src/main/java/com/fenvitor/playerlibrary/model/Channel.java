/*
 * A station's channel as the API delivers it: its name, image and description, a priority, quality
 * and stream count, two flags and its streams. The numbers and flags are boxed, so an absent value
 * stays null instead of becoming 0 or false.
 */
package com.fenvitor.playerlibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel: a station's group of streams.
 */
public class Channel {
  private String id = null;
  private String name = null;
  private String image = null;
  private String description = null;
  private Integer priority = null;
  private String quality = null;
  /**
   * Set apart from streams, so it need not equal streams.size().
   */
  private Integer streamCount = null;
  /**
   * Boxed flags where null means unset. BooleanUtil.getBooleanValue reads null as false.
   */
  private Boolean premiumContent = null;
  private Boolean autoPlayNext = null;
  /**
   * Starts empty rather than null, though setStreams can still store null.
   */
  private List<Stream> streams = new ArrayList<>();

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getImage() { return image; }
  public void setImage(String image) { this.image = image; }

  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  /**
   * Boxed, so unboxing a missing priority throws.
   */
  public Integer getPriority() { return priority; }
  public void setPriority(Integer priority) { this.priority = priority; }

  public String getQuality() { return quality; }
  public void setQuality(String quality) { this.quality = quality; }

  public Integer getStreamCount() { return streamCount; }
  public void setStreamCount(Integer streamCount) { this.streamCount = streamCount; }

  /**
   * Whether the channel's next stream plays when one ends.
   */
  public Boolean getAutoPlayNext() { return autoPlayNext; }
  public void setAutoPlayNext(Boolean autoPlayNext) { this.autoPlayNext = autoPlayNext; }

  public Boolean getPremiumContent() { return premiumContent; }
  public void setPremiumContent(Boolean premiumContent) { this.premiumContent = premiumContent; }

  public List<Stream> getStreams() { return streams; }
  public void setStreams(List<Stream> streams) { this.streams = streams; }
}
