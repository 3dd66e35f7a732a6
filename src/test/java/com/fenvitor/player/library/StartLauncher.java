package com.fenvitor.player.library;

import static com.fenvitor.player.library.TestUtil.await;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.stubs.ApiServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric is Android's host here, and this does the host's part and no
 * more. It starts the API stand-in and SingleScreenActivity, and writes what the activity shows on a
 * phone-sized screen to target/start.png. The build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartLauncher {
    @Test
    public void start() throws Exception {
        ApiServer server = TestUtil.startApi();
        try {
            SingleScreenActivity activity = Robolectric.buildActivity(SingleScreenActivity.class).setup().get();
            // The screen fills in after setup, so the capture waits for its first child.
            await(() -> ((ViewGroup) activity.findViewById(R.id.screen)).getChildCount() > 0);
            // One more second of main-looper time lets queued work finish before the capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View window = activity.getWindow().getDecorView();
            // The size comes from the w411dp-h891dp qualifiers, scaled by the screen density.
            Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screenshot));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality argument does not change the output.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Stops the server even when the activity or the file write throws.
            server.stop();
        }
    }
}
