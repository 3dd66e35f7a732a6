/*
 * Exercises GlideManager with Robolectric resources. The launcher icon it prepares must be the 640
 * dpi icon cut to 90% on each side. Its loaders must accept a numeric resource id, a "resource:"
 * name and a file path, both into an ImageView and as a Bitmap.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.fenvitor.player.library.TestUtil.await;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.request.FutureTarget;
import com.fenvitor.player.library.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherIconIsCroppedByFivePercentOnEachEdge() {
        // The icon is read only after initialize has run, the order this test relies on.
        GlideManager.initialize(context);
        Bitmap source = ((BitmapDrawable) context.getResources()
                .getDrawableForDensity(R.mipmap.ic_launcher, 640, context.getTheme())).getBitmap();
        Bitmap cropped = ((BitmapDrawable) GlideManager.getLauncherIcon()).getBitmap();
        // Cutting five percent from each edge leaves 90% of each side. With integer division, a
        // 192-pixel side would give 192 * 9 / 10 = 172.
        assertEquals(source.getWidth() * 9 / 10, cropped.getWidth());
        assertEquals(source.getHeight() * 9 / 10, cropped.getHeight());
    }

    @Test
    public void loadsResourceIdsResourceNamesAndFiles() throws Exception {
        File png = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String id : new String[]{String.valueOf(R.mipmap.ic_launcher),
                "resource:abc_ic_ab_back_material", png.getAbsolutePath()}) {
            ImageView view = new ImageView(context);
            // Glide waits for a view to have a size before it loads, and laying the view out at
            // 48x48 gives it one.
            view.layout(0, 0, 48, 48);
            GlideManager.getGlide(context, id).into(view);
            // await runs the main looper, where Glide delivers the drawable. The id in the assert
            // message tells which of the three forms failed.
            await(() -> view.getDrawable() != null);
            assertNotNull(id, view.getDrawable());
        }
        // submit() with no size asks for the original size, so the 40-pixel width of the PNG
        // written above is expected back unchanged.
        FutureTarget<Bitmap> bitmap = GlideManager.getGlideAsBitmap(context, png.getAbsolutePath()).submit();
        await(bitmap::isDone);
        assertEquals(40, bitmap.get().getWidth());
    }
}
