package com.fenvitor.playerlibrary.model;

/**
 * ArtWorkInfo: the cover art of a track.
 */
public class ArtWorkInfo {
  private String imageUrl = null;

  public String getImageUrl() { return imageUrl; }
  public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
