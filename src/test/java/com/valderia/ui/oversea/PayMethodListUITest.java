/*
 * Runs the payment-method list opened by SolrarenSDKPaymentManager.startPayment against PayRoutes,
 * which setUp resets and fills with the item gem100, two methods and a balance of 500 e-points for
 * the logged-in uid. startPayment appends one string per callback to results, so each assertion
 * compares the whole sequence. openList takes the activity intent that the payment started, builds
 * that activity with Robolectric, and waits for the balance before returning it. The tests then
 * tap a row, close the list, or recreate and pause it while a latch holds balance replies. The
 * last test drives the PayMethodListUIV2 overlay directly, with a hand-built method list and
 * action.
 */
package com.valderia.ui.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.purchase.SolrarenSDKPaymentCallback;
import com.solraren.sdk.event_bus.ShowPayMethodListUIInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;
import com.solraren.sdk.purchase.SolrarenSDKPaymentMethods;
import com.solraren.sdk.purchase.func.PaymentListManager;
import com.solraren.sdk.purchase.SolrarenSDKPaymentManager;
import com.valderia.ui.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stub.backend.PayRoutes;

/**
 * The list of payment methods the server offers for an order, shown when the game starts a
 * payment, with the player's e-point balance.
 */
@RunWith(RobolectricTestRunner.class)
public class PayMethodListUITest {

    private OverseaGame game;
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The reset comes before the game is built, so orders() holds only this test's orders, and
        // orders().get(0) in the first test is its own.
        PayRoutes.reset();
        game = new OverseaGame("GOOGLE_PLAY");
        game.logIn();
        PayRoutes.registerItem("gem100", "100 gems", 1.99, "USD", "1", 1.99);
        PayRoutes.registerPaymentMethod("EPOINT_PAY", "", "");
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "gem100", "");
        // Must follow game.logIn(), since it reads the uid of the current access token.
        PayRoutes.setEpointBalance(SolrarenSDKAccessToken.currentAccessToken().getUid(), 500);
    }

    private void startPayment() {
        SolrarenSDKPaymentManager.getInstance().startPayment(game.activity,
                new SolrarenSDKPaymentInfo("gem100", "cp-1", 199, "USD", "Hero", "c1", "S1", "s1", 10),
                new SolrarenSDKPaymentCallback() {
                    // Only the failed and processing callbacks are overridden; each adds one
                    // entry, e.g. "failed 10069" from getClientCode.
                    public void paymentFailed(SolrarenSDKPaymentInfo info, SolrarenSDKError error) {
                        results.add("failed " + error.getClientCode());
                    }

                    public void paymentProcessing(SolrarenSDKPaymentInfo info) {
                        results.add("processing");
                    }
                });
    }

    /** The list the game's payment opens (an activity of its own), with the balance from the server. */
    private PayMethodListUIV3 openList() {
        startPayment();
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity on the next
        // line removes it, so each started intent is taken once.
        OverseaGame.idleUntil(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(PayMethodListUIV3.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the list's own balance
        // request goes out from here.
        PayMethodListUIV3 list = Robolectric.buildActivity(PayMethodListUIV3.class, started).setup().get();
        TextView balance = list.findViewById(R.id.paymentinfo_epoint_tv0);
        // Only the suffix is waited on, because the prefix is the localized uicore_Current_Balance
        // text that the next line checks.
        OverseaGame.idleUntil(() -> balance.getText().toString().endsWith(": 500"));
        assertEquals(list.getString(R.string.uicore_Current_Balance) + ": 500", balance.getText().toString());
        // the E-points row, chosen first, shows the item's e-point price (1.99 rounded up)
        assertEquals("2", ((TextView) list.findViewById(R.id.ui2_payment_list_info_tv2)).getText().toString());
        return list;
    }

    @Test
    public void epointsChosenInTheListPayTheOrder() {
        PayMethodListUIV3 list = openList();
        list.findViewById(R.id.paymentinfo_ll0).performClick();
        OverseaGame.idleUntil(() -> !results.isEmpty());
        assertEquals("[processing]", results.toString());
        // Alongside "[processing]" with no failure, the single order must name EPOINT_PAY and be
        // marked paid by the backend.
        PayRoutes.Order order = PayRoutes.orders().get(0);
        assertEquals("EPOINT_PAY", order.paymentMethod);
        assertTrue(order.paid);
    }

    @Test
    public void closingTheListCancelsThePayment() {
        PayMethodListUIV3 list = openList();

        list.findViewById(R.id.ui2_payment_list_info_iv0).performClick();
        OverseaGame.idleUntil(() -> !results.isEmpty());
        // The close icon ends the payment through paymentFailed with client code 10069 and no
        // processing entry.
        assertEquals("[failed 10069]", results.toString());
    }

    /**
     * Counts the requests the test server received for the balance path; the rotation test
     * compares the count before and after a resume.
     */
    long balanceRequests() {
        return game.server.received().stream().filter(r -> r.path.endsWith("/pay/epoint/balance")).count();
    }

    /** A turn of the device recreates the list; a balance answered after the list closed asks nothing more. */
    @Test
    public void theListOutlivesARotationAndABalanceAnsweredAfterItClosed() throws Exception {
        startPayment();
        OverseaGame.idleUntil(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        ActivityController<PayMethodListUIV3> controller = Robolectric.buildActivity(PayMethodListUIV3.class,
                shadowOf(game.activity).getNextStartedActivity()).setup();
        // recreate() replaces the activity instance, so the balance view is looked up on
        // controller.get() only afterwards.
        controller.recreate();
        TextView balance = controller.get().findViewById(R.id.paymentinfo_epoint_tv0);
        OverseaGame.idleUntil(() -> balance.getText().toString().endsWith(": 500"));

        CountDownLatch gate = new CountDownLatch(1);
        // From here on, balance answers are held until gate counts down; asked is read first, so
        // the next wait sees only the request the resume sends.
        PayRoutes.holdBalanceReplies(gate);
        long asked = balanceRequests();
        controller.pause().resume();
        OverseaGame.idleUntil(() -> balanceRequests() > asked);
        // The list is closed and destroyed while its request is still held, so the answer arrives
        // after the screen is gone.
        controller.get().findViewById(R.id.ui2_payment_list_info_iv0).performClick();
        controller.pause().stop().destroy();
        gate.countDown();
        OverseaGame.idleUntil(() -> !results.isEmpty());
        assertEquals("[failed 10069]", results.toString());
        // a failed answer would be asked for again after 2 s
        Thread.sleep(3000);
        assertEquals(asked + 1, balanceRequests());
    }

    /** The older overlay on the game's own screen: the row tapped is the method the order is paid with. */
    @Test
    public void theOverlayHandsOnTheMethodTapped() throws Exception {
        List<SolrarenSDKPaymentMethods> methods = Arrays.asList(
                new SolrarenSDKPaymentMethods(new JSONObject("{\"type\":\"EPOINT_PAY\",\"displayName\":\"E-points\"}")),
                new SolrarenSDKPaymentMethods(new JSONObject("{\"type\":\"GOOGLE_PLAY_STORE\",\"displayName\":\"Google Play\"}")));
        PaymentListManager.PaymentListAction action = new PaymentListManager.PaymentListAction() {
            public void getPaymentList(boolean isSuccess, SolrarenSDKError sdkError) {
            }

            public void onCancel(SolrarenSDKError sdkError) {
                results.add("cancel");
            }

            public void onItemClick(String sdkOrderId, SolrarenSDKPaymentMethods method) {
                results.add(sdkOrderId + " " + method.getType());
            }
        };
        new PayMethodListUIV2(game.baseView).showPayMethodListUI(new ShowPayMethodListUIInfo(game.activity,
                new SolrarenSDKPaymentItemDetails(new JSONObject("{\"itemID\":\"gem100\",\"formattedPrice\":\"USD 1.99\"}")),
                "SO-9", methods, action, null));
        LinearLayout rows = game.await(R.id.ui2_payment_list_info_ll0);
        assertEquals("USD 1.99", game.text(R.id.ui2_payment_list_info_tv2));
        // Row index 1 is the GOOGLE_PLAY_STORE method; after paymentinfo_ll0 is tapped,
        // onItemClick is expected once, with the order id given to ShowPayMethodListUIInfo and
        // that row's type.
        rows.getChildAt(1).performClick();
        game.tap(R.id.paymentinfo_ll0);
        assertEquals("[SO-9 GOOGLE_PLAY_STORE]", results.toString());
        game.settle();
        assertNull(game.find(R.id.paymentinfo_ll0));
    }
}
