/*
 * Holds a single picture reference, the poster, as a string that is null until set.
 */
package com.fenvitor.playerlibrary.model;

/**
 * StationImages: a station's pictures.
 */
public class StationImages {
  private String poster = null;

  public String getPoster() { return poster; }
  public void setPoster(String poster) { this.poster = poster; }
}
