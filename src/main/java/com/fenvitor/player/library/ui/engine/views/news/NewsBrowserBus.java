package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.ui.Bus;

/**
 * Carries the news view's page buttons: the next or previous article, or opening its website.
 */
public class NewsBrowserBus extends Bus<NewsBrowserBus.ArticleEvent> {
    /**
     * One shared bus, so the article pages and the news view meet on the same instance.
     */
    private static final NewsBrowserBus instance = new NewsBrowserBus();

    public static NewsBrowserBus getInstance() {
        return instance;
    }

    /**
     * NEXT and PREV are relative to the carried article; OPEN opens that article's website.
     */
    public static class ArticleEvent {
        public enum Type { NEXT_ARTICLE, PREV_ARTICLE, OPEN_ARTICLE }

        public final Type type;
        public final Article article;

        public ArticleEvent(Type type, Article article) {
            this.type = type;
            this.article = article;
        }
    }
}
