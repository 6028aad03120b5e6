/*
 * Runs SDKInit on an activity from ServicesTestSupport.prepare, with CONFIG formatted for a forced
 * or an unforced update notice, and waits until the notice is added as an extra window. windows
 * lists the added windows and collect walks a window's views for its buttons and the page loaded
 * in its web view. Unforced, the notice has two buttons, init completes only after the second is
 * clicked, and openUpdateNoticeDialog opens it again for the first button to close. Forced, the
 * notice has one button and clicking it leaves both the window and init waiting.
 */
package com.valderia.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.solraren.authcore.info.SolrarenSDKInitResult;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.sdk.ServicesTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The update notice of the online config (sdk_params.update_notice): SDK init shows it and goes on
 * once the player closes it; the game opens it again with openUpdateNoticeDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {

    /**
     * The %s is filled with "false" or "true" through String.format; the url is the page the
     * notice must load.
     */
    private static final String CONFIG = "{\"region\":\"CN\",\"sdk_params\":{\"update_notice\":{\"url\":\"https://notice.example/v2\",\"force\":%s}}}";

    /** The windows added beside the activity's own. */
    private static List<View> windows(Activity activity) {
        // Copied into a new list so that removing the decor view leaves the shadow's own list of
        // views untouched.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    /** The buttons of the notice window, and its page in the web view. */
    private static void collect(View view, List<Button> buttons, AtomicReference<String> page) {
        // WebView is tested before ViewGroup, so the walk stops at the web view and does not
        // descend into its children.
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof WebView) {
            page.set(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons, page);
            }
        }
    }

    @Test
    public void initShowsTheNoticeAndGoesOnWhenItIsClosed() throws Exception {
        Activity activity = ServicesTestSupport.prepare(String.format(CONFIG, "false"));
        AtomicReference<Object> done = new AtomicReference<>();
        SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.0"), ServicesTestSupport.callback(done));
        // Polls up to 400 times at 25 ms, about 10 s, idling the main looper each round so posted
        // work can add the window.
        for (int i = 0; i < 400 && windows(activity).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Init has not reported while the notice is open.
        assertNull(done.get());
        List<Button> buttons = new ArrayList<>();
        AtomicReference<String> page = new AtomicReference<>();
        collect(windows(activity).get(0), buttons, page);
        assertEquals("https://notice.example/v2", page.get());
        assertEquals(2, buttons.size());
        // Clicking the second button closes the notice and lets init finish with a
        // SolrarenSDKInitResult.
        buttons.get(1).performClick();
        assertTrue(ServicesTestSupport.await(done) instanceof SolrarenSDKInitResult);
        assertTrue(windows(activity).isEmpty());

        SolrarenSDKCore.getInstance().openUpdateNoticeDialog(activity);
        ShadowLooper.idleMainLooper();
        buttons.clear();
        // The button list is cleared first, because the reopened window has its own buttons.
        collect(windows(activity).get(0), buttons, page);
        buttons.get(0).performClick();
        assertTrue(windows(activity).isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        ServicesTestSupport.finish();
        // Runs after finish so that the next test does not see an init still waiting from this
        // one.
        ServicesTestSupport.forgetWaitingInit();
    }

    @Test
    public void aForcedUpdateKeepsInitWaiting() throws Exception {
        Activity activity = ServicesTestSupport.prepare(String.format(CONFIG, "true"));
        AtomicReference<Object> done = new AtomicReference<>();
        SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.0"), ServicesTestSupport.callback(done));
        for (int i = 0; i < 400 && windows(activity).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        List<Button> buttons = new ArrayList<>();
        collect(windows(activity).get(0), buttons, new AtomicReference<>());
        // The forced notice has a single button.
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        ShadowLooper.idleMainLooper();
        // After the click and an idle of the looper, init has still not reported and the notice
        // window is still the only added one.
        assertNull(done.get());
        assertEquals(1, windows(activity).size());
    }
}
