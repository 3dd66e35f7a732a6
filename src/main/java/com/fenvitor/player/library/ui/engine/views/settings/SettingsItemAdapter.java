/*
 * Binds SettingsItem rows to a shared row layout. Each row shows its primary text, plus a switch
 * set to isChecked when that value is not null. Tapping the row or the switch posts the item on
 * the settings event bus, where screens that subscribed by the item's class act on it.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;

import java.util.List;

/**
 * The rows of a settings list: their text, and their switch when they have one.
 */
public class SettingsItemAdapter extends RecyclerView.Adapter<SettingsItemAdapter.ItemHolder> {
    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    private List<SettingsItem> settingsItems;

    public SettingsItemAdapter(List<SettingsItem> settingsItems) {
        this.settingsItems = settingsItems;
    }

    /**
     * Replaces the whole list and rebinds every row, since no finer-grained change is reported.
     */
    public void setSettingsItems(List<SettingsItem> settingsItems) {
        this.settingsItems = settingsItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.an_settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        SettingsItem item = settingsItems.get(position);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getPrimaryText());
        CompoundButton toggle = holder.itemView.findViewById(R.id.toggle);
        // A null isChecked hides the switch. Visibility is reset on every bind because holders are
        // reused across rows.
        toggle.setVisibility(item.isChecked() == null ? View.GONE : View.VISIBLE);
        // Boolean.TRUE.equals treats null as unchecked without unboxing a null.
        toggle.setChecked(Boolean.TRUE.equals(item.isChecked()));
        View.OnClickListener post = v -> SettingsEventBus.getInstance().post(item);
        holder.itemView.setOnClickListener(post);
        // The switch gets the same listener, so tapping it posts the item just like tapping the
        // row. The state it shows comes from the item on the next bind.
        toggle.setOnClickListener(post);
    }

    @Override
    public int getItemCount() {
        return settingsItems.size();
    }
}
