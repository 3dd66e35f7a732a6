/*
 * Pages through the articles of one source, starting at the article whose id arrives in the
 * "article" attribute. generateView adds a ViewPager and subscribes to NewsManager for that
 * source. The first emission builds the adapter, the page-change tracking and the starting page.
 * It also listens to NewsBrowserBus for next, previous and open events, and to NewsViewBus for
 * open requests. clean releases the subscriptions and the pager.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import rx.Subscription;

public class NewsView extends UIComponent {
    public static final String TYPENAME = "news_view";

    private Source source;
    private String articleId;

    private ViewPager viewPager;
    private NewsViewAdapter adapter;

    private Subscription subscription;
    private Subscription newsBrowserSubscription;
    private Subscription newsViewSubscription;

    public NewsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject attributes, UIObject settings) {
        super(activity, parent, fragmentManager, attributes, settings);
        // The "source" attribute carries a Source object, not a string, and is cast directly.
        source = (Source) getUIAttribute("source").getValue();
        // Null when no article was requested; a null id matches no article, so the pager starts on
        // the first page.
        articleId = getUIAttribute("article").getStringValue(null);
    }

    @Override
    protected View generateView() {
        View rootView = getLayoutInflater().inflate(R.layout.an_news_view, null);

        viewPager = new ViewPager(rootView.getContext());
        viewPager.setId(View.generateViewId());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout) rootView).addView(viewPager, layoutParams);

        subscription = NewsManager.getInstance().subscribe(source, articles -> {
            // Emissions that arrive after clean has nulled the pager are ignored.
            if (viewPager == null) return;

            // Only the first emission builds the pager; later article lists are not applied,
            // because the adapter already exists.
            if (adapter == null) {
                adapter = new NewsViewAdapter(getFragmentManager(), articles, getUIAttributeColorValue("text_color"));
                viewPager.setAdapter(adapter);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageScrollStateChanged(int state) {}

                    @Override
                    public void onPageSelected(int position) {
                        // position indexes the list from the first emission, which is the same
                        // list the adapter was built from.
                        AnalyticsManager.getInstance().trackNewsView(StationManager.getInstance().getStation(getStationId()), articles.get(position));

                        // For non-RSS sources the screen title follows the selected article; RSS
                        // keeps the default title.
                        if (source.getType() != Source.SourceType.RSS) {
                            setTitle(articles.get(position).getArticleTitle());
                        }
                    }
                });

                // Finds the requested article. If it sits at index 2, the pager jumps to page 2
                // and that view is tracked here. If nothing matches, the pager stays on page 0 and
                // no view is tracked.
                for (int i = 0; i < articles.size(); i++) {
                    Article article = articles.get(i);
                    // getId must be non-null for each article, because equals is called on it.
                    if (article.getId().equals(articleId)) {
                        AnalyticsManager.getInstance().trackNewsView(StationManager.getInstance().getStation(getStationId()), article);

                        viewPager.setCurrentItem(i);

                        if (source.getType() != Source.SourceType.RSS) {
                            setTitle(article.getArticleTitle());
                        }
                    }
                }
            }
        });

        // Browser events drive paging and opening; errors are only printed.
        newsBrowserSubscription = NewsBrowserBus.getInstance().observe().subscribe(event -> processArticleEvent(event), e -> e.printStackTrace());

        // Released in clean too.
        newsViewSubscription = NewsViewBus.getInstance().observe().subscribe(article -> {
            if (article.getWebsite() != null) {
                openView(WebView.createUIObject(this, article.getWebsite()));
            }
        }, e -> e.printStackTrace());

        return rootView;
    }

    private void processArticleEvent(NewsBrowserBus.ArticleEvent event) {
        switch (event.type) {
            case NEXT_ARTICLE:
                // Moves only inside the range. With 5 pages and page 4 current, NEXT does nothing;
                // PREV does nothing on page 0.
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case PREV_ARTICLE:
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case OPEN_ARTICLE:
                // Opens the event's article in a WebView only when it has a website.
                if (event.article.getWebsite() != null) {
                    openView(WebView.createUIObject(this, event.article.getWebsite()));
                }
                break;
        }
    }

    @Override
    public void clean() {
        super.clean();

        // The source subscription is stopped before the pager is dropped, so no further emission
        // reaches a detached pager.
        subscription.unsubscribe();
        subscription = null;

        viewPager.setAdapter(null);
        viewPager = null;
        adapter = null;

        if (newsBrowserSubscription != null) {
            newsBrowserSubscription.unsubscribe();
        }
        if (newsViewSubscription != null) {
            newsViewSubscription.unsubscribe();
        }
    }

    @Override
    public String getTitle() {
        // The title attribute wins; otherwise the localized news title is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
