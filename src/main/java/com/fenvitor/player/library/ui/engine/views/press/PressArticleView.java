/*
 * Shows one press article in a swipeable pager of the articles in its category. generateView adds
 * a ViewPager to the inflated frame and fetches the article by id. If no category is configured,
 * the first category of the article is taken, and loadContent then fetches that category's posts.
 * Once the posts arrive, a PressArticleViewPagerAdapter is built from their ids on the view's
 * thread and the pager moves to the page of the requested article. createUIObject builds the
 * object that other views use to open this one for a given article id.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NewsPost;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class PressArticleView extends UIComponent {
    private static final String TAG = PressArticleView.class.getSimpleName();

    public static final String TYPENAME = "press_article";

    /**
     * The article id comes from this component's attributes; createUIObject supplies it through
     * the private params.
     */
    private String id = getUIAttributeStringValue("article_id", null);
    private String category = getUIAttributeStringValue("category", null);
    /**
     * Falls back to the station's news source; when both are absent generateView builds nothing.
     */
    private String pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());
    private String title = getUIAttributeStringValue("title", null);
    /**
     * Both ad lists are passed unchanged to the pager adapter and may be null.
     */
    private ArrayList<String> adUnits = getUIAttributeStringListValue("ad_units", null);
    private ArrayList<String> adPositions = getUIAttributeStringListValue("ad_positions", null);

    private ViewPager viewPager;
    private PressArticleViewPagerAdapter adapter;

    public PressArticleView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                            UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragmentManager, uiObject, privateParams);
    }

    @Override
    protected View generateView() {
        if (pressSource == null) {
            return null;
        }
        final View view = getLayoutInflater().inflate(R.layout.an_press_article, null);

        viewPager = new ViewPager(view.getContext());
        // A generated id gives the code-created pager an id, which a ViewPager needs for saving
        // and restoring its pages.
        viewPager.setId(View.generateViewId());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout) view).addView(viewPager, params);
        // On a first build the adapter field holds nothing yet; the pager receives its real
        // adapter in loadContent.
        viewPager.setAdapter(adapter);

        // Two requests run in sequence: this one resolves the category when none is configured,
        // and loadContent then fetches the page list. Errors are only logged, which leaves an
        // empty pager.
        PressManager.getInstance()
                .getNewsPostById(id)
                .subscribe(new Action1<NewsPost>() {
                    @Override
                    public void call(NewsPost newsPost) {
                        if (category == null && !newsPost.getCategories().isEmpty()) {
                            // With no category configured, the first category of the fetched
                            // article is used, if it has one.
                            category = newsPost.getCategories().get(0).getId();
                        }
                        loadContent(view, category);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "can't load article...", throwable);
                    }
                });

        return view;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public static UIObject createUIObject(UIComponent parent, String articleId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("article_id", articleId));
        return uiObject;
    }

    @Override
    protected String getDefaultHeight() {
        return "100%";
    }

    private void loadContent(final View view, final String category) {
        PressManager.getInstance().getPostsByCategory(category).subscribe(
                new Action1<List<NewsPost>>() {
                    @Override
                    public void call(final List<NewsPost> posts) {
                        // A null post list leaves the pager as it is.
                        if (view == null || posts == null) {
                            return;
                        }
                        log("got ", posts.size(), " posts");
                        // The adapter and pager are changed inside view.post, so the callback may
                        // arrive on another thread.
                        view.post(new Runnable() {
                            public void run() {
                                // Page order follows the order of posts in the category response.
                                List<String> ids = articleIds(posts);
                                // Returns -1 when the article is not in the category list;
                                // that opens the first page.
                                int position = ids.indexOf(id);

                                // A new adapter replaces any earlier one each time posts arrive;
                                // this view is handed in as the adapter's parent component.
                                adapter = new PressArticleViewPagerAdapter(getFragmentManager(), pressSource, ids, getStationId(), adUnits, adPositions, PressArticleView.this);
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(adapter.getPagePosition(position));
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "can't load posts", throwable);
                    }
                }
        );
    }

    /**
     * Keeps the order of the posts, which indexOf relies on to find the starting page.
     */
    private List<String> articleIds(List<NewsPost> posts) {
        List<String> ids = new ArrayList<>();
        for (NewsPost post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
