package com.fenvitor.playerlibrary.model;

/**
 * Station: one radio station of the application.
 */
public class Station {
  private String id = null;
  private String name = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
}
