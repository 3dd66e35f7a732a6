package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

/**
 * NewsCategory: a category of a station's smart news.
 */
public class NewsCategory implements Serializable {
  /**
   * Plain Strings keep the class Serializable; an article's categoryId names this id.
   */
  private String id = null;
  private String name = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
}
