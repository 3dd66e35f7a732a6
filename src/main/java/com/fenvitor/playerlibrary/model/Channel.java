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
  private Boolean premiumContent = null;
  private List<Stream> streams = new ArrayList<>();

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getImage() { return image; }
  public void setImage(String image) { this.image = image; }

  public Boolean getPremiumContent() { return premiumContent; }
  public void setPremiumContent(Boolean premiumContent) { this.premiumContent = premiumContent; }

  public List<Stream> getStreams() { return streams; }
  public void setStreams(List<Stream> streams) { this.streams = streams; }
}
