package com.fenvitor.player.library.managers.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's receiver of push messages: each is a station's notification.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the message's data map is used. NotificationManager must be initialized before a
        // message arrives.
        NotificationManager.getInstance().onMessageReceived(message.getData());
    }
}
