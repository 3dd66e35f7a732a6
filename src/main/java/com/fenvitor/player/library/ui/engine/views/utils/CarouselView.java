/*
 * Lays out the UIObjects in the "content" list as a horizontally scrolling RecyclerView. Items
 * with no typename, or whose component is null, has no view or is hidden, are skipped. When
 * "visible_items" is positive, each item's width is set so that this many items fit across the
 * parent's content width, with delimiter spacing. A start snap helper is added when "paginated" is
 * set or the visible item count is a whole number. After children change, onChildrenUpdated
 * refreshes the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.HorizontalSpaceItemDecoration;

import java.util.LinkedList;
import java.util.List;

public class CarouselView extends UIComponent {
    public static final String TYPENAME = "carousel";

    private LinkedList<UIComponent> components;
    /**
     * Number of items meant to fit on screen; it may be fractional, such as 2.5, to show part of
     * the next item. 0 means item widths are left as they are.
     */
    private double visibleItems = getUIAttributeDoubleValue( "visible_items",0);
    private boolean paginated = getUIAttributeBooleanValue( "paginated",false);
    private ListViewAdapter listAdapter;

    public CarouselView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject carouselUIComponent, UIObject privateUIObject) {
        super(context, parent, fragmentManager, carouselUIComponent,privateUIObject );
    }

    @Override
    protected View generateView() {
        RecyclerView view = (RecyclerView) getLayoutInflater().inflate(R.layout.an_carousel_view, null);
        List content = (List) getUIAttribute("content").getValue();
        components = new LinkedList<>();
        // The width must be taken from the parent before calculateComponentWidth, which divides
        // getWidth().
        setWidth(parent.getContentWidth());
        // TODO: get this from ui obj
        int horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_standard);
        // The gap between items, defaulting to the standard padding dimension.
        int delimiterSize = getUIAttributePixelValue("delimiter_size", horizontalPadding);
        int componentWidth = hasExplicitVisibleItems() ? calculateComponentWidth(delimiterSize) : 0;
        for (Object item : content) {
            UIObject itemUIObject = (UIObject) item;
            if (itemUIObject.getAttribute("typename") == null) {
                continue;
            }

            UIComponent uiComponent = UIComponentFactory.getUIComponent(itemUIObject.getAttribute("typename").getValue().toString(), itemUIObject.getParams(), itemUIObject.getPrivateParams(), getContext(), this, getFragmentManager());
            // The width is applied before the component's view is requested, so the view is built
            // with it.
            if (componentWidth > 0 && uiComponent != null) {
                uiComponent.getWidthSize().setValue(componentWidth);
            }
            if (uiComponent != null && uiComponent.getView() != null && !uiComponent.isHidden()) {
                components.add(uiComponent);
            }
        }

        listAdapter = new ListViewAdapter(components, 0); // TODO: see if we really need top and bottom padding, thus api params
        view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        view.addItemDecoration(new HorizontalSpaceItemDecoration(delimiterSize, horizontalPadding));
        view.setAdapter(listAdapter);
        // Example: visible_items 3 snaps even when not paginated, while 2.5 snaps only if
        // "paginated" is true.
        if (paginated || hasExplicitRoundNumberVisibleItems()) {
            new StartSnapHelper(delimiterSize).attachToRecyclerView(view);
        }
        return view;
    }

    private boolean hasExplicitVisibleItems() {
        return visibleItems > 0;
    }

    private boolean hasExplicitRoundNumberVisibleItems() {
        // A value is whole when its remainder modulo 1 is zero, such as 3.0 but not 3.5.
        return hasExplicitVisibleItems() && visibleItems % 1 == 0;
    }

    private int calculateComponentWidth(int delimiterSize) {
        // The space left after ceil(visibleItems) + 3 delimiters is split across visibleItems.
        // Example: width 1000, delimiter 10 and 2.5 items gives (1000 - 6 * 10) / 2.5 = 376
        // pixels.
        return (int) (((float)getWidth() - (Math.ceil(visibleItems) + 3) * delimiterSize) / visibleItems);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public void onChildrenUpdated() {
        if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
