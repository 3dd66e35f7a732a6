/*
 * A settings screen component whose view is a vertical list with a single notifications entry.
 * generateView subscribes to the settings event bus for that entry type, and when an entry arrives
 * it opens the station's notification settings view. clean drops that subscription. A tap on the
 * row travels from the adapter to the bus and then to this component's subscriber.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsSettingsView;

import java.util.Collections;

import rx.Subscription;

/**
 * The settings screen: its entry opens the station's notification settings.
 */
public class SettingsList extends UIComponent {
    public static final String TYPENAME = "settings_list";

    private Subscription subscription;

    /**
     * The entry to the notification settings.
     */
    static class NotificationsEntry extends SettingsItem {
        @Override
        public String getPrimaryText() {
            // The label is fetched through the strings manager each time a row is bound.
            return StringsManager.getInstance().getString(R.string.an_notifications_settings);
        }
    }

    public SettingsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    protected View generateView() {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Collections.singletonList is fixed-size, so rows can only be changed by giving the
        // adapter a new list through setSettingsItems.
        list.setAdapter(new SettingsItemAdapter(Collections.singletonList(new NotificationsEntry())));
        // Filtering by the NotificationsEntry class means rows of other SettingsItem types posted
        // on the shared bus are ignored here.
        subscription = SettingsEventBus.getInstance().observeEvents(NotificationsEntry.class)
                .subscribe(entry -> openView(NotificationsSettingsView.createUIObject(this, getStationId())));
        return list;
    }

    @Override
    public void clean() {
        super.clean();
        // The null check covers clean running before any view was generated. Resetting the field
        // to null makes a second clean do nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_settings);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
