/*
 * A news article as read from the API's JSON or built from an RSS item, with its source attached
 * afterwards; lists of articles are sorted through compareTo so the newest comes first.
 */
package com.fenvitor.player.library.managers.news;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * One article of a news source; articles sort newest first.
 */
public class Article implements Comparable<Article>, Serializable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String articleTitle;
    @JsonProperty("text")
    private String articleText;
    @JsonProperty("image")
    private String articleImage;
    @JsonProperty("website")
    private String website;
    @JsonProperty("date")
    private Date date;
    /**
     * Not part of the JSON; NewsManager fills it in after reading, so it is null on a freshly
     * deserialized article.
     */
    private Source source;

    public Article() {
    }

    Article(Source source, String id, String articleTitle, String articleText, String articleImage, String website, Date date) {
        this.source = source;
        this.id = id;
        this.articleTitle = articleTitle;
        this.articleText = articleText;
        this.articleImage = articleImage;
        this.website = website;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public Source getSource() {
        return source;
    }

    void setSource(Source source) {
        this.source = source;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleText() {
        return articleText;
    }

    public String getArticleImage() {
        return articleImage;
    }

    public String getWebsite() {
        return website;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(Article other) {
        // Null dates sort last: a dated article against an undated one gives -1, and two undated
        // ones give 0. Otherwise the operands are swapped to reverse Date order, so a later date
        // returns a negative value and comes first.
        if (date == null || other.date == null) {
            return date == null ? (other.date == null ? 0 : 1) : -1;
        }
        return other.date.compareTo(date);
    }
}
