/*
 * Draws a card of news rows inside news_content, while subclasses supply the articles and say how
 * each one reads. prepareView starts the subclass's source through registerNewsSource. addArticles
 * replaces the shared articles list and calls showArticles, which rebuilds the rows on the UI
 * thread. The articles are plain Objects, so every image, title, text, date and click goes back
 * through the abstract per-article methods. clean ends the subscription and drops the reader and
 * its listener.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * A news card: the newest articles of its sources, each with its image (or its source's mark),
 * title, text and age; a click opens the article. Subclasses read the articles, as plain objects.
 */
public abstract class NewsBasePreview extends Preview {
    /**
     * NONE loads the article's own image through Glide. Each other value shows a fixed source icon
     * instead.
     */
    public enum ArticleBackground { NONE, FACEBOOK, TWITTER, RSS }

    protected SourceReader.SourceReaderListener sourceReaderListener;
    protected SourceReader sourceReader;
    protected Subscription subscription;
    /**
     * addArticles replaces this list as a whole and showArticles reads it. Its order is the order
     * the subclass passed in.
     */
    protected final List<Object> articles = new ArrayList<>();

    public NewsBasePreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * prepareView is the only caller in this class.
     */
    public abstract void registerNewsSource();

    public abstract String getArticleId(Object article);

    public abstract ArticleBackground getArticleBackground(Object article);

    public abstract void openArticle(Object article);

    public abstract String getArticleImage(Object article);

    public abstract String getArticleTitle(Object article);

    public abstract String getArticleText(Object article);

    /**
     * Left to each subclass because the article type is opaque here, so only the subclass can read
     * and format its date.
     */
    protected abstract void setupDateView(TextView textView, Object article);

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_news_preview;
    }

    @Override
    protected int getContentViewId() {
        return R.id.news_content;
    }

    @Override
    protected void prepareView(View view) {
        // The source starts only once the card's view is being prepared, because showArticles
        // draws nothing while view is null.
        registerNewsSource();
    }

    protected void addArticles(List<?> list) {
        // Clearing first makes each call a replacement rather than an append. An empty list leaves
        // the card with no rows.
        articles.clear();
        articles.addAll(list);
        showArticles();
    }

    /**
     * Shows the first max_entries (3) articles; safe from any thread.
     */
    protected void showArticles() {
        if (view == null) {
            return;
        }
        // Copies the first n entries before posting. subList is only a view backed by articles,
        // and a later addArticles clear would invalidate it before the runnable runs. With 5
        // articles and max_entries 3 the copy holds 3; with 2 articles min(2, 3) keeps both.
        List<Object> shown = new ArrayList<>(articles.subList(0, Math.min(articles.size(), getUIAttributeIntValue("max_entries", 3))));
        // view.post runs the block on the UI thread, where views may be changed.
        view.post(() -> {
            LinearLayout content = view.findViewById(R.id.news_content);
            // Old rows are dropped first, so rows do not pile up on each update.
            content.removeAllViews();
            for (Object article : shown) {
                // Passing false for attachToRoot gives the item content's layout params without
                // attaching it; addView does that below.
                View item = getLayoutInflater().inflate(R.layout.an_news_item, content, false);
                ImageView image = item.findViewById(R.id.image);
                ArticleBackground background = getArticleBackground(article);
                if (background == ArticleBackground.NONE) {
                    GlideManager.getGlide(getContext(), getArticleImage(article)).into(image);
                } else {
                    // Any background that is neither FACEBOOK nor TWITTER, which here means RSS,
                    // gets rss_icon.
                    image.setImageResource(background == ArticleBackground.FACEBOOK ? R.drawable.facebook_icon
                            : background == ArticleBackground.TWITTER ? R.drawable.twitter_icon : R.drawable.rss_icon);
                }
                ((TextView) item.findViewById(R.id.title)).setText(getArticleTitle(article));
                ((TextView) item.findViewById(R.id.text)).setText(getArticleText(article));
                setupDateView(item.findViewById(R.id.date), article);
                // Each lambda captures its own row's article, so a click opens the article of the
                // row that was clicked.
                item.setOnClickListener(v -> openArticle(article));
                content.addView(item);
            }
        });
    }

    @Override
    public String getTitle() {
        // A "title" UI attribute overrides the localized default.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public void clean() {
        super.clean();
        // The null check plus the reset below make a second clean call skip unsubscribe.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        sourceReader = null;
        sourceReaderListener = null;
    }
}
