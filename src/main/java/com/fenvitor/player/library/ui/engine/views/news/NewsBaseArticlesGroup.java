/*
 * The base of news article groups. prepareView builds the component described by the "layout"
 * attribute, adds it to the group's LinearLayout and then calls registerNewsSource. Subclasses
 * supply the news source and loadArticle. Once articles are there, populateChildren walks the
 * built tree and calls loadArticle for each ArticlePreview leaf, in depth-first order. clean
 * releases the subscription and the child tree and drops the source reader.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import rx.Subscription;

/**
 * A group of article previews: its "layout" attribute is built under the header, and its
 * ArticlePreview leaves are filled with the articles in order.
 */
public abstract class NewsBaseArticlesGroup extends Preview {
    /**
     * This is a cursor reset to 0 by populateChildren, for loadArticle to read while the leaves
     * are filled.
     */
    protected int articleIndex;
    protected UIComponent childComponent;
    protected SourceReader.SourceReaderListener sourceReaderListener;
    protected SourceReader sourceReader;
    protected Subscription subscription;

    public NewsBaseArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    public abstract void registerNewsSource();

    protected abstract void loadArticle(UIComponent articlePreview);

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        return R.id.linear;
    }

    @Override
    protected void prepareView(View view) {
        // The child is built with this group as its parent. registerNewsSource is called only
        // after the child's view is added, so the subclass can fill existing previews.
        UIObject layout = getUIAttributeUIObjectValue("layout", null);
        childComponent = UIComponentFactory.getUIComponent(layout.getAttributeStringValue("typename", null),
                layout.getParams(), layout.getPrivateParams(), getContext(), this, getFragmentManager());
        ((LinearLayout) view.findViewById(R.id.linear)).addView(childComponent.getView());
        registerNewsSource();
    }

    /**
     * Fills the ArticlePreview leaves under root, depth first, from the first article.
     */
    protected void populateChildren(UIComponent root) {
        // Resetting here makes each new fill start again from the first article.
        articleIndex = 0;
        fill(root);
    }

    private void fill(UIComponent component) {
        // An ArticlePreview is treated as a leaf: its children are not visited. Components with no
        // children list end the walk down that branch.
        if (component instanceof ArticlePreview) {
            loadArticle(component);
        } else if (component.getChildren() != null) {
            for (UIComponent child : component.getChildren()) {
                fill(child);
            }
        }
    }

    @Override
    public String getTitle() {
        // Without a "title" attribute, the group shows the localized default news title.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public void clean() {
        super.clean();
        // The subscription is released before the child tree is cleaned, so no result arrives into
        // components being torn down.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
        sourceReader = null;
        sourceReaderListener = null;
    }
}
