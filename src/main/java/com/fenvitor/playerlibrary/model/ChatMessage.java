package com.fenvitor.playerlibrary.model;

/**
 * ChatMessage: a listener's message in a topic's chat.
 */
public class ChatMessage {
  /**
   * Either may be null when the JSON leaves it out.
   */
  private String author = null;
  private String text = null;

  public String getAuthor() { return author; }
  public void setAuthor(String author) { this.author = author; }

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }
}
