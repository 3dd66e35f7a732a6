/*
 * Builds container components directly from UIObject trees through UIComponentFactory in a plain
 * AppCompatActivity and checks the views that result. The tests cover carousel item width and
 * snapping, the dropping of children of unknown type, and frame gravity from align. Each node
 * carries its type in a typename attribute. build passes the node's params and private params,
 * together with the activity and the parent, to the factory. carousel wraps a carousel node in a
 * frame and returns that child after the frame's view is built.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainersTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static UIObject node(String typename, UIAttribute... privateParams) {
        UIObject node = new UIObject(new UIAttribute("typename", typename));
        for (UIAttribute attribute : privateParams) {
            node.getPrivateParams().addAttribute(attribute);
        }
        return node;
    }

    /**
     * Makes count container_with_title nodes titled Item 0, Item 1 and so on, each with an empty
     * UIObject as content.
     */
    private static List<UIObject> titled(int count) {
        List<UIObject> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(node("container_with_title", new UIAttribute("title", "Item " + i), new UIAttribute("content", new UIObject())));
        }
        return items;
    }

    private UIComponent build(UIObject node, UIComponent parent) {
        return UIComponentFactory.getUIComponent(node.getAttributeStringValue("typename", null), node.getParams(),
                node.getPrivateParams(), activity, parent, activity.getSupportFragmentManager());
    }

    private UIComponent carousel(UIAttribute... attributes) {
        UIObject frame = node("frame", new UIAttribute("content", List.of(node("carousel", attributes))));
        UIComponent root = build(frame, null);
        // Builds the frame's view before the carousel component is read from the root's children.
        root.getView();
        return root.getChildren().get(0);
    }

    @Test
    public void carouselSplitsTheWidthAndSnapsWholeOrPaginatedItemsToTheStart() {
        UIComponent carousel = carousel(new UIAttribute("visible_items", 2.5), new UIAttribute("delimiter_size", 10),
                new UIAttribute("content", titled(3)));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int delimiter = Math.round(10 * activity.getResources().getDisplayMetrics().density);
        // The screen width minus six delimiters, divided by 2.5 visible items; at width 480 and
        // density 1 the delimiter is 10, giving (480 - 60) / 2.5 = 168.
        int expected = (int) ((width - (3 + 3) * delimiter) / 2.5f);
        assertEquals(expected, carousel.getChildren().get(0).getView().getLayoutParams().width);
        // With 2.5 visible items and no pagination, the carousel sets no fling listener, so it
        // does not snap.
        assertNull(((RecyclerView) carousel.getView()).getOnFlingListener());

        UIComponent whole = carousel(new UIAttribute("visible_items", 3), new UIAttribute("content", titled(4)));
        // A whole number of visible items, or paginated set to true, installs a StartSnapHelper as
        // the fling listener.
        assertTrue(((RecyclerView) whole.getView()).getOnFlingListener() instanceof StartSnapHelper);
        UIComponent paginated = carousel(new UIAttribute("paginated", true), new UIAttribute("content", titled(4)));
        assertTrue(((RecyclerView) paginated.getView()).getOnFlingListener() instanceof StartSnapHelper);
    }

    @Test
    public void aChildOfAnUnknownTypeIsLeftOut() {
        // Both unknown nodes are dropped, the top-level one and the one inside the titled
        // container: the frame keeps one child, and the container's content layout stays empty.
        UIObject frame = node("frame", new UIAttribute("content", List.of(node("unknown"),
                node("container_with_title", new UIAttribute("content", node("unknown"))))));
        FrameLayout view = (FrameLayout) build(frame, null).getView();
        assertEquals(1, view.getChildCount());
        assertEquals(0, ((FrameLayout) view.getChildAt(0).findViewById(R.id.container_with_title_content)).getChildCount());
    }

    @Test
    public void frameChildrenGetTheGravityOfTheirAlign() {
        // align maps to FrameLayout gravity: right gives RIGHT, bottom right combines RIGHT and
        // BOTTOM, and no align leaves UNSPECIFIED_GRAVITY.
        UIObject frame = node("frame", new UIAttribute("content", List.of(
                node("container_with_title", new UIAttribute("align", "right"), new UIAttribute("content", new UIObject())),
                node("container_with_title", new UIAttribute("align", "bottom right"), new UIAttribute("content", new UIObject())),
                node("container_with_title", new UIAttribute("content", new UIObject())))));
        FrameLayout view = (FrameLayout) build(frame, null).getView();
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) view.getChildAt(0).getLayoutParams()).gravity);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getChildAt(1).getLayoutParams()).gravity);
        assertEquals(FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, ((FrameLayout.LayoutParams) view.getChildAt(2).getLayoutParams()).gravity);
    }
}
