package com.fenvitor.playerlibrary.model;

/**
 * StreamToken: the query parameter (name=value) that opens a stream that needs auth.
 */
public class StreamToken {
  /**
   * Nothing here encodes or checks the pair; both stay null until set.
   */
  private String name = null;
  private String value = null;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
}
