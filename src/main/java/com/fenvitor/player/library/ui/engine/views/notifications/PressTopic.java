package com.fenvitor.player.library.ui.engine.views.notifications;

/**
 * A press category's push topic, and whether the app follows it.
 */
public class PressTopic {
    private String name;
    private String topicId;
    /**
     * Whether the app follows this topic; topicId names the push topic.
     */
    private boolean active;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getTopicId() { return topicId; }
    public void setTopicId(String topicId) { this.topicId = topicId; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
