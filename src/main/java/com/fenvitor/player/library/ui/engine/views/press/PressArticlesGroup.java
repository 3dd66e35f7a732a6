/*
 * Fills a preview group with articles from one press category. prepareView builds the child
 * component tree from the layout attribute and adds it to the group's linear container, then
 * starts loadPosts. When the posts arrive they are stored, and populateChildren runs on the view's
 * thread: it walks the tree and gives each ArticlePreview the next post in turn. Clicking the
 * header opens the full PressCategoryView for the same source and category. clean cancels the
 * request and cleans the child tree.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.NewsPost;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class PressArticlesGroup extends Preview {

    public static final String TYPENAME = "press_articles_group";

    private String titleText = getUIAttributeStringValue("title", null);
    /**
     * Describes the child tree that shows the articles; its typename and params feed
     * UIComponentFactory in prepareView.
     */
    private UIObject layout = getUIAttributeUIObjectValue("layout", null);
    private String category = getUIAttributeStringValue("category", null);
    private String pressSource = getUIAttributeStringValue("press_source", getStation().getNewsSource());

    /**
     * Posts are shared between loadPosts and populateChildren through these fields; articleIndex
     * is the next post to hand out.
     */
    private List<NewsPost> posts;
    private Subscription subscription;
    private UIComponent childComponent;

    private int articleIndex = 0;

    public PressArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                              UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragmentManager, uiObject, privateParams);
        log("category", category);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        // Returning 0 for the content and header ids defers to Preview for what a zero id means.
        return 0;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void prepareView(View view) {
        // Without a press source no child tree is built and nothing is fetched.
        if (pressSource == null) {
            return;
        }

        LinearLayout linear = view.findViewById(R.id.linear);
        childComponent = UIComponentFactory.getUIComponent(
                layout.getAttribute("typename").getValue().toString(),
                layout.getParams(),
                layout.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager()
        );
        View childView = childComponent.getView();
        linear.addView(childView);

        loadPosts();
    }

    @Override
    protected void onHeaderClicked() {
        openView(PressCategoryView.createUIObject(this, pressSource, category));
    }

    private void loadPosts() {
        subscription = PressManager.getInstance().getNewsPosts(pressSource, category)
                .subscribe(new Action1<List<NewsPost>>() {
                    @Override
                    public void call(final List<NewsPost> list) {
                        // The view may no longer exist when the posts arrive; the result is then
                        // dropped.
                        if (view == null) {
                            return;
                        }
                        if (list == null) {
                            log("null list");
                            return;
                        }
                        log("got ", list.size(), " posts");
                        posts = list;
                        // Resetting the index before each fill means a repeated delivery starts
                        // again from the first post instead of going past the list's end.
                        articleIndex = 0;
                        view.post(new Runnable() {
                            public void run() {
                                populateChildren(childComponent);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "can't load posts", throwable);
                    }
                });
    }

    /**
     * Walks the tree depth-first in child order. For example, with three previews and two posts,
     * the first two previews get posts 0 and 1 and the third keeps whatever it showed before.
     * Components that are not previews and have no children are skipped.
     */
    private void populateChildren(UIComponent component) {
        if (component instanceof ArticlePreview) {
            if (articleIndex < posts.size()) {
                ((ArticlePreview) component).setContent(posts.get(articleIndex));
                articleIndex++;
            }
        } else {
            if (component.getChildren() == null) {
                return;
            }
            for (UIComponent item : component.getChildren()) {
                populateChildren(item);
            }
        }
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // The child tree is built by this group in prepareView, so it is cleaned here too.
        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }
}
