/*
 * The launcher activity holds a stack of UIComponent screens and always shows the top one in the
 * single FrameLayout. Startup waits for the Initializer and then calls startStation with the last
 * station id. startStation loads the station's layout off the main thread, clears the stack and
 * pushes the layout's root. Bus subscriptions made in onCreate react to app-wide events on the
 * main thread: they push web views, dial numbers, pop back to the root, open the station picker
 * and toggle full screen. Every subscription goes into one CompositeSubscription, which onDestroy
 * releases before it cleans the screens.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.player.library.ui.engine.views.station.OpenCTLBus;
import com.fenvitor.player.library.ui.engine.views.station.OpenHtmlBus;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The app's launcher: it boots the app, puts the player on the current station and shows the
 * station's layout; each component opened shows as a new screen over it, and Back returns. It
 * opens HTML streams, dials call-to-listen numbers, brings the player forward, goes full screen
 * for the video players, and pauses and resumes the ads with itself.
 */
public class SingleScreenActivity extends BaseActivity implements StationSelector {
    private static final String TAG = "SingleScreenActivity";

    /**
     * The top of the stack (peek) is the screen shown, and the bottom is the station layout's
     * root. A size of 1 means only the station screen is open.
     */
    private final Deque<UIComponent> screens = new ArrayDeque<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private Toolbar toolbar;
    private FrameLayout screen;
    private View actionView;
    /**
     * While this is true, Back only leaves full screen and does not pop a screen.
     */
    private boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_single_screen);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.an_toolbar_text_color));
        setSupportActionBar(toolbar);
        screen = findViewById(R.id.screen);

        // The web view opens through the current top screen. An event that arrives before any
        // layout is shown is ignored.
        subscriptions.add(OpenHtmlBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    if (!screens.isEmpty()) {
                        screens.peek().openView(WebView.createUIObject(screens.peek(), url));
                    }
                }));
        // Nulls are filtered because startsWith would throw. A value starting with "http" opens in
        // a viewer; anything else is dialled as a tel: number, which only fills in the dialer.
        subscriptions.add(OpenCTLBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(urlOrPhone -> urlOrPhone != null)
                .subscribe(urlOrPhone -> startActivity(urlOrPhone.startsWith("http")
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse(urlOrPhone))
                        : new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + urlOrPhone)))));
        subscriptions.add(GeneralActionBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter("show_player"::equals)
                .subscribe(action -> {
                    // the player is on the station's screen, the first one
                    while (screens.size() > 1) {
                        // onBackPressed is reused so each popped screen is cleaned. In full screen
                        // with 3 screens, the first call only leaves full screen, and the next two
                        // pop down to 1.
                        onBackPressed();
                    }
                }));
        subscriptions.add(GeneralActionBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter("open_left_menu"::equals)
                .subscribe(action -> showStationSelector()));
        subscriptions.add(FullScreenRequestBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setFullScreen));
        // The Initializer is created only if none exists, so a relaunched activity reuses the one
        // already running.
        if (Initializer.getInstance() == null) {
            Initializer.initialize(getApplication());
        }
        // The callback gets true once the app is ready, and then the last station saved is shown.
        // A false result is only logged.
        subscriptions.add(Initializer.getInstance().subscribe(initialized -> {
            if (initialized) {
                startStation(ApplicationManager.getLastStationId());
            } else {
                Log.e(TAG, "the app could not start");
            }
        }));
    }

    /**
     * Lists the application's stations; picking one switches to it.
     */
    @Override
    public void showStationSelector() {
        // The names are built in the same order as the stations, so the dialog's index which picks
        // the matching station.
        List<Station> stations = ApplicationManager.getInstance().getApplication().getStations();
        String[] names = new String[stations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stations.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> startStation(stations.get(which).getId()))
                .show();
    }

    /**
     * Puts the player on the station and shows its layout.
     */
    public void startStation(String stationId) {
        // The id is saved first so a later launch reopens this station even if the layout fails to
        // load.
        ApplicationManager.getInstance().setLastStationId(stationId);
        PlayerManager.getInstance().initStation(stationId);
        // The layout is fetched on the io scheduler and built on the main thread. Each call adds
        // another subscription to the composite; it is released only in onDestroy.
        Subscription layout = StationManager.getInstance().getStationLayout(stationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(node -> {
                    // The old stack is cleaned before the new root is built. If the factory
                    // returns null, the screen is left empty.
                    clearScreens();
                    UIComponent root = UIComponentFactory.getUIComponent(node.getAttributeStringValue("typename", null),
                            node.getParams(), node.getPrivateParams(), this, null, getSupportFragmentManager());
                    if (root != null) {
                        openScreen(root);
                    }
                }, error -> Log.e(TAG, "no layout for station " + stationId, error));
        subscriptions.add(layout);
    }

    @Override
    public void openScreen(UIComponent component) {
        // Pushing before show makes the component the top, so showTitle sees the right stack size.
        screens.push(component);
        show(component);
    }

    @Override
    public void onTitleChanged(UIComponent component) {
        // Title changes from screens below the top are ignored until they are shown again.
        if (component == screens.peek()) {
            showTitle(component);
        }
    }

    /**
     * Hiding the toolbar alone does not resize the players. The status is posted so the video
     * views can react.
     */
    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        toolbar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        FullScreenStatusBus.getInstance().post(fullScreen);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in a fixed order: first leave full screen, then pop a screen, and only
        // at the root let the activity finish.
        if (fullScreen) {
            setFullScreen(false);
        } else if (screens.size() > 1) {
            // The popped component is cleaned before the one beneath is shown again, which reuses
            // its existing view.
            screens.pop().clean();
            show(screens.peek());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads resume whenever the activity comes to the front.
        UpdateAdStateBus.getInstance().post(new UpdateAdStateBus.UpdateAdStateEvent(UpdateAdStateBus.UpdateAdStateEvent.Action.PLAY));
    }

    @Override
    protected void onPause() {
        // Ads are paused before super.onPause, while the activity is still in the resumed state.
        UpdateAdStateBus.getInstance().post(new UpdateAdStateBus.UpdateAdStateEvent(UpdateAdStateBus.UpdateAdStateEvent.Action.PAUSE));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops bus events from reaching screens that are being cleaned.
        subscriptions.unsubscribe();
        clearScreens();
        super.onDestroy();
    }

    /**
     * Components are cleaned from the top down, and then their views are detached from the
     * container.
     */
    private void clearScreens() {
        while (!screens.isEmpty()) {
            screens.pop().clean();
        }
        screen.removeAllViews();
    }

    private void show(UIComponent component) {
        screen.removeAllViews();
        View view = component.getView();
        if (view != null) {
            // A View can have only one parent, and addView would throw if it were still attached
            // elsewhere.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            screen.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showTitle(component);
        // The previous screen's toolbar action is removed before the new one, if any, is added at
        // the end.
        if (actionView != null) {
            toolbar.removeView(actionView);
        }
        actionView = component.getActionView(ContextCompat.getColor(this, R.color.an_toolbar_text_color));
        if (actionView != null) {
            toolbar.addView(actionView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        }
    }

    /**
     * The screen's title; the station's layout, without one, shows the station's name.
     */
    private void showTitle(UIComponent component) {
        String title = component.getTitle();
        Station station = component.getStation();
        // Only the root screen, where the stack size is 1, falls back to the station's name;
        // deeper screens without a title show none.
        if (title == null && screens.size() == 1 && station != null) {
            title = station.getName();
        }
        setTitle(title);
    }
}
