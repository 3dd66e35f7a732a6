/*
 * Holds one press post: title, excerpt, HTML content, image, date and the categories it belongs
 * to, all null until set and stored exactly as given.
 */
package com.fenvitor.playerlibrary.model;

import java.util.Date;
import java.util.List;

/**
 * NewsPost: a post of a station's press source, in its categories; content is HTML.
 */
public class NewsPost {
  private String id = null;
  private String title = null;
  private String excerpt = null;
  private String content = null;
  private String image = null;
  private Date date = null;
  /**
   * Keeps the list passed to setCategories itself, not a copy, and getCategories hands back that
   * same list, so changes made through it change the post. Null means no categories were given.
   */
  private List<NewsPostCategory> categories = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }

  public String getExcerpt() { return excerpt; }
  public void setExcerpt(String excerpt) { this.excerpt = excerpt; }

  public String getContent() { return content; }
  public void setContent(String content) { this.content = content; }

  public String getImage() { return image; }
  public void setImage(String image) { this.image = image; }

  public Date getDate() { return date; }
  public void setDate(Date date) { this.date = date; }

  public List<NewsPostCategory> getCategories() { return categories; }
  public void setCategories(List<NewsPostCategory> categories) { this.categories = categories; }
}
