package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.stubs.ApiServer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the Robolectric tests share: the API stand-in, the bootstrap and waiting on the main looper. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Runs the main looper until done holds, for five seconds at the most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static ApiServer startApi() throws IOException {
        return ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.an_player_api));
    }

    /** Runs the app's bootstrap and gives what it emits. */
    public static Boolean initialize() throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        Initializer.initialize(RuntimeEnvironment.getApplication());
        Initializer.getInstance().subscribe(result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    public static void initializeOrFail() throws InterruptedException {
        assertEquals(true, initialize());
    }
}
