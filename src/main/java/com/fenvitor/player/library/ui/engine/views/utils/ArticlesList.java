/*
 * Builds a vertical RecyclerView list of article previews from configured row layouts, then fills
 * those previews with loaded articles (news posts, streams or channels). The view is built first:
 * rows are created from "row_layouts", cycling through them by the counts in "row_layouts_repeat",
 * until at least ten preview slots exist, with an optional title header as row zero. When a
 * subclass's loadArticles hands a response to onArticlesLoaded, rows are rebuilt or extended to
 * match the response size. Articles are then handed out in order, depth first, to every
 * ArticlePreview found in the rows.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryViewListAdapter;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for any Screen View that display a group of article previews
 */
public abstract class ArticlesList extends UIComponent {
    boolean hideTitle;
    /**
     * Copy of the latest response; its size is compared with articleViewsCount to decide whether
     * rows must be rebuilt or only extended.
     */
    private List<Object> entries = new ArrayList<>();
    /**
     * Number of ArticlePreview slots in the rows built so far, counted recursively through each
     * row's children.
     */
    private int articleViewsCount = 0;
    /**
     * Index of the row layout, and of its remaining repeat count, used for the next row.
     */
    private int repeatPosition = 0;
    //view stuff
    private List<UIObject> rowLayouts;
    private List<UIComponent> components;
    /**
     * Remaining repeat count per row layout, decremented as rows are built.
     */
    private List<Integer> rowLayoutsRepeat;
    private PressCategoryViewListAdapter adapter;
    private RecyclerView recyclerView;
    private String title;
    private TextView header;

    public ArticlesList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject listParamsUIComponent, UIObject privateUIObject) {
        super(context, parent, fragmentManager, listParamsUIComponent, privateUIObject);
        initRowLayout();
        hideTitle = getUIAttributeBooleanValue("hide_title_row", false);
        title = getUIAttributeStringValue("title", null);
    }

    /**
     * Reads the layouts and their repeat counts. The counts are copied so that decrementing them
     * does not alter the attribute's list. A count of 0 becomes -1, and decrementing from -1 never
     * reaches 0, so that layout repeats for every later row. For example, [2, 0] builds the first
     * layout twice, then the second for all further rows.
     */
    private void initRowLayout() {
        rowLayouts = getUIAttributeUIObjectListValue("row_layouts", null);
        rowLayoutsRepeat = getUIAttributeIntegerListValue("row_layouts_repeat", null);

        if (rowLayoutsRepeat != null) {
            rowLayoutsRepeat = new ArrayList<Integer>(rowLayoutsRepeat);
            for (int i = 0; i < rowLayoutsRepeat.size(); i++) {
                if (rowLayoutsRepeat.get(i) == 0) {
                    rowLayoutsRepeat.set(i, -1);
                }
            }
        }
    }

    /**
     * Adds rows until the total number of preview slots reaches count; a row holding three
     * previews adds 3. A null component from the factory still uses up one repeat of its layout.
     */
    private void addArticleViews(int count) {
        while(articleViewsCount < count) {
            UIObject uiObject = rowLayouts.get(repeatPosition);
            UIComponent component = UIComponentFactory.getUIComponent(uiObject.getAttributeStringValue("typename", null), uiObject.getParams(), uiObject.getPrivateParams(), getContext(), this, getFragmentManager());
            if (component != null) {
                components.add(component);
                articleViewsCount += countPressArticles(component);
            }
            rowLayoutsRepeat.set(repeatPosition, rowLayoutsRepeat.get(repeatPosition) - 1);
            if (rowLayoutsRepeat.get(repeatPosition) == 0) {
                repeatPosition++;
            }
        }
    }

    protected abstract void loadArticles();

    @Override
    protected View generateView() {
        // Without both layout attributes there is nothing to build, so no view is produced.
        if (rowLayouts == null || rowLayoutsRepeat == null) {
            return null;
        }
        View rootView = getLayoutInflater().inflate(R.layout.an_articles_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        components = new ArrayList<>();
        // Builds rows for at least ten articles before any data arrives.
        addArticleViews(10);
        header = TextView.createInstance(
                this,
                getUIAttributeStringValue("title_text_color",null),
                getUIAttributeStringValue("title_text_size",null),
                true);
        header.setHeightSize(new Size("80"));
        header.setWidthSize(new Size("99%"));
        if (!hideTitle) {
            // The header goes to index 0 so it is the first row; onArticlesLoaded relies on that
            // position when it cleans and rebuilds.
            components.add(0, header);
        }
        adapter = new PressCategoryViewListAdapter(components);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Loading starts only after components, the adapter and recyclerView are set, so
        // populateChildren finds them in place.
        loadArticles();
        return rootView;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        super.setTitle(title);
        header.setText(title);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * invoked each time the article list is loaded
     */
    protected void onArticlesLoaded(List response) {
        log("onArticlesLoaded " + (response != null ? response.size() : "null"));

        //create an entries list in order to know if need to reset the pager
        entries.clear();
        entries.addAll(response);
        //clean old component if the new response have smaller size
        if (entries.size() < articleViewsCount) {
            // Starts at 1 to skip the header, which is kept and added again below; a list
            // without a title has no header there.
            for (int i = hideTitle ? 0 : 1; i < components.size(); i++) {
                components.get(i).clean();
            }
            initRowLayout();
            articleViewsCount = 0;
            repeatPosition = 0;
            components.clear();
            if (!hideTitle) {
                components.add(header);
            }
        }
        // Grows the rows when the response is larger than the slots built; does nothing when there
        // are already enough.
        addArticleViews(entries.size());
        populateChildren(response);
    }

    //todo move this on background thread
    synchronized private void populateChildren(final List articles) {
        if (components == null || recyclerView == null) {
            log(TAG,"There are no components....");
            return;
        }
        log("populateChildren", articles.size());
        // Components are filled inside a Runnable posted to the RecyclerView, so the preview views
        // are changed on its UI thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // A single iterator is shared across the whole recursion, so articles go to
                // previews in depth-first order. Previews left over once it runs out keep their
                // earlier content.
                Iterator iterator = articles.iterator();
                for (UIComponent component : components) {
                    populate(component, iterator);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void populate(UIComponent component, Iterator iterator) {
        if (!iterator.hasNext()) {
            return;
        }
        // Each preview takes one entry. An entry that is not a NewsPost, Stream or Channel is
        // still consumed, and that preview stays unchanged.
        if (component instanceof ArticlePreview) {
            ArticlePreview articleView = (ArticlePreview) component;
            Object entry = iterator.next();
            if(entry instanceof NewsPost) {
                articleView.setContent((NewsPost) entry);
            } else if(entry instanceof Stream) {
                articleView.setContent((Stream) entry);
            } else if (entry instanceof Channel) {
                articleView.setContent((Channel) entry);
            }
        } else {
            if (component.getChildren() != null) {
                for(UIComponent subComponent : component.getChildren()) {
                    populate(subComponent, iterator);
                }
            }
        }
    }

    /**
     * Counts ArticlePreview leaves recursively. A preview counts 1 and is not searched further; a
     * component with no children counts 0.
     */
    private int countPressArticles(UIComponent component) {
        if(component instanceof ArticlePreview) {
            return 1;
        }
        int articleViewsCount = 0;
        List<UIComponent> children = component.getChildren();
        if (children != null) {
            for(UIComponent subComponent : component.getChildren()) {
                articleViewsCount += countPressArticles(subComponent);
            }
        }

        return articleViewsCount;
    }
}
