package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * A component shown as a card: a header with its title, which opens more, over its content.
 */
public abstract class Preview extends UIComponent {
    public Preview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    protected abstract int getLayoutViewId();

    /**
     * The id of the view the content goes in; 0 for none.
     */
    protected abstract int getContentViewId();

    /**
     * The header's background drawable; 0 for none.
     */
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    protected abstract void prepareView(View view);

    protected abstract void onHeaderClicked();

    @Override
    protected View generateView() {
        // Inflated without a parent, so the layout root's own layout_width and layout_height are
        // not applied here.
        view = getLayoutInflater().inflate(getLayoutViewId(), null);
        // The header is optional: a layout without R.id.header gets no title and no click
        // handling.
        View header = view.findViewById(R.id.header);
        if (header != null) {
            // A layout with a header must also hold R.id.title, or setText fails on null.
            android.widget.TextView title = view.findViewById(R.id.title);
            title.setText(getTitle());
            // With 0 the header keeps the background its layout gives it.
            if (getDefaultHeaderBackground() != 0) {
                header.setBackgroundResource(getDefaultHeaderBackground());
            }
            // The row hides for a missing title as well as for hide_title_row.
            boolean hidden = getTitle() == null || getUIAttributeBooleanValue("hide_title_row", false);
            // A title row of its own hides alone: the header then holds more than the title.
            (title.getParent() == header ? header : title).setVisibility(hidden ? View.GONE : View.VISIBLE);
            header.setOnClickListener(v -> onHeaderClicked());
        }
        // Runs after the header is set up and after view is assigned, so subclasses can fill the
        // content and read the field.
        prepareView(view);
        return view;
    }
}
