/*
 * Describes one playable stream and maps it to and from JSON with Jackson. TypeEnum reads and
 * writes the type as a lowercase string, getUrlAdFull falls back to url, and channel is kept out
 * of JSON and set afterwards. Every field starts null, so each Boolean, Integer or Long getter may
 * return null and must be checked before unboxing.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;

/**
 * Stream: one playable entry of a channel (live radio, on-demand audio or video).
 */
public class Stream {
  /**
   * The stream's media type; its value is the MIME subtype.
   */
  public enum TypeEnum {
    AAC("aac"),
    MP3("mp3"),
    OPUS("opus"),
    VORBIS("vorbis"),
    MP4("mp4"),
    MPG("mpg"),
    YOUTUBE("youtube"),
    DAILYMOTION("dailymotion"),
    HTML("html"),
    CTL("ctl");

    /**
     * The exact string used in JSON for this type.
     */
    private final String value;

    TypeEnum(String value) {
      this.value = value;
    }

    /**
     * Jackson writes the type as its value, so MP3 is written as "mp3". String concatenation in
     * Stream.toString uses the same text.
     */
    @JsonValue
    @Override
    public String toString() {
      return value;
    }

    /**
     * Jackson reads a type through this method. It compares the JSON string with each value in
     * declaration order and is case-sensitive. Any unknown string, such as "MP3" or "hls", yields
     * null instead of an error, so such a stream still loads, with type null.
     */
    @JsonCreator
    public static TypeEnum fromValue(String text) {
      for (TypeEnum b : TypeEnum.values()) {
        if (b.value.equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  private String id = null;
  private String name = null;
  private String description = null;
  private String url = null;
  /**
   * No setter exists, and only getUrlAdFull reads this field. While it is null, that getter
   * returns url: with url "a" and no ad url, the result is "a".
   */
  private String urlAdFull = null;
  private TypeEnum type = null;
  private Boolean live = null;
  private Boolean isSeekable = null;
  private String image = null;
  private Boolean needsAuth = null;
  private Integer priority = null;
  private Boolean showArtWork = null;
  private Boolean showMetadata = null;
  private Integer size = null;
  private String streamProgramSchedule = null;
  private Date creationTime = null;
  private Long duration = null;
  private Channel channel = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  public String getUrl() { return url; }
  public void setUrl(String url) { this.url = url; }

  /**
   * The url of the stream's version with full ads; the stream's own url when it has none.
   */
  public String getUrlAdFull() { return urlAdFull != null ? urlAdFull : url; }

  public TypeEnum getType() { return type; }
  public void setType(TypeEnum type) { this.type = type; }

  public Boolean getLive() { return live; }
  public void setLive(Boolean live) { this.live = live; }

  /**
   * Whether the listener can seek in it (a live stream with a time-shift window).
   */
  public Boolean getIsSeekable() { return isSeekable; }
  public void setIsSeekable(Boolean isSeekable) { this.isSeekable = isSeekable; }

  public String getImage() { return image; }
  public void setImage(String image) { this.image = image; }

  public Boolean getNeedsAuth() { return needsAuth; }
  public void setNeedsAuth(Boolean needsAuth) { this.needsAuth = needsAuth; }

  public Integer getPriority() { return priority; }
  public void setPriority(Integer priority) { this.priority = priority; }

  public Boolean getShowArtWork() { return showArtWork; }
  public void setShowArtWork(Boolean showArtWork) { this.showArtWork = showArtWork; }

  public Boolean getShowMetadata() { return showMetadata; }
  public void setShowMetadata(Boolean showMetadata) { this.showMetadata = showMetadata; }

  public Integer getSize() { return size; }
  public void setSize(Integer size) { this.size = size; }

  public String getStreamProgramSchedule() { return streamProgramSchedule; }
  public void setStreamProgramSchedule(String streamProgramSchedule) { this.streamProgramSchedule = streamProgramSchedule; }

  public Date getCreationTime() { return creationTime; }
  public void setCreationTime(Date creationTime) { this.creationTime = creationTime; }

  public Long getDuration() { return duration; }
  public void setDuration(Long duration) { this.duration = duration; }

  /**
   * The channel that holds this stream; set when the channels are loaded, not read from JSON.
   */
  @JsonIgnore
  public Channel getChannel() { return channel; }
  /**
   * Ignoring the setter as well keeps any channel in the JSON from being bound here, so channel is
   * neither read from JSON nor written to it.
   */
  @JsonIgnore
  public void setChannel(Channel channel) { this.channel = channel; }

  @Override
  public String toString() {
    // Shows only id, name, type and url. The type prints through TypeEnum.toString, so MP3 appears
    // as "mp3" and a null type as "null".
    return "class Stream {id: " + id + ", name: " + name + ", type: " + type + ", url: " + url + "}";
  }
}
