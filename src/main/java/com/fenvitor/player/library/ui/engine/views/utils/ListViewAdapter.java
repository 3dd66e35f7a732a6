/*
 * Shows a list of engine components in a RecyclerView. Each holder gets an empty, vertically
 * padded FrameLayout, and binding moves the component's existing view into that frame. The list is
 * kept by reference, so getItemCount always reports its current size.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.List;

/**
 * Shows components in a RecyclerView, each in a row with the given padding above and below.
 */
public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ComponentHolder> {
    static class ComponentHolder extends RecyclerView.ViewHolder {
        ComponentHolder(FrameLayout row) {
            super(row);
        }
    }

    private final List<UIComponent> components;
    private final int verticalPadding;

    public ListViewAdapter(List<UIComponent> components, int verticalPadding) {
        this.components = components;
        this.verticalPadding = verticalPadding;
    }

    @Override
    public ComponentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The frame starts empty and gets its component at bind time. Casting parent assumes the
        // adapter is attached to a RecyclerView that has a layout manager.
        FrameLayout row = new FrameLayout(parent.getContext());
        // a list's rows fill its width; a carousel's keep their components' widths
        int width = ((RecyclerView) parent).getLayoutManager().canScrollVertically() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        row.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height wraps content, so a 40 px view with a verticalPadding of 8 gives a 56 px row.
        row.setPadding(0, verticalPadding, 0, verticalPadding);
        return new ComponentHolder(row);
    }

    @Override
    public void onBindViewHolder(ComponentHolder holder, int position) {
        FrameLayout row = (FrameLayout) holder.itemView;
        // Rows are recycled, so the view of the component shown before has to go first.
        row.removeAllViews();
        View view = components.get(position).getView();
        // A View can have only one parent, and addView throws if the component's view still sits
        // in an older row or another container.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        row.addView(view);
    }

    @Override
    public int getItemCount() {
        return components.size();
    }
}
