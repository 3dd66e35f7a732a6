package com.fenvitor.player.library.ui.engine.views.press;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.utils.ListViewAdapter;

import java.util.List;

/**
 * The rows of an articles list, one component each.
 */
public class PressCategoryViewListAdapter extends ListViewAdapter {
    public PressCategoryViewListAdapter(List<UIComponent> components) {
        super(components, 0);
    }
}
