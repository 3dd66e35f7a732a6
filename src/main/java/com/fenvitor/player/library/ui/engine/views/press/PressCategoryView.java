/*
 * Lists the press articles of one category, or of the whole source when no category is given,
 * using the ArticlesList base class. The press source and category come from attributes, which
 * createUIObject fills when the view is opened from a group header. loadArticles starts two
 * requests: one fetches the category's name and sets it as the title on the UI thread, and the
 * other passes the posts to onArticlesLoaded. generateView records an analytics event for the
 * category before building. clean cancels both requests.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PressCategoryView extends ArticlesList {

    public static final String TYPENAME = "press_category";

    private String category = getUIAttributeStringValue("category", null);
    private String pressSource;
    private Subscription categorySubscription;
    private Subscription postsSubscription;

    public PressCategoryView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                             UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragmentManager, uiObject, privateParams);
        // Read in the constructor rather than at declaration. When the attribute yields null, the
        // station's news source is used directly.
        pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());
        if (pressSource == null) {
            pressSource = getStation().getNewsSource();
        }
        log("category", category);
    }

    public static UIObject createUIObject(UIComponent parent, String pressSource, String category) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // Unlike PressArticleView.createUIObject, these values go into the public params.
        uiObject.getParams().addAttribute(new UIAttribute("category", category));
        uiObject.getParams().addAttribute(new UIAttribute("press_source", pressSource));
        return uiObject;
    }

    @Override
    protected View generateView() {
        // With no source at all, no view is built and no analytics event is sent.
        if (pressSource == null) {
            return null;
        }
        if (category != null) {
            AnalyticsManager.getInstance().trackPressCategoryView(getStation(), category);
        }
        return super.generateView();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected  void loadArticles() {
        // The title request is made only for a named category; otherwise the title comes from
        // elsewhere and only the posts are fetched.
        if (category != null) {
            categorySubscription = PressManager.getInstance()
                    .getNewsCategoryObservable(category)
                    .subscribe(new Action1<NewsPostCategory>() {
                        @Override
                        public void call(final NewsPostCategory newsPostCategory) {
                            // Setting the title touches the UI, so it is moved to the UI thread.
                            getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setTitle(newsPostCategory.getName());
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }

        // A null category is passed through as is, so the posts request is made for the source
        // alone.
        postsSubscription = PressManager.getInstance().getNewsPosts(pressSource, category)
                .subscribe(new Action1<List<NewsPost>>() {
                    @Override
                    public void call(List<NewsPost> posts) {
                        onArticlesLoaded(posts);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        log(TAG, "can't load posts", throwable);
                    }
                });
    }

    @Override
    public void clean() {
        super.clean();
        // A title or posts still on their way no longer reach this view.
        if (categorySubscription != null) {
            categorySubscription.unsubscribe();
        }
        if (postsSubscription != null) {
            postsSubscription.unsubscribe();
        }
    }
}
