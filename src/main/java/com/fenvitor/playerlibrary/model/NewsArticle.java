/*
 * Carries one smart-news article with its category id, title, HTML text, image, link, source type
 * and date, all null until set. It is Serializable, so an article can be written with Java
 * serialization, and every field type it holds (String, Date) is serializable as well.
 */
package com.fenvitor.playerlibrary.model;

import java.io.Serializable;
import java.util.Date;

/**
 * NewsArticle: one article of a station's smart news, in its category; sourceType is "rss",
 * "facebook" or "twitter".
 */
public class NewsArticle implements Serializable {
  private String id = null;
  /**
   * Links the article to a NewsCategory by that category's id; nothing here checks that such a
   * category exists.
   */
  private String categoryId = null;
  private String title = null;
  private String description = null;
  private String image = null;
  private String link = null;
  /**
   * A plain string; nothing here limits it to the three values the class comment names.
   */
  private String sourceType = null;
  /**
   * The setter keeps the Date object it is passed, so changing that object afterwards also changes
   * the article's date.
   */
  private Date date = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getCategoryId() { return categoryId; }
  public void setCategoryId(String categoryId) { this.categoryId = categoryId; }

  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }

  /**
   * The article's text, in HTML.
   */
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  public String getImage() { return image; }
  public void setImage(String image) { this.image = image; }

  public String getLink() { return link; }
  public void setLink(String link) { this.link = link; }

  public String getSourceType() { return sourceType; }
  public void setSourceType(String sourceType) { this.sourceType = sourceType; }

  public Date getDate() { return date; }
  public void setDate(Date date) { this.date = date; }
}
