package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.ExoPlayerService;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.stubs.ApiServer;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the Robolectric tests share: the API stand-in, the bootstrap and waiting on the main looper. */
public final class TestUtil {
    private TestUtil() {
    }

    /**
     * Runs the main looper, with the device's clock kept in step with real time, until done holds,
     * for ten seconds at the most.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the ten seconds; on timeout it returns without failing, so the
        // caller must check afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Sleeping in real time and then advancing the looper by the same amount keeps
            // SystemClock in step with the wall clock, which RealTimeAudioTrack counts on.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static ApiServer startApi() throws IOException {
        // The server takes the address from the app's own API string, so the app's requests reach
        // it.
        return ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.an_player_api));
    }

    /** The API stand-in, up for each test. */
    public static class Api extends ExternalResource {
        public ApiServer server;

        @Override
        protected void before() throws IOException {
            server = startApi();
        }

        @Override
        protected void after() {
            // ExternalResource runs this even when the test fails, so the port is freed for the
            // next test.
            server.stop();
        }
    }

    /** Runs the app's bootstrap and gives what it emits. */
    public static Boolean initialize() throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        Initializer.initialize(RuntimeEnvironment.getApplication());
        // The result may arrive on another thread, so it goes through an AtomicReference.
        Initializer.getInstance().subscribe(result::set);
        // Returns null if the bootstrap emits nothing within the wait.
        await(() -> result.get() != null);
        return result.get();
    }

    public static void initializeOrFail() throws InterruptedException {
        // Fails both on false and on null, the timeout case.
        assertEquals(true, initialize());
    }

    /** Boots the app and puts the player on the station, as the start does. */
    public static PlayerManager initializeStation(String stationId) throws InterruptedException {
        initializeOrFail();
        PlayerManager.getInstance().initStation(stationId);
        // Waits for the player's first event, which shows that initStation has taken effect.
        await(() -> PlayerManager.getInstance().getLastEvent() != null);
        return PlayerManager.getInstance();
    }

    /** The host's part: Android creates the service that a play starts. */
    public static ExoPlayerService startPlayerService() {
        // Robolectric does not create a service that the app starts, so the test must create it
        // here.
        return Robolectric.setupService(ExoPlayerService.class);
    }

    /** Starts the app as the launcher does and plays the station from the player's button. */
    public static ActivityController<SingleScreenActivity> startAndPlay() throws InterruptedException {
        ActivityController<SingleScreenActivity> controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        // Waits until the button exists and the player has an event, so the click is not lost.
        await(() -> controller.get().findViewById(R.id.play_button) != null && PlayerManager.getInstance().getLastEvent() != null);
        controller.get().findViewById(R.id.play_button).performClick();
        // The click asks for the service; without this step the player never reaches STARTED.
        startPlayerService();
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED);
        return controller;
    }

    /** Records the states the player goes through. */
    public static List<EntryEvent.State> recordStates() {
        // Events may arrive on another thread while the test reads, hence a copy-on-write list.
        List<EntryEvent.State> states = new CopyOnWriteArrayList<>();
        PlayerManager.getInstance().subscribeToEntryEvents(event -> states.add(event.getState()));
        return states;
    }

    /** The screen the activity shows on top. */
    public static View screen(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.screen)).getChildAt(0);
    }

    /** The card at the index of the station's carousel, scrolled to and laid out. */
    public static View carouselItem(Activity activity, int index) {
        // Expects the carousel to be the screen's second child.
        RecyclerView carousel = (RecyclerView) ((ViewGroup) screen(activity)).getChildAt(1);
        carousel.scrollToPosition(index);
        // Measuring and laying out at the current size applies the scroll now, so
        // findViewByPosition finds the card.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(carousel.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(carousel.getHeight(), View.MeasureSpec.EXACTLY));
        carousel.layout(carousel.getLeft(), carousel.getTop(), carousel.getRight(), carousel.getBottom());
        return ((ViewGroup) carousel.getLayoutManager().findViewByPosition(index)).getChildAt(0);
    }
}
