/*
 * Holds one track's id, title, artist and cover image as plain strings that start null. Each is
 * read and written only through its getter and setter, which store whatever they are given with no
 * checks.
 */
package com.fenvitor.playerlibrary.model;

/**
 * MusicTrack: a song a stream played or plays, with its cover image.
 */
public class MusicTrack {
  private String id = null;
  private String name = null;
  private String artist = null;
  private String image = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getArtist() { return artist; }
  public void setArtist(String artist) { this.artist = artist; }

  public String getImage() { return image; }
  public void setImage(String image) { this.image = image; }
}
