/*
 * Shows a titled header above a single child component built from the "content" UIObject. The
 * child's view is placed in a FrameLayout content area, which is hidden when the content has no
 * typename. prepareView hides the "all" view in the layout. A header click goes to openTarget.
 * clean releases the child and detaches its view, on top of the base cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

public class ContainerWithTitle extends Preview {
    public static final String TYPENAME = "container_with_title";

    /**
     * Child built from the "content" attribute; null when there is no typename or the factory
     * returns nothing.
     */
    private UIComponent contentComponent;

    private String title;
    private FrameLayout contentView;

    public ContainerWithTitle(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject componentParams, UIObject privateUIObject) {
        super(context, parent, fragmentManager, componentParams, privateUIObject);
        title = getUIAttributeStringValue("title", null);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_container_with_title;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        // 0 gives no default header background resource.
        return 0;
    }

    @Override
    protected int getContentViewId() {
        return R.id.container_with_title_content;
    }

    @Override
    protected void prepareView(View view) {
        view.findViewById(R.id.all).setVisibility(View.GONE);
        contentView = view.findViewById(R.id.container_with_title_content);
        UIObject uiContent = (UIObject) getUIAttribute("content").getValue();
        if(uiContent.getAttribute("typename") != null) {
            contentComponent = UIComponentFactory.getUIComponent(uiContent.getAttribute("typename").getValue().toString(), uiContent.getParams(), uiContent.getPrivateParams(), getContext(), this, getFragmentManager());
            // A typename that the factory doesn't know, or a component with no view, adds nothing.
            if (contentComponent != null && contentComponent.getView() != null) {
                contentView.addView(contentComponent.getView());
            }
        } else {
            // With no typename there is no child, so the content area is collapsed rather than
            // left empty.
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHeaderClicked() {
        openTarget();
    }

    @Override
    public void clean() {
        // The parent's cleanup runs first, then the child is cleaned and the content area is
        // emptied. References are dropped so the views can be released.
        super.clean();
        if(contentComponent != null) {
            contentComponent.clean();
            contentComponent = null;
        }
        if(contentView != null) {
            contentView.removeAllViews();
            contentView = null;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
