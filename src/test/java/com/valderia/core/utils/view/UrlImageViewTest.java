/*
 * Checks that a UrlImageView downloads a PNG from a local BackendServer and shows it as a 40x30
 * bitmap in its first child ImageView, leaving one child. It then checks that a second view given
 * the same URL shows a bitmap without the server receiving another request. The context holder is
 * initialised with the Robolectric application before anything else runs. The download finishes
 * off the main thread, so each wait alternates idling the main looper with short sleeps.
 */
package com.valderia.core.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valderia.core.config.ApplicationContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UrlImageViewTest {

    @Test
    public void loadsTheImageFromTheServerAndShowsIt() throws Exception {
        ApplicationContextHolder.init(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UrlImageView view = new UrlImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(200, 150));

        String url = server.baseUrl() + "/images/40x30.png";
        view.setImageURL(url);
        ImageView image = (ImageView) view.getChildAt(0);
        Drawable drawable = null;
        // Polls at most 200 times with 25 ms sleeps, about five seconds. A drawable of another
        // type does not end the loop; only a BitmapDrawable does.
        for (int i = 0; i < 200 && !(drawable instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            drawable = image.getDrawable();
        }
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        // the progress bar is gone once the image shows
        assertEquals(1, view.getChildCount());

        // The request count is taken before the second view exists, so the equality below shows
        // that its load added none.
        int requests = server.received().size();
        UrlImageView second = new UrlImageView(activity);
        activity.setContentView(second, new FrameLayout.LayoutParams(200, 150));
        second.setImageURL(url, 0, false);
        ImageView image2 = (ImageView) second.getChildAt(0);
        for (int i = 0; i < 200 && image2.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(image2.getDrawable() instanceof BitmapDrawable);
        // the second view is served from the cache
        assertEquals(requests, server.received().size());
    }
}
