/*
 * Shows a station's notifications in a swipeable list, optionally narrowed to one topic taken from
 * the "topic" UI attribute. generateView builds the RecyclerView and the swipe and tap listeners,
 * then subscribes to the station's notification query; that query's change listener filters by
 * topic and hands the result to the adapter. A swiped row stays pending until it is deleted,
 * undone or times out, and only then is the notification removed through NotificationManager.
 * Tapping a row marks it read and either plays a linked stream or opens a URL found in the
 * message. Each view generation also tracks a screen view and marks the station's notifications as
 * seen, and clean detaches the query listener.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsUtil;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.SwipeableItemClickListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification list view
 */

public class NotificationsList extends UIComponent {

    public static final String TYPENAME = "notifications_list";
    /**
     * Attribute key for the topic filter; when the attribute is absent the whole station list is
     * shown.
     */
    private static final String PARAM_TOPIC = "topic";

    private NotificationsListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Live notification query, kept so clean can detach its change listener; null before
     * generateView and after clean.
     */
    private RealmResults<Notification> subscription;
    /**
     * Read once in the constructor; null means an unfiltered list and the generic title.
     */
    private String topic;

    public NotificationsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject parentObject) {
        super(context, parent, fragmentManager, uiObject, parentObject);
        topic = getUIAttributeStringValue(PARAM_TOPIC);
    }

    @Override
    protected View generateView() {
        // get layout
        final View view = getLayoutInflater().inflate(R.layout.an_notifications_list, null);

        // set divider
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),R.drawable.an_notifications_list_divider));

        // The last argument is true only when no topic filter is set.
        adapter = new NotificationsListAdapter(getLayoutInflater(), getStation(), topic == null);
        recyclerView.setAdapter(adapter);

        // Create recycler view swipable touch listener
        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(recyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                                // Runs once a pending dismiss is committed; the adapter's item id
                                // for that position is used as the id of the notification to
                                // remove, and the query's change listener then refreshes the list.
                                NotificationManager.getInstance().removeNotification(adapter.getItemId(position));
                            }

                            @Override
                            public void onPendingDismiss(RecyclerViewAdapter recyclerView, int position) {
                            }
                        });
        // A swiped row waits 3000 ms (3 s) before onDismiss removes it, giving time to press undo.
        touchListener.setDismissDelay(3000);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getContext(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Log.d(TAG, "onItemClick");
                        // Delete and undo are buttons on a pending row: delete commits the dismiss
                        // at once, undo restores the row.
                        if (view.getId() == R.id.delete) {
                            Log.d(TAG, "delete");
                            touchListener.processPendingDismisses();
                        } else if (view.getId() == R.id.undo) {
                            Log.d(TAG, "undo");
                            touchListener.undoPendingDismiss();
                        } else {
                            // A tag on the tapped view is used as a topic value and opens a nested
                            // list filtered by it, through the private factory below.
                            if (view.getTag() != null) {
                                String url = view.getTag().toString();
                                openView(createUIObject(NotificationsList.this, url));
                            }
                            Notification notification = adapter.getItem(position);
                            // Read notifications are not marked again.
                            if (!notification.isRead()) {
                                Log.d(TAG, "mark as read");
                                NotificationManager.getInstance().markNotificationAsAread(notification.getId());
                            }

                            if (notification.getMessage() != null) {
                                // Resource type "stream" plays the stream looked up by resource
                                // id, and an unknown id does nothing; any other type opens the
                                // first URL that StringUtil extracts from the message, if any.
                                if ("stream".equals(notification.getResourceType())) {
                                    Stream stream = ChannelsManager.getInstance().getStream(notification.getResourceId());
                                    if (stream != null) {
                                        PlayerManager.getInstance().play(stream);
                                    }
                                } else {String url = StringUtil.getUrl(notification.getMessage());
                                    if (url != null) {
                                        Log.d(TAG, "open url " + url);
                                        openView(WebView.createUIObject(NotificationsList.this, url));
                                    }
                                }
                            }
                        }
                    }
                }
        ));

        // Change events on this query rebuild the list, so removals and read marks show up without
        // manual refresh.
        subscription = NotificationManager.getInstance().subscribeToStationNotifications(getStationId());
        subscription.addChangeListener(items -> {
            Log.d(TAG, "got " + items.size() + " notifications");
            List<Notification> list = new ArrayList<>();
            // With a topic, only items whose topic id list contains it are kept; an item with null
            // topic ids is dropped. Example: topic "news" keeps an item tagged ["news", "sport"]
            // but skips an untagged one.
            if (topic != null) {
                for (Notification item : items) {
                    if (item.getTopicIds() != null && item.getTopicIds().contains(topic)) {
                        list.add(item);
                    }
                }
            } else {
                list.addAll(items);
            }
            adapter.setNotifications(list);
        });

        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()),
                AnalyticsManager.ScreenName.notifications_list);
        // Opening the list marks all of this station's notifications as seen.
        NotificationManager.getInstance().markStationNotificationsAsSeen(getStationId());
        return view;
    }

    @Override
    public String getTitle() {
        // Without a topic the generic string is shown; otherwise the topic's own name is looked up
        // for this station.
        if(topic == null){
            return StringsManager.getInstance().getString(R.string.an_notifications);
        }else {
            return TopicsUtil.getNotificationTopic(getStation(), topic).getName();
        }
    }

    @Override
    public View getActionView(int iconColor) {
        // get layout
        View view = getLayoutInflater().inflate(R.layout.an_notifications_list_action, null);
        // The settings icon takes the caller's tint and opens the settings view scoped to this
        // station.
        ImageView btn = view.findViewById(R.id.settings);
        btn.setColorFilter(iconColor);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openView(NotificationsSettingsView.createUIObject(NotificationsList.this, getStationId()));
            }
        });
        return view;
    }

    public static UIObject createUIObject(UIComponent parent, boolean all) {
        // No topic attribute is added, so the list opens unfiltered.
        return new UIObject(TYPENAME, parent);
    }

    /**
     * Used by the row tap handler to open a list filtered to a tag's topic.
     */
    private static UIObject createUIObject(UIComponent parent, String topic) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getParams().addAttribute(new UIAttribute(PARAM_TOPIC, topic));
        return uiObject;
    }

    @Override
    public void clean() {
        super.clean();
        // The null check makes repeated clean calls, or clean before generateView, harmless.
        if (subscription != null) {
            subscription.removeAllChangeListeners();
            subscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
