/*
 * Builds a group of article previews from several news sources merged into one date-sorted list.
 * Once the sources are read, each one gets its own NewsManager subscription. Every emission
 * replaces that source's entries in the shared list, re-sorts it and rebuilds the child previews
 * on the view's thread. loadArticle then gives each child the next article in order. clean
 * releases the subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsArticlesGroup extends NewsBaseArticlesGroup {
    public static final String TYPENAME = "news_articles_group";

    /**
     * Merged articles from all sources in sorted order; updateArticlesBySource rewrites it under
     * the instance lock and loadArticle reads it.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Holds one subscription per source; clean unsubscribes each one.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    public NewsArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject attributes, UIObject settings) {
        super(activity, parent, fragmentManager, attributes, settings);
    }

    @Override
    public void registerNewsSource(){
        // When the reader delivers the sources, one article subscription is opened for each of
        // them.
        sourceReaderListener = sources -> registerArticleSubscribers(sources);
        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Synchronized on the same lock as updateArticlesBySource, so a cleanup cannot overlap a merge
     * in progress.
     */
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
        articles.clear();
    }

    @Override
    protected void onHeaderClicked(){
        openView(new UIObject(NewsList.TYPENAME, this));
    }

    @Override
    protected void loadArticle(UIComponent uiComponent){
        // articleIndex is a cursor that moves forward once per filled child. With 3 articles and 5
        // children, the last two children get no content.
        if (articleIndex<articles.size()){
            ((ArticlePreview)uiComponent).setContent(articles.get(articleIndex));
            articleIndex++;
        }
    }

    private void registerArticleSubscribers(ArrayList<Source> sources){
        log("registerArticleSubscribers for "+sources);
        for (Source source : sources) {
            // The lambda captures source, so each emission knows which source's entries it
            // replaces.
            Subscription subscription = NewsManager.getInstance().subscribe(source, articles -> updateArticlesBySource(source, articles));
            subscriptions.add(subscription);
        }
    }

    private synchronized void updateArticlesBySource(Source source, List<Article> onlineArticles){
        Log.d(TAG, "updateArticlesBySource->source: "+source+" new articles size:"+onlineArticles.size());
        // Iterating over a copy lets entries be removed from articles without a
        // ConcurrentModificationException.
        List<Article> listCopy = new ArrayList<>(articles);
        for (Article entry : listCopy){
            // An entry is dropped only when it has a typed source that matches this source's type
            // and its source's id equals this source's id, compared ignoring case.
            if ((entry.getSource()!=null)&&(entry.getSource().getType()!=null)&&(source.getType()==entry.getSource().getType())&&(source.getId().equalsIgnoreCase(entry.getSource().getId()))){
                articles.remove(entry);
            }
        }

        articles.addAll(onlineArticles);
        // Uses Article's natural ordering. For example, with A and B from source S and C from T, a
        // new emission D from S leaves C and D, sorted.
        Collections.sort(articles);

        if ((view!=null)&&(articles!=null)){
            // post runs populateChildren on the view's thread; the emission itself may arrive on
            // another thread.
            view.post(() -> populateChildren(childComponent));
        }
    }

}
