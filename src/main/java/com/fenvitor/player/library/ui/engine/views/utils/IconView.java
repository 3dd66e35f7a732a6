/*
 * Renders a single tappable icon whose look and action depend on the "type" attribute, which
 * defaults to settings. Settings, notifications and favourite open views, post a bus event or
 * change stored state. The notification icon stays hidden until the station has notifications, and
 * a live query listener keeps its unread-count bubble up to date. The station selector returns no
 * view when the application has only one station. The icon is always sized from a dimension
 * resource and may get a tinted round background. clean removes the notification listener.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.StationSelector;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsList;
import com.fenvitor.playerlibrary.model.Application;

import io.realm.RealmResults;

public class IconView extends UIComponent {

    public static final String TYPENAME = "icon";

    public static final String TYPE_NOTIFICATIONS = "notifications";

    public static final String TYPE_SETTINGS = "settings";

    public static final String TYPE_STATION_SELECTOR = "station_selector";

    private static final String TYPE_LEFT_MENU = "left_menu";

    private static final String TYPE_FAVOURITE = "favorite";

    private android.widget.TextView newCount;

    private android.widget.ImageView image;

    /**
     * Live notification query for the station; its change listener drives visibility and the
     * bubble. Null unless type is notifications, and after clean.
     */
    private RealmResults<Notification> subscription;

    private int bubbleBackgroundColor = getColorUIAttribute("bubble_background_color", getColor(R.color.an_bubble_background_color));
    private int bubbleTextColor = getColorUIAttribute("bubble_text_color", getColor(R.color.an_bubble_text_color));
    /**
     * 0 means no round background is drawn.
     */
    private int iconBackgroundColor = getColorUIAttribute("icon_background_color", 0);
    /**
     * When true, the background color's alpha is set to 185 of 255, about 73 percent opaque.
     */
    private boolean iconBackgroundColorWithOpacity = getUIAttributeBooleanValue("icon_background_color_with_opacity", true);


    private String type;

    public IconView(AppCompatActivity context,
                    UIComponent parent,
                    FragmentManager fragmentManager,
                    UIObject componentParams,
                    UIObject privateUIObject) {
        super(context, parent, fragmentManager, componentParams,privateUIObject);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_icon_view, null);
        image = (android.widget.ImageView) view.findViewById(R.id.image);
        newCount = (android.widget.TextView) view.findViewById(R.id.new_count);

        newCount.setVisibility(View.GONE);

        type = getUIAttributeStringValue("type", TYPE_SETTINGS);
        // The type is also set as the content description and the tag, so the icon can be found by
        // type.
        image.setContentDescription("icon_" + type);
        image.setTag(type);
        if (type.equals(TYPE_SETTINGS)) {
            image.setImageResource(R.drawable.p_u_settings);
        } else if (type.equals(TYPE_NOTIFICATIONS)) {
            image.setImageResource(R.drawable.p_u_notification);
            //hide if no notifications
            image.setVisibility(View.GONE);
            newCount.setVisibility(View.GONE);

            subscription = NotificationManager.getInstance().subscribeToStationNotifications(getStationId());
            // Runs each time the notification results change, so the badge follows notifications
            // as they arrive or are marked.
            subscription.addChangeListener(results -> {
                if (results != null && results.size() > 0) {
                    //count notifications that are neither seen nor read

                    image.setVisibility(View.VISIBLE);
                    int unreadCount = 0;
                    for (Notification notification : results) {
                        if (!notification.isSeen() && !notification.isRead()) {
                            unreadCount++;
                        }
                    }
                    // Example: 4 notifications with 1 seen and 1 read gives a bubble of 2. With
                    // none unread the bubble hides, but the icon stays visible.
                    if (unreadCount > 0) {
                        newCount.setVisibility(View.VISIBLE);
                        newCount.setText(unreadCount + "");
                        newCount.setTextColor(bubbleTextColor);
                        newCount.getBackground().setColorFilter(bubbleBackgroundColor, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        newCount.setVisibility(View.GONE);
                    }
                } else {
                    image.setVisibility(View.GONE);
                    newCount.setVisibility(View.GONE);
                }
            });
        } else if (type.equals(TYPE_STATION_SELECTOR)) {
            // With one station or none there is nothing to choose, so a null view means no icon is
            // shown at all.
            if (ApplicationManager.getInstance().getApplication().getStations().size() > 1) {
                // The top menu style gets an expand arrow; every other style, including none, gets
                // the menu icon.
                if (ApplicationManager.getInstance().getApplication().getStationSelector() != null && ApplicationManager.getInstance().getApplication().getStationSelector() == Application.StationSelectorEnum.TOPMENU) {
                    image.setImageResource(R.drawable.ic_expand_more_white_24dp);
                } else {
                    image.setImageResource(R.drawable.ic_menu_white_24dp);
                }
            } else {
                return null;
            }
        } else if (type.equals(TYPE_LEFT_MENU)) {
            image.setImageResource(R.drawable.ic_menu_white_24dp);
        } else if (type.equals(TYPE_FAVOURITE)) {
            // The icon shows the stored state at build time: active when favourited, black
            // otherwise.
            if (isFavourite()) {
                image.setImageResource(R.drawable.an_favorite_active);
            } else {
                image.setImageResource(R.drawable.an_favorite_black);
            }
        }

        if (getUIAttribute("text_color") != null) {
            // text_color tints the icon image itself, not the bubble.
            image.setColorFilter(getUIAttribute("text_color").getColorValue());
        }

        //force view size from dimen
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The size comes from the dimension resource, whatever layout params the view may already
        // have.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size), getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size));
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size);
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.an_icon_view_size);
        }

        if (iconBackgroundColor != 0) {
            try {
                // The tint is applied to the round_button drawable set just before. Any error here
                // is caught, so the icon still shows without the background.
                image.setBackgroundResource(R.drawable.round_button);
                if (iconBackgroundColorWithOpacity) {
                    image.getBackground().setTint(ColorUtils.setAlphaComponent(iconBackgroundColor, 185));
                } else {
                    image.getBackground().setTint(iconBackgroundColor);
                }
            } catch (Throwable e) {
                //the background tint is optional, failures are ignored
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing for notifications while the icon is hidden; isShown also
                // checks the parent views.
                if (type.equals(TYPE_NOTIFICATIONS) && image.isShown()) {
                    AnalyticsManager.getInstance().trackAction(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.Action.notifications);
                    openView(NotificationsList.createUIObject(IconView.this, true));
                } else if (type.equals(TYPE_SETTINGS)) {
                    AnalyticsManager.getInstance().trackAction(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.Action.settings);
                    openView(SettingsList.createUIObject(IconView.this));
                } else if (type.equals(TYPE_STATION_SELECTOR)) {
                    // Only an Activity that implements StationSelector can show the selector;
                    // otherwise the tap does nothing.
                    if (getContext() instanceof StationSelector) {
                        ((StationSelector) getContext()).showStationSelector();
                    }
                } else if (type.equals(TYPE_LEFT_MENU)) {
                    GeneralActionBus.getInstance().post("open_left_menu");
                } else if (type.equals(TYPE_FAVOURITE)) {
                    //change the button status
                    if (isFavourite()) {
                        image.setImageResource(R.drawable.an_favorite_black);
                    } else {
                        image.setImageResource(R.drawable.an_favorite_active);
                    }

                    //update favourite status in realm
                    handleFavouriteStatus();
                }
            }
        });

        return view;
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            // Removes the change listener so it stops updating views after cleanup.
            subscription.removeAllChangeListeners();
            subscription = null;
        }
    }

    @Override
    protected String getDefaultWidth() {
        return "48";
    }

    @Override
    protected String getDefaultHeight() {
        return "48";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private boolean isFavourite() {
        return RealmStationManager.getInstance().isFavourite(getStationId());
    }

    private void handleFavouriteStatus() {
        RealmStationManager.getInstance().changeFavouriteStatus(getStationId());
    }
}
