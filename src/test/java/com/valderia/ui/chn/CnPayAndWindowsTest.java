/*
 * Covers three CN game UI pieces outside login: the WeChat barcode pay page, the update notice in
 * a window added through the WindowManager, and the floating button. The pay tests open the page
 * through WechatBarcodePayActivity.startActivity and build the activity from the intent it
 * recorded. They read outcomes from the callback passed in the pay info, while the payment state
 * lives in PayRoutes on the test server. windowButton and touch let tests reach windows outside
 * the activity and feed raw touch events.
 */
package com.valderia.ui.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solraren.sdk.event_bus.WechatBarCodePayInfo;
import com.unity3d.player.UnityPlayer;
import com.valderia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.backend.PayRoutes;

/** WeChat barcode pay, the announcement window and the floating button of a CN game. */
@RunWith(RobolectricTestRunner.class)
public class CnPayAndWindowsTest extends CnGameTestBase {

    @Test
    public void weChatBarcodePayPollsUntilThePaymentIsPaid() {
        startGame(config("", ""));
        loggedIn(null);
        List<String> outcome = new ArrayList<>();
        // A nanoTime suffix keeps this payment id apart from any other the server has seen.
        String paymentId = "wx-pay-" + System.nanoTime();
        // Expiry is five minutes ahead, so only a paid validation, not expiry, can end this page.
        WechatBarcodePayActivity.startActivity(activity, new WechatBarCodePayInfo(paymentId, "gem60", "WECHAT_PAY", "60 Gems", "¥6.00",
                "weixin://wxpay/bizpayurl?pr=abc", System.currentTimeMillis() + 300_000, outcome::add));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WechatBarcodePayActivity pay = Robolectric.buildActivity(WechatBarcodePayActivity.class, intent).setup().get();
        // The barcode image appears asynchronously, so the test waits for its drawable.
        await(() -> ((ImageView) pay.findViewById(R.id.img_barcode)).getDrawable() != null);
        assertNotNull(((ImageView) pay.findViewById(R.id.img_barcode)).getDrawable());

        // Each server check adds an entry to PayRoutes.validations. After advancing the looper two
        // seconds, the next entry must be a rejection, since nothing is paid yet.
        int checked = PayRoutes.validations().size();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> PayRoutes.validations().size() > checked);
        assertTrue(PayRoutes.validations().get(checked).endsWith("rejected"));
        assertTrue(outcome.isEmpty());
        PayRoutes.markPaid(paymentId);
        // Up to five more two-second steps give the page time to check again after markPaid. The
        // page then reports success exactly once and finishes.
        for (int i = 0; i < 5 && outcome.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            await(() -> !outcome.isEmpty());
        }
        assertEquals("[success]", outcome.toString());
        assertTrue(pay.isFinishing());
    }

    /** The barcode page reports "back" when the player leaves it and "failed" once the code expires. */
    @Test
    public void weChatBarcodePayBackAndExpiry() throws InterruptedException {
        startGame(config("", ""));
        List<String> outcome = new ArrayList<>();
        // In the first round (expiry 300000 ms) outcome is still empty, so the back arrow is
        // clicked and back is reported. In the second (300 ms), sleeping 400 ms passes the expiry
        // in wall time, and idling one second lets delayed work report failed.
        for (long expiry : new long[]{300_000, 300}) {
            WechatBarcodePayActivity.startActivity(activity, new WechatBarCodePayInfo("wx-open", "gem60", "WECHAT_PAY", "60 Gems", "¥6.00",
                    "weixin://wxpay/bizpayurl?pr=abc", System.currentTimeMillis() + expiry, outcome::add));
            ActivityController<WechatBarcodePayActivity> page = Robolectric.buildActivity(WechatBarcodePayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            if (outcome.isEmpty()) {
                page.get().findViewById(R.id.img_back).performClick();
            } else {
                Thread.sleep(400);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            assertTrue(page.get().isFinishing());
            // Each page is paused, stopped and destroyed before the next round builds another.
            page.pause().stop().destroy();
        }
        assertEquals("[back, failed]", outcome.toString());
    }

    /** The button with this text in a window the SDK added through the WindowManager, or null. */
    static Button windowButton(String text) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Looks through every root view the global WindowManager tracks and returns the first
        // match in root order.
        for (String name : windows.getViewRootNames()) {
            Button found = button(windows.getRootView(name), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Button button(View view, String text) {
        // contentEquals compares the characters, so styled text still matches; the search is
        // depth-first and the first match wins.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theUpdateNoticeHoldsSdkInitUntilClosed() {
        // launch is used rather than startGame because startGame waits for init to succeed, and
        // the notice holds init back. force is false, so the notice has an OK button that closes
        // it.
        launch(config("", "", "\"update_notice\":{\"url\":\"" + server.baseUrl() + "/notice\",\"force\":false},"));
        await(() -> windowButton("OK") != null);
        // Nothing has been sent to Unity while the notice is open.
        assertTrue(UnityPlayer.SENT.isEmpty());
        windowButton("OK").performClick();
        await(() -> !UnityPlayer.SENT.isEmpty());
        // The third element of the first message sent to Unity is the init result, compared as a
        // whole string.
        assertEquals("OnInitResult{#t#}true{#t#}0", UnityPlayer.SENT.get(0)[2]);
        assertNull(windowButton("OK"));
    }

    /** At xxhdpi, where a button moved by dp instead of px would leave the screen. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void theFloatingButtonSnapsToTheNearerEdgeHalfHidesAndOpensTheAccountCenter() {
        startGame(config("", ""));
        loggedIn(null);
        baseView.showFloatButtonUI();
        ShadowLooper.idleMainLooper();
        View button = view(R.id.uicore_float_button_iv);
        View ball = (View) button.getParent();
        // The parent's width is the area the ball moves in; the drag starts 10 px from its right
        // edge.
        int width = ((View) ball.getParent()).getWidth();
        // The drag ends at x=100, nearer the left edge, so on release the ball snaps to leftMargin
        // 0.
        touch(ball, MotionEvent.ACTION_DOWN, width - 10, 500);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 520);
        touch(ball, MotionEvent.ACTION_UP, 100, 520);
        assertEquals(0, ((FrameLayout.LayoutParams) ball.getLayoutParams()).leftMargin);
        // After two idle seconds the button is at half alpha and the ball is partly off the left
        // edge: its margin is negative but part of its width is still on screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0.5f, button.getAlpha(), 0f);
        int margin = ((FrameLayout.LayoutParams) ball.getLayoutParams()).leftMargin;
        assertTrue(margin < 0 && margin + ball.getWidth() > 0);

        // A tap without movement opens the account center, whose rl2 row then appears.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 520);
        touch(ball, MotionEvent.ACTION_UP, 10, 520);
        assertNotNull(awaitView(R.id.rl2));
    }

    /**
     * Builds one event with zero down and event times, dispatches it straight to the view, and
     * recycles it afterwards.
     */
    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
