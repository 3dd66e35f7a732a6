/*
 * Preview widget that shows articles from several news sources through the generic hooks of
 * NewsBasePreview. Once the sources are read, each one gets its own NewsManager subscription. Each
 * emission merges that source's new articles into the inherited articles list, sorts it and calls
 * showArticles. The accessor overrides unwrap the base class's Object items as Article. They
 * return null, or do nothing, for items of any other type. clean releases the subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsPreview extends NewsBasePreview {
    public static final String TYPENAME = "news_preview";

    /**
     * Holds one subscription per source; clean unsubscribes each one.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    public NewsPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject attributes, UIObject settings) {
        super(activity, parent, fragmentManager, attributes, settings);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void registerNewsSource() {
        // When the reader delivers the sources, one article subscription is opened for each of
        // them.
        sourceReaderListener = sources -> registerArticleSubscribers(sources);
        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);
    }

    private void registerArticleSubscribers(ArrayList<Source> sources){
        log("registerArticleSubscribers for: "+sources);
        for (Source source : sources) {
            // The lambda captures source, so each emission replaces only that source's entries.
            Subscription  subscription = NewsManager.getInstance().subscribe(source, articles -> updateArticlesBySource(source, articles));
            subscriptions.add(subscription);
        }
    }

    private synchronized void updateArticlesBySource(Source source, List<Article> onlineArticles){
        Log.d(TAG, "updateArticlesBySource->source: "+source+" new articles size:"+onlineArticles.size());
        // Starts from the fresh articles, then keeps the earlier ones that belong to other
        // sources.
        List<Article> finalArticleList = new ArrayList<>(onlineArticles);

        // articles is inherited and holds Objects, so non-Article entries are skipped.
        for (Object object : articles){
            if (!Article.class.isInstance(object)) continue;

            Article article = Article.class.cast(object);

            // An existing article is kept when it comes from another source than this one.
            if ((article!=null)&&(article.getSource()!=null)&&(!source.getId().equalsIgnoreCase(article.getSource().getId()))){
                // Matching is by source id alone, ignoring case and type. Old entries whose source
                // is null are dropped as well.
                finalArticleList.add(article);
            }
        }

        Collections.sort(finalArticleList);
        // Clearing and refilling the same list keeps the list object that the base class reads.
        articles.clear();
        articles.addAll(finalArticleList);

        // Runs inside the synchronized method, after the list has been rebuilt.
        showArticles();
    }

    @Override
    public String getArticleId(Object object){
        return Article.class.isInstance(object)?Article.class.cast(object).getId():null;
    }

    @Override
    public ArticleBackground getArticleBackground(Object object){
        if (!Article.class.isInstance(object)) return null;

        Article article = Article.class.cast(object);

        // An article with an image gets NONE. Without one, the background follows its source type,
        // and RSS and any other type share the RSS background.
        ArticleBackground result = ArticleBackground.NONE;

        if (article.getArticleImage()==null){
            switch (article.getSource().getType()){
                case FACEBOOK:
                    result = ArticleBackground.FACEBOOK;
                    break;
                case TWITTER:
                    result = ArticleBackground.TWITTER;
                    break;
                case RSS:
                default:
                    result = ArticleBackground.RSS;
                    break;
            }
        }

        return  result;
    }

    @Override
    public void openArticle(Object object){
        if (!Article.class.isInstance(object)) return;

        Article article = Article.class.cast(object);

        if (article.getWebsite() != null) {
            // Articles without a website do nothing. Otherwise the URL is passed through
            // AnalyticsManager.appendToUrl and opened in a WebView.
            openView(WebView.createUIObject(this, AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
        }
    }

    @Override
    public String getArticleImage(Object object){
        if (!Article.class.isInstance(object)) return null;

        Article article = Article.class.cast(object);

        return article.getArticleImage();
    }

    @Override
    public String getArticleTitle(Object object){
        if (!Article.class.isInstance(object)) return null;

        Article article = Article.class.cast(object);

        return article.getArticleTitle();
    }

    @Override
    public String getArticleText(Object object){
        if (!Article.class.isInstance(object)) return null;

        Article article = Article.class.cast(object);

        return article.getArticleText();
    }

    @Override
    public synchronized void clean() {
        super.clean();
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions){
                subscription.unsubscribe();
            }
            subscriptions.clear();
            // Nulling the list makes a second clean call skip the unsubscribe loop.
            subscriptions = null;
        }
    }

    @Override
    protected void setupDateView(TextView textView, Object object){
        if (!Article.class.isInstance(object)) return;

        Article article = Article.class.cast(object);

        // Shows the article date as relative time via DateUtil.getTimeAgo.
        textView.setText(DateUtil.getTimeAgo(article.getDate()));
    }

    @Override
    protected void onHeaderClicked(){
        // The header opens the full NewsList screen.
        openView(new UIObject(NewsList.TYPENAME, this));
    }
}
