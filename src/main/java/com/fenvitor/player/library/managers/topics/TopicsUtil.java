package com.fenvitor.player.library.managers.topics;

import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Looks up a station's notification topics.
 */
public final class TopicsUtil {
    private TopicsUtil() {
    }

    /**
     * The station's topic of the id; null when it has none such.
     */
    public static NotificationTopic getNotificationTopic(Station station, String topicId) {
        if (station != null && station.getNotificationTopics() != null) {
            for (NotificationTopic topic : station.getNotificationTopics()) {
                // A null topicId matches nothing. When ids repeat, the first matching topic is
                // returned.
                if (topic.getId().equals(topicId)) {
                    return topic;
                }
            }
        }
        return null;
    }
}
