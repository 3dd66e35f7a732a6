/*
 * A web view screen for a smart news article. createUIObject stores the article's link under url
 * and a page title under title in the node's private params, which the constructor passes on to
 * the WebView base class.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

/**
 * A smart news article's page: its link, under its category's name or else its title.
 */
public class SmartNewsView extends WebView {
    public static final String TYPENAME = "smart_news_view";

    public SmartNewsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent, NewsArticle article, NewsCategory category) {
        UIObject node = new UIObject(TYPENAME, parent);
        node.getPrivateParams().addAttribute(new UIAttribute("url", article.getLink()));
        // The category's name wins when a category is given. ArticlePreview passes null, so the
        // pages it opens show the article's own title.
        node.getPrivateParams().addAttribute(new UIAttribute("title", category != null ? category.getName() : article.getTitle()));
        return node;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
