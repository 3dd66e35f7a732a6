/*
 * Binds a replaceable list of notifications to rows of an_notifications_list_item.
 * setNotifications swaps the list and redraws. Stable ids taken from each notification's id let
 * RecyclerView keep rows matched across updates. When showTopics is set, each row looks up the
 * first of its topic ids through TopicsUtil for the station, shows that topic's name and stores
 * the topic's id in the view's tag.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.topics.TopicsUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the notifications list: title (bold while unread), message and age, and in the
 * unfiltered list the first topic, tagged with its id; each row's second child is its undo view.
 */
public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.NotificationHolder> {
    /**
     * The holder keeps no view references; binding finds the views by id each time.
     */
    static class NotificationHolder extends RecyclerView.ViewHolder {
        NotificationHolder(View itemView) {
            super(itemView);
        }
    }

    private final LayoutInflater inflater;
    private final Station station;
    private final boolean showTopics;
    /**
     * Starts empty, so the count is 0 before the first setNotifications.
     */
    private List<Notification> notifications = new ArrayList<>();

    public NotificationsListAdapter(LayoutInflater inflater, Station station, boolean showTopics) {
        this.inflater = inflater;
        this.station = station;
        this.showTopics = showTopics;
        // Set in the constructor because RecyclerView refuses this change once the adapter has
        // observers.
        setHasStableIds(true);
    }

    public void setNotifications(List<Notification> notifications) {
        // The list is kept by reference and is not copied.
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids must be unique within the list for stable ids to hold.
        return notifications.get(position).getId();
    }

    @NonNull
    @Override
    public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationHolder(inflater.inflate(R.layout.an_notifications_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationHolder holder, int position) {
        Notification notification = notifications.get(position);
        TextView title = holder.itemView.findViewById(R.id.title);
        title.setText(notification.getTitle());
        title.setTypeface(notification.isRead() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        ((TextView) holder.itemView.findViewById(R.id.message)).setText(notification.getMessage());
        ((TextView) holder.itemView.findViewById(R.id.date)).setText(DateUtil.getTimeAgo(notification.getDate()));
        TextView topicView = holder.itemView.findViewById(R.id.topic);
        // The topic is null when showTopics is off, when the id list is null or empty, or when the
        // lookup finds nothing.
        NotificationTopic topic = showTopics && notification.getTopicIds() != null && !notification.getTopicIds().isEmpty()
                ? TopicsUtil.getNotificationTopic(station, notification.getTopicIds().get(0)) : null;
        // Visibility, text and tag are all set on every branch because holders are recycled.
        // Without that, a row with no topic would keep the previous row's name and id.
        topicView.setVisibility(topic != null ? View.VISIBLE : View.GONE);
        topicView.setText(topic != null ? topic.getName() : null);
        topicView.setTag(topic != null ? topic.getId() : null);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
