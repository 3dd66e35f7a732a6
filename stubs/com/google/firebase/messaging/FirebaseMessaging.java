/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging, not served here; its push service
 * can't be had): it keeps the topics the app subscribes to, and a message handed to it for one
 * of them goes to the app's own receiver, as the push service would send it.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Always succeeds at once; the real subscription goes over the network and can fail.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<>(true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return new Task<>(true);
    }

    /**
     * Hands the message to the app's FirebaseMessagingService when the app is subscribed to its
     * topic; false when it is not.
     */
    public boolean deliver(Context context, RemoteMessage message) throws ReflectiveOperationException {
        if (!topics.contains(message.getFrom().replace("/topics/", ""))) {
            return false;
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryIntentServices(event, 0)) {
            ((FirebaseMessagingService) Class.forName(receiver.serviceInfo.name).getDeclaredConstructor().newInstance())
                    .onMessageReceived(message);
        }
        return true;
    }
}
