/*
 * Fills a group of article previews with smart news for the station named by the "station_id" UI
 * attribute. registerNewsSource subscribes to SmartNewsManager and keeps the latest article list
 * in a field. When a list arrives it reruns populateChildren on the view's thread, and loadArticle
 * then gives out those articles in list order, one per preview. Tapping the header opens
 * SmartNewsList full screen.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBaseArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import rx.functions.Action1;

public class SmartNewsArticlesGroup extends NewsBaseArticlesGroup {

    public static final String TYPENAME = "smart_news_articles_group";
    /**
     * Latest list delivered by the subscription; stays null until the first delivery.
     */
    private List<NewsArticle> articles;

    public SmartNewsArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject child, UIObject groupTemplate) {
        super(activity, parent, fragmentManager, child, groupTemplate);
    }

    @Override
    public void registerNewsSource() {
        String stationId = getUIAttribute("station_id").getStringValue();

        log("registerArticleSubscribers for " + stationId);
        subscription = SmartNewsManager.getInstance().subscribeToNews(stationId, new Action1<List<NewsArticle>>() {
            @Override
            public void call(final List<NewsArticle> articles) {
                // A missing view leaves nothing to fill, and a null list keeps whatever list was
                // stored before.
                if(view != null && articles != null) {
                    // Stored before posting, so the posted populateChildren already sees the new
                    // list when loadArticle runs.
                    SmartNewsArticlesGroup.this.articles = articles;

                    // Posting to the view runs the repopulation on the UI thread, whichever thread
                    // delivered the articles.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            populateChildren(childComponent);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadArticle(UIComponent articlePreview)
    {
        // Each call uses the inherited articleIndex and moves it on by one. For example, with 3
        // articles and 5 previews, the first three calls fill indices 0 to 2 and the last two
        // change nothing.
        if(articleIndex < articles.size())
        {
            ((ArticlePreview)articlePreview).setContent(articles.get(articleIndex));
            articleIndex++;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected void onHeaderClicked()
    {
        // open SmartNewsList as full screen view
        openView(new UIObject(SmartNewsList.TYPENAME, this));
    }
}
