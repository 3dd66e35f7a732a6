package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

/**
 * An article tapped on a category's page; a null category is the "All" page.
 */
public class SmartNewsEntry {
    private final NewsArticle article;
    private final NewsCategory category;

    public SmartNewsEntry(NewsArticle article, NewsCategory category) {
        this.article = article;
        this.category = category;
    }

    public NewsArticle getArticle() {
        return article;
    }

    /**
     * Null for the "All" page, so check it before reading the name.
     */
    public NewsCategory getCategory() {
        return category;
    }
}
