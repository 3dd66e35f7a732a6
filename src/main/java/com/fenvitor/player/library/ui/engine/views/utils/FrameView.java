/*
 * Stacks the components from the "content" list as overlapping children of a single FrameLayout.
 * Each child's position is set from its own "align" attribute. Content items with no typename, or
 * whose component is null or has no view, are skipped. The frame reports that it needs extra
 * bottom space when any child that implements PagerView.ExtraBottomView needs it.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

public class FrameView extends UIComponent implements PagerView.ExtraBottomView {
    public static final String TYPENAME = "frame";
    private static final String BOTTOM = "bottom";
    private static final String RIGHT = "right";
    /**
     * Children in drawing order: each later one is added on top of the earlier ones. Null until
     * generateView runs, and again after clean.
     */
    private List<UIComponent> components;

    public FrameView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject frameComponentParams, UIObject privateUIObject) {
        super(context, parent, fragmentManager, frameComponentParams,privateUIObject);
    }

    @Override
    protected View generateView() {
        FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.an_frame_view, null);
        List content = (List) getUIAttribute("content").getValue();
        components = new ArrayList<>();
        for (Object item : content) {
            UIObject itemUIObject = (UIObject) item;
            if (itemUIObject.getAttribute("typename") == null) {
                continue;
            }

            UIComponent uiComponent = UIComponentFactory.getUIComponent(itemUIObject.getAttribute("typename").getValue().toString(), itemUIObject.getParams(), itemUIObject.getPrivateParams(), getContext(), this, getFragmentManager());
            if (uiComponent != null && uiComponent.getView() != null) {
                components.add(uiComponent);
            }
        }

        for (UIComponent component : components) {
            View componentView = component.getView();
            FrameLayout.LayoutParams defaultParams;
            if(componentView.getLayoutParams() != null){
                // Keeps the child's own width and height when it already has layout params;
                // otherwise it wraps content in both directions.
                defaultParams = new FrameLayout.LayoutParams(componentView.getLayoutParams());
            } else {
                defaultParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            UIAttribute alignAttribute = component.getUIAttribute("align");
            if(alignAttribute != null) {
                String align = alignAttribute.getStringValue("");
                // Gravity is rebuilt from zero, so an "align" value with neither keyword leaves no
                // gravity bits set.
                defaultParams.gravity = 0;
                // A substring test, so "bottom right", "bottom_right" and "right" all match; any
                // other word, such as left or top, is ignored.
                if (align.contains(RIGHT)) {
                    defaultParams.gravity |= Gravity.RIGHT;
                }
                if (align.contains(BOTTOM)) {
                    defaultParams.gravity |= Gravity.BOTTOM;
                }
            }
            componentView.setLayoutParams(defaultParams);
            view.addView(componentView);
            // Logs each child's class and final width and height, which helps when checking
            // placement.
            Log.d(TAG, component.getClass().getSimpleName() + " " + componentView.getLayoutParams().width + " " + componentView.getLayoutParams().height);
        }

        return view;
    }

    @Override
    public boolean needExtraBottom() {
        // makes sure the child components have been created
        getView();
        boolean needExtraBottom = false;
        // ORs the answers of every child that implements ExtraBottomView and ignores the others.
        // With no such child the result is false.
        for (UIComponent component : components) {
            if (component instanceof PagerView.ExtraBottomView) {
                needExtraBottom |= ((PagerView.ExtraBottomView) component).needExtraBottom();
            }
        }
        return needExtraBottom;
    }

    @Override
    public void clean() {
        super.clean();
        // The list is only emptied, and the children themselves are not cleaned here.
        if(components != null) {
            components.clear();
            components = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }
}
