/*
 * Feeds NewsBasePreview with smart news articles for the station named by the "station_id"
 * attribute. Each list from SmartNewsManager is handed to addArticles, and the base class then
 * reads each article back through the accessor methods as a plain Object. Every accessor checks
 * that the object is a NewsArticle and otherwise returns null or does nothing. Opening an article
 * that has a link shows it in SmartNewsView, and the header opens SmartNewsList.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBasePreview;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import rx.functions.Action1;

public class SmartNewsPreview extends NewsBasePreview {
    public static final String TYPENAME = "smart_news_preview";

    public SmartNewsPreview(
            AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject child,
            UIObject groupTemplate) {
        super(activity, parent, fragmentManager, child, groupTemplate);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void registerNewsSource() {
        String stationId = getUIAttribute("station_id").getStringValue();

        log("registerArticleSubscribers for " + stationId);
        subscription = SmartNewsManager.getInstance().subscribeToNews(stationId, new Action1<List<NewsArticle>>() {
            @Override
            public void call(List<NewsArticle> articles) {
                // Each delivered list goes unchanged to the base class.
                addArticles(articles);
            }
        });
    }

    @Override
    public String getArticleId(Object object) {
        // Objects that are not NewsArticle get a null id.
        if (NewsArticle.class.isInstance(object)) {
            return NewsArticle.class.cast(object).getId();
        }

        return null;
    }

    @Override
    public ArticleBackground getArticleBackground(Object object) {
        if (!NewsArticle.class.isInstance(object)) {
            return null;
        }

        NewsArticle newsArticle = NewsArticle.class.cast(object);
        // A background is only chosen when the article has no image. Facebook and twitter get
        // their own backgrounds, and any other source type, rss included, gets RSS. Articles with
        // an image get NONE.
        ArticleBackground background = ArticleBackground.NONE;

        if (newsArticle.getImage() == null) {
            switch (newsArticle.getSourceType()) {
                case "facebook":
                    background =  ArticleBackground.FACEBOOK;
                    break;

                case "twitter":
                    background = ArticleBackground.TWITTER;
                    break;

                default:
                    background = ArticleBackground.RSS;
                    break;
            }
        }

        return background;
    }

    @Override
    public void openArticle(Object object) {
        if (!NewsArticle.class.isInstance(object)) {
            return;
        }

        NewsArticle newsArticle = NewsArticle.class.cast(object);

        // Articles without a link do nothing when opened; the category is null because a preview
        // is not tied to one category.
        if (newsArticle.getLink() != null) {
            openView(SmartNewsView.createUIObject(this, newsArticle, null));
        }
    }

    @Override
    public String getArticleImage(Object object) {
        if (!NewsArticle.class.isInstance(object)) {
            return null;
        }

        return NewsArticle.class.cast(object).getImage();
    }

    @Override
    public String getArticleTitle(Object object) {
        if (!NewsArticle.class.isInstance(object)) {
            return null;
        }

        return NewsArticle.class.cast(object).getTitle();
    }

    @Override
    public String getArticleText(Object object) {
        if (!NewsArticle.class.isInstance(object)) {
            return null;
        }

        return NewsArticle.class.cast(object).getDescription();
    }

    @Override
    protected void setupDateView(TextView view, Object object) {
        if (!NewsArticle.class.isInstance(object)) {
            return;
        }

        NewsArticle newsArticle = NewsArticle.class.cast(object);

        // Facebook and rss get their own icons, and any other source type is shown with the
        // twitter icon. The icon sits to the left of the relative date.
        if (newsArticle.getSourceType().equals("facebook")) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_icon, 0, 0, 0);
        } else if (newsArticle.getSourceType().equals("rss")) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rss_icon, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_icon, 0, 0, 0);
        }
        view.setText(DateUtil.getTimeAgo(newsArticle.getDate()));
    }

    @Override
    public String getTitle() {
        // The "title" attribute wins; otherwise the localized default news title is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    protected void onHeaderClicked()
    {
        // open SmartNewsList as full screen view
        openView(new UIObject(SmartNewsList.TYPENAME, this));
    }
}
