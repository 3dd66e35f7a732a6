/*
 * A Realm model of one received push notification, keyed by id; NotificationManager creates it on
 * arrival, queries it by stationId and flips its seen and read flags inside transactions.
 */
package com.fenvitor.player.library.managers.notifications;

import java.util.Date;
import java.util.List;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A push notification of a station, kept in Realm: seen once its list opened, read once tapped.
 * resourceType "stream" names the stream (resourceId) it plays.
 */
public class Notification extends RealmObject {
    /**
     * Primary key, so an insertOrUpdate with an existing id replaces that row instead of adding
     * another.
     */
    @PrimaryKey
    private long id;
    private String stationId;
    private String title;
    private String message;
    private String resourceType;
    private String resourceId;
    /**
     * The message's comma-separated topic ids split into a list; null when the message had none.
     */
    private List<String> topicIds;
    private Date date;
    /**
     * Both flags start false on a new notification; seen is set for a whole station at once, read
     * for one notification by id.
     */
    private boolean seen;
    private boolean read;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }

    public String getResourceId() { return resourceId; }
    public void setResourceId(String resourceId) { this.resourceId = resourceId; }

    public List<String> getTopicIds() { return topicIds; }
    public void setTopicIds(List<String> topicIds) { this.topicIds = topicIds; }

    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }

    public boolean isSeen() { return seen; }
    public void setSeen(boolean seen) { this.seen = seen; }

    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
}
