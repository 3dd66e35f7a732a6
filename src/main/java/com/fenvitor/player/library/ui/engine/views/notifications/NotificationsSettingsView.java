/*
 * Builds the notification settings screen: for each station it lists an on/off row for the
 * station's notifications, then rows for its notification topics and press-category topics.
 * generateView starts several Rx subscriptions. The station status stream and a zip of subscribed
 * topics with news categories both end in updateList, which rebuilds the rows. Three
 * SettingsEventBus streams turn row clicks into calls on NotificationManager or TopicsManager.
 * When the POST_NOTIFICATIONS permission is missing, the list is hidden and a message with a
 * button to the app's system settings is shown instead. The activity lifecycle is observed so that
 * onResume rechecks the permission, and clean ends every subscription and removes the observer.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsEventBus;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItemAdapter;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Notifications settings view
 */

public class NotificationsSettingsView extends UIComponent implements DefaultLifecycleObserver {

    public static final String TYPENAME = "settings_notifications";
    /**
     * Private parameter key that limits the screen to one station; a null stationId lists every
     * station that passes the other checks.
     */
    private static final String PARAM_NOTIFICATION_STATION = "notification_station_id";

    private String stationId;
    private Subscription subscriptionNotification;
    private Subscription subscriptionPress;
    private Subscription subscriptionTopic;
    /**
     * Maps a station id to its press topics. It is synchronized because the zip callback writes
     * it, possibly off the main thread, while updateList reads it on the main thread.
     */
    private Map<String,List<PressTopic>> mapPressNotifications;
    private RecyclerView recyclerView;
    private SettingsItemAdapter settingsItemAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Latest status list from NotificationManager; updateList iterates it to build rows.
     */
    private List<NotificationByStation> notificationByStations;
    private Subscription subscriptionStatusNotification;
    private Subscription subscriptionStatusTopic;

    private LinearLayout permissionContainer;
    private Button permissionButton;
    private TextView permissionMessage;

    public NotificationsSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject parentObject) {
        super(context, parent, fragmentManager, uiObject, parentObject);
        // Registering as a lifecycle observer lets onResume refresh the permission state after the
        // user returns from system settings. A failure to register is printed and ignored.
        mapPressNotifications = Collections.synchronizedMap(new HashMap<>());
        stationId = getUIAttributeStringValue(PARAM_NOTIFICATION_STATION, null);
        if (context != null) {
            try {
                context.getLifecycle().addObserver(this);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // The permission may have changed while the activity was in the background.
        updatePermissionUI();
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_settings_notifications, null);
        recyclerView = view.findViewById(R.id.settings_list);
        permissionContainer = view.findViewById(R.id.permission_container);
        permissionMessage = view.findViewById(R.id.permission_message);
        permissionMessage.setText(StringsManager.getInstance().getString(R.string.an_notifications_permission_message));
        permissionButton = view.findViewById(R.id.permission_button);
        permissionButton.setText(StringsManager.getInstance().getString(R.string.an_go_to_settings));
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.isAutoMeasureEnabled();
        recyclerView.setLayoutManager(linearLayoutManager);
        // Opens this package's system app details page, where notification permission can be
        // granted.
        permissionButton.setOnClickListener((View clickView)-> {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
            }catch (Throwable ex){
                ex.printStackTrace();
            }
        });

        // Each emission replaces the stored status list and rebuilds the rows.
        subscriptionStatusNotification = NotificationManager.getInstance().subscribeToNotificationsStatus(new Action1<List<NotificationByStation>>() {
            @Override
            public void call(List<NotificationByStation> notificationByStations) {
                NotificationsSettingsView.this.notificationByStations = notificationByStations;
                updateList();
            }
        });

        // Zips subscribed topic ids with the news categories of the station's news source.
        // Categories without a notification topic id are skipped, and a topic is active when its
        // id is subscribed. Example: categories A (topic t1) and B (no topic) with subscribed [t1]
        // give one active PressTopic for A, stored under the current station's id.
        subscriptionStatusTopic = TopicsManager.getInstance().getSubscribedTopics()
                .zipWith(PressManager.getInstance().getNewsCategories(getStation().getNewsSource()), new Func2<List<String>, List<NewsPostCategory>, Object>() {
                    @Override
                    public Object call(List<String> enabledTopics, List<NewsPostCategory> newsPostCategories) {
                        List<PressTopic> pressTopics = new ArrayList<>();
                        for (NewsPostCategory category: newsPostCategories) {
                            if(category.getNotificationTopicId() != null) {
                                PressTopic topic = new PressTopic();
                                topic.setName(category.getName());
                                topic.setTopicId(category.getNotificationTopicId());
                                topic.setActive(enabledTopics.contains(category.getNotificationTopicId()));
                                pressTopics.add(topic);
                            }
                        }
                        mapPressNotifications.put(getStationId(), pressTopics);
                        // The value is ignored downstream; the emission only signals updateList on
                        // the main thread.
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object results) {
                        updateList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });


        // Clicks from the settings adapter arrive through the event bus, and each item type has
        // its own stream, observed on the main thread.
        subscriptionNotification = SettingsEventBus.getInstance().observeEvents(NotificationsSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SettingsItem>() {
                    @Override
                    public void call(SettingsItem settingsItem) {
                        notificationSettingsItemClicked((NotificationsSettingsItem)settingsItem);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        subscriptionTopic = SettingsEventBus.getInstance().observeEvents(TopicsSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicsSettingsItem>() {
                    @Override
                    public void call(TopicsSettingsItem settingsItem) {
                        // Station topic rows and press rows both toggle a subscription; they
                        // differ only in where the topic id comes from.
                        topicsSettingsItemClicked(settingsItem.getNotificationTopic().getId());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        subscriptionPress = SettingsEventBus.getInstance().observeEvents(PressSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PressSettingsItem>() {
                    @Override
                    public void call(PressSettingsItem settingsItem) {
                        topicsSettingsItemClicked(settingsItem.getNotificationTopic().getTopicId());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Posted so that the first permission check runs on a later main-thread pass, after
        // generateView has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updatePermissionUI();
            }
        });
        return view;
    }

    private boolean hasNotificationEnabled(){
        // Below API 33 (TIRAMISU) notifications need no runtime permission, so they count as
        // enabled.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void updatePermissionUI(){
        try {
            // Before generateView these views are null, for example when onResume fires before the
            // view exists.
            if(recyclerView == null || permissionContainer == null){
                return;
            }
            if(hasNotificationEnabled()){
                recyclerView.setVisibility(View.VISIBLE);
                permissionContainer.setVisibility(View.GONE);
                updateList();
            }else{
                recyclerView.setVisibility(View.GONE);
                permissionContainer.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void updateList() {
        // No rows are built while the permission is missing, since the list is hidden then.
        if (!hasNotificationEnabled()) {
            return;
        }
        List<SettingsItem> list = new ArrayList<>();
        // Rows are built per station in this order: the station toggle, its notification topics,
        // then its press topics. Stations unknown to StationManager, other than stationId when it
        // is set, or not favourite are skipped.
        for (NotificationByStation notificationByStation : notificationByStations) {
            Station station = StationManager.getInstance().getStation(notificationByStation.getStationId());
            if (station != null) {
                if (stationId == null || stationId.equals(station.getId())) {
                    if (isFavourite(station.getId())) {
                        list.add(new NotificationsSettingsItem(notificationByStation));
                        if(station.getNotificationTopics() != null) {
                            for (NotificationTopic topic : station.getNotificationTopics()) {
                                // Each topic row gets the station's enabled flag, not the topic's
                                // own subscription state.
                                list.add(new TopicsSettingsItem(topic, BooleanUtil.getBooleanValue(notificationByStation.getEnabled())));
                            }
                        }

                        // Press rows appear only after the zip has stored topics for that station
                        // id.
                        if(mapPressNotifications.containsKey(station.getId())) {
                            for (PressTopic topic : mapPressNotifications.get(station.getId())) {
                                list.add(new PressSettingsItem(topic, topic.isActive()));
                            }
                        }
                    }
                }
            }
        }

        // The adapter is created on the first call and given fresh items afterwards.
        if (settingsItemAdapter == null) {
            settingsItemAdapter = new SettingsItemAdapter(list);
            recyclerView.setAdapter(settingsItemAdapter);
        } else {
            settingsItemAdapter.setSettingsItems(list);
        }
    }

    private void topicsSettingsItemClicked(String topicId){
        if (!hasNotificationEnabled()) {
            updatePermissionUI();
            return;
        }
        // The subscription is toggled from the current value of the topic's subject.
        boolean isSubscribed = TopicsManager.getInstance().getTopicSubject(topicId).getValue();
        if(isSubscribed){
            TopicsManager.getInstance().unsubscribe(topicId, null);
        }else {
            TopicsManager.getInstance().subscribe(topicId, null);
        }
    }

    private boolean isFavourite(String stationId){
        // In directory mode only favourite stations are listed.
        if(ApplicationManager.getInstance().isDirectory()){
            return RealmStationManager.getInstance().isFavourite(stationId);
        }else{
            //outside directory mode every channel counts as favourite
            return true;
        }
    }

    /**
     * The lifecycle observer is removed before the subscriptions end. Each subscription is then
     * nulled, so a second clean call skips it.
     */
    public void clean() {
        try {
            if(getContext() instanceof LifecycleOwner) {
                getContext().getLifecycle().removeObserver(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(subscriptionNotification != null){
            subscriptionNotification.unsubscribe();
            subscriptionNotification = null;
        }
        if(subscriptionTopic != null){
            subscriptionTopic.unsubscribe();
            subscriptionTopic = null;
        }
        if(subscriptionPress != null){
            subscriptionPress.unsubscribe();
            subscriptionPress = null;
        }
        if(subscriptionStatusNotification != null){
            subscriptionStatusNotification.unsubscribe();
            subscriptionStatusNotification = null;
        }
        if(subscriptionStatusTopic != null){
            subscriptionStatusTopic.unsubscribe();
            subscriptionStatusTopic = null;
        }
        super.clean();
    }

    private void notificationSettingsItemClicked(NotificationsSettingsItem settingsItem){
        if (!hasNotificationEnabled()) {
            updatePermissionUI();
            return;
        }
        Log.d(TAG, "item clicked" + settingsItem.getPrimaryText());
        // The new state is the inverse of the stored flag as read by BooleanUtil, and it is sent
        // to analytics before being applied.
        boolean enabled = !BooleanUtil.getBooleanValue(settingsItem.getNotificationByStation().getEnabled());
        AnalyticsManager.getInstance().trackNotificationStatusChange(enabled);
        NotificationManager.getInstance().setNotificationStatus(settingsItem.getNotificationByStation().getStationId(), enabled);
    }

    public static UIObject createUIObject(UIComponent parent, String stationId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // The station id goes into private params, where the constructor reads it back.
        uiObject.getPrivateParams().addAttribute(new UIAttribute(PARAM_NOTIFICATION_STATION, stationId));
        return uiObject;
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_notifications_settings);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
