package com.solraren.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.solraren.sdk.commond.task.CmdValidateGooglePayReceipt;
import com.solraren.sdk.commond.task.CmdValidateHuaweiPayReceipt;
import com.solraren.sdk.purchase.func.SDKPurchaseDelegate;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.SolrarenSDKUIManager;
import com.valderia.ui.oversea.PayMethodListUIV3;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;
import stub.backend.PayRoutes;
import stub.store.StoreLedger;

/**
 * The payment jobs as a game reaches them through SolrarenSDKPaymentManager after app init, SDK
 * init and a device login, against the pay server and the store stand-ins (unpaid unless the test
 * marks a purchase paid).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /** The game's activity: it hands its activity results to the SDK, as the engine bridges do. */
    public static class GameActivity extends AppCompatActivity {
        /**
         * Activity results go on to SolrarenSDKCore. Without that, the RESULT_OK that playerPart
         * hands to a store screen's opener would never reach the payment flow.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            SolrarenSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private Application app;
    private Activity activity;
    /**
     * The activities opened in this test, oldest first. playerPart hands store results to the
     * newest one that is not finishing, and webPay reads the last one as the cashier.
     */
    private final List<Activity> screens = new ArrayList<>();
    /** What the player taps in the payment method list: pay with the first method, or close. */
    private int choice = com.solraren.sdk.R.id.paymentinfo_ll0;
    private final SolrarenSDKPaymentManager pm = SolrarenSDKPaymentManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        SolrarenSDKCore.getInstance().setSdkUrl(BackendServer.start().baseUrl());
        AccountRoutes.reset();
        PayRoutes.reset();
        StoreLedger.reset();
        FrameworkRoutes.setOnlineConfig("10001", "{}");
        EventBus.getDefault().removeAllStickyEvents();
        // Two catalog items are registered for every test. The catalog test expects exactly these
        // two.
        PayRoutes.registerItem("gem1", "Gems", 0.99, "USD", "1", 0.99);
        PayRoutes.registerItem("vip1", "VIP", 4.99, "USD", "2", 4.99);
    }

    /** Tests elsewhere start with an SDK init not done yet. */
    @After
    public void tearDown() {
        CmdSdkinit.hadinitSucceed = false;
    }

    /** App init and SDK init (which starts the payment module) for a game of that distributor. */
    private void init(String distributor) throws Exception {
        CmdSdkinit.hadinitSucceed = false;
        Field instance = SDKPurchaseDelegate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Bundle config = new Bundle();
        config.putString("game_id", "10001");
        config.putString("distributor", distributor);
        // Every store key is set whatever the distributor, so one config serves every row of the
        // routing test.
        config.putString("myket_public_key", "myket-key");
        config.putString("bazzar_public_key", "bazaar-key");
        config.putString("catapplut_public_key", "catappult-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The list restarts with the new game activity, so results never go to a screen from an
        // earlier start.
        screens.clear();
        screens.add(activity);
        // the SDK screens of the game activity, as ZdFunSdk opens them at its init
        SolrarenSDKUIManager.getInstance().getBaseView(activity);
        SolrarenSDKCore.getInstance().appInit(app);
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(activity);
        // SDK init must not fail. The message shows what it returned.
        Object init = call(cb -> SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.0"), cb));
        assertFalse(String.valueOf(init), init instanceof SolrarenSDKError);
    }

    private void login() throws Exception {
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        call(cb -> SolrarenSDKLoginManager.getInstance().loginWithDevice(activity, request, cb));
        // Twenty looper rounds after the callback let the work the login queued run before the
        // test goes on.
        idle(20);
    }

    private void start(String distributor) throws Exception {
        init(distributor);
        login();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper in 10 ms steps for up to 400 rounds until the reference is set. It
     * returns null when nothing arrived.
     */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 400 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ref.get();
    }

    @SuppressWarnings("rawtypes")
    interface Job {
        void run(SolrarenSDKCallback callback);
    }

    /**
     * Runs the job with a callback that stores its result or error. A null success is stored as
     * "null", so it still ends the wait, and the test fails when nothing arrived.
     */
    static Object call(Job job) throws InterruptedException {
        final AtomicReference<Object> out = new AtomicReference<>();
        job.run(new SolrarenSDKCallback<Object>() {
            public void success(Object result) {
                out.set(result == null ? "null" : result);
            }

            public void failure(SolrarenSDKError error) {
                out.set(error);
            }
        });
        assertNotNull("no callback", await(out));
        return out.get();
    }

    /**
     * Starts a payment of the item as the game does, plays the player's part (the choice in
     * the method list, the store screens, which answer RESULT_OK) and returns "processing" or the error.
     */
    private Object pay(String itemID) throws Exception {
        final AtomicReference<Object> out = new AtomicReference<>();
        pm.startPayment(activity, new SolrarenSDKPaymentInfo(itemID, "cp1", 0L, null, "hero", "c1", "s", "1", 0), new SolrarenSDKPaymentCallback() {
            public void paymentProcessing(SolrarenSDKPaymentInfo info) {
                out.set("processing");
            }

            public void paymentFailed(SolrarenSDKPaymentInfo info, SolrarenSDKError error) {
                out.set(error);
            }
        });
        // pay returns only after playerPart has answered every screen the payment opened.
        return playerPart(out);
    }

    /** Opens the screens the SDK starts and answers them as the player would, until out is set. */
    private Object playerPart(AtomicReference<Object> out) throws Exception {
        // Up to 600 rounds of 10 ms, ending as soon as out is set.
        for (int i = 0; i < 600 && out.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Screens of this app's package are built through their whole lifecycle and added to
            // screens. Any other started intent, including one without a component, counts as a
            // store screen.
            if (started != null && started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                Activity next = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                screens.add(next);
                if (next instanceof PayMethodListUIV3) {
                    next.findViewById(choice).performClick();
                    if (!next.isFinishing()) {
                        // the list refused it (too few e-points): the player closes the list
                        next.findViewById(com.solraren.sdk.R.id.ui2_payment_list_info_iv0).performClick();
                    }
                }
            } else if (started != null) {
                // a store's own screen, opened for a result by the newest open screen: the
                // player pays there and it answers RESULT_OK
                for (int k = screens.size() - 1; k >= 0; k--) {
                    // The newest screen that is not finishing is taken as the opener of the store
                    // screen. It receives RESULT_OK with an empty intent, and for GameActivity
                    // that result goes on to the SDK.
                    if (!screens.get(k).isFinishing()) {
                        shadowOf(screens.get(k)).receiveResult(started, Activity.RESULT_OK, new Intent());
                        break;
                    }
                }
            }
            Thread.sleep(10);
        }
        idle(30);
        return out.get();
    }

    /**
     * Matches the code in the text of the error's toString. For 10049 the text must contain
     * "=10049,", and the trailing comma stops "=1004," from matching that text.
     */
    private static void assertError(int code, Object result) {
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKError);
        SolrarenSDKError e = (SolrarenSDKError) result;
        assertTrue(e.toString(), e.toString().contains("=" + code + ","));
    }

    /** The order the pay server made last. */
    private static PayRoutes.Order lastOrder() {
        // Compares the number after the first two characters of each sdkOrderId. For example,
        // "xx10" beats "xx9", where a string compare would pick "xx9". An empty list gives null.
        PayRoutes.Order last = null;
        for (PayRoutes.Order o : PayRoutes.orders()) {
            if (last == null || Integer.parseInt(o.sdkOrderId.substring(2)) > Integer.parseInt(last.sdkOrderId.substring(2))) {
                last = o;
            }
        }
        return last;
    }

    /**
     * A purchased item prints as id:consumeState, for example "xx3:0" before it is consumed and
     * "xx3:1" after. Any other item is cast to a subscription item and prints its id alone.
     */
    private static String ids(List<?> items) {
        StringBuilder b = new StringBuilder();
        for (Object item : items) {
            b.append(item instanceof SolrarenSDKPurchasedItem ? ((SolrarenSDKPurchasedItem) item).getSdkOrderID()
                    + ":" + ((SolrarenSDKPurchasedItem) item).getConsumeState() : ((SolrarenSDKSubscriptionItem) item).getSdkOrderID()).append(' ');
        }
        return b.toString().trim();
    }

    /** Google Play: a paid in-app purchase of the item, made through the game's payment. */
    private String paidGooglePurchase(String itemID, String type) throws Exception {
        // The product is registered in the Google Play ledger and marked paid, so the store screen
        // that pay opens ends paid and the payment reaches processing.
        StoreLedger.registerProduct("GOOGLE_PLAY", itemID, type, 990000, "USD");
        StoreLedger.markPaid("GOOGLE_PLAY", itemID);
        assertEquals("processing", pay(itemID));
        return lastOrder().sdkOrderId;
    }

    /**
     * Each store the routing reaches (distributor for the init, payment type for the manager): the
     * store answers unpaid and the game gets paymentFailed; once the test marks the purchase paid,
     * the game gets paymentProcessing and the store's receipt validator gets the order paid.
     */
    @Test
    public void eachStoreEndsUnpaidUntilTheTestMarksThePurchasePaid() throws Exception {
        String[][] rows = {
                // distributor, payment type, store, product type, receipt validation
                {"GOOGLE_PLAY", "GOOGLE_PLAY_STORE", "GOOGLE_PLAY", "inapp", "google"},
                {"OVERSEA_HUAWEI", "HUAWEI_IAP", "HUAWEI", "0", "hms"},
                {"MYKET", "MYKET_PAY", "MYKET", "inapp", "myket"},
                {"BAZAAR", "BAZAAR_PAY", "BAZAAR", "inapp", "bazaar"},
                {"CATAPPULT", "CATAPPULT_SDK_PAY", "CATAPPULT", "inapp", "catappult"},
                {"NUTAKU", "NUTAKU_PAY", "NUTAKU", "inapp", "nutaku"},
                {"OVERSEA_ONESTORE", "ONE_STORE", "ONE_STORE", "inapp", "onestore"},
                {"GOOGLE_PLAY", "EPOINT_PAY", null, null, "epoint"},
        };
        // setUp runs again for every row, because JUnit runs it only once per test. start resets
        // the init flag and the payment delegate itself.
        for (String[] row : rows) {
            setUp();
            PayRoutes.registerPaymentMethod(row[1], "", "");
            // The EPOINT_PAY row has no store, so nothing is registered in a ledger. Its payment
            // is made paid instead by giving the account an e-point balance.
            if (row[2] != null) {
                StoreLedger.registerProduct(row[2], "gem1", row[3], 990000, "USD");
            }
            start(row[0]);
            Object unpaid = pay("gem1");
            // Before the purchase is marked paid, every row must end in paymentFailed.
            assertTrue(row[1] + " " + unpaid, unpaid instanceof SolrarenSDKError);
            if (row[2] != null) {
                StoreLedger.markPaid(row[2], "gem1");
            } else {
                // A balance of 1 for the current game account lets the next e-point payment go
                // through.
                PayRoutes.setEpointBalance(com.solraren.sdk.login.account.CommonAccountManager.getInstance(null).getCurrentAccount().getGameAccountId(), 1);
            }
            assertEquals(row[1], "processing", pay("gem1"));
            assertTrue(row[1], lastOrder().paid);
            // Each row's receipt must have gone through its own validator path, for example
            // /pay/validate/myket.
            assertTrue(row[1] + " " + PayRoutes.validations(), PayRoutes.validations().contains("/pay/validate/" + row[4] + " accepted"));
        }
    }

    @Test
    public void webPayOpensTheCashierAndTheOrderIsPaidWhenTheServerHearsOfIt() throws Exception {
        PayRoutes.registerPaymentMethod("WEB_PAY", "", "1");
        start("GOOGLE_PLAY");
        assertEquals("processing", pay("gem1"));
        // The last screen opened is the cashier, a WebViewActivity that playerPart built.
        Activity page = screens.get(screens.size() - 1);
        assertTrue(page.getIntent().toString(), page instanceof com.solraren.sdk.purchase.web.WebViewActivity);
        PayRoutes.Order order = lastOrder();
        assertFalse(order.paid);
        PayRoutes.markPaid(order.sdkOrderId);
        // The order is unconsumed, so its consume state prints as 0.
        assertEquals(order.sdkOrderId + ":0", ids((List<?>) call(cb -> pm.fetchUnconsumedPurchasedItems(null, cb))));
    }

    @Test
    public void theCatalogComesFromTheServerAndIsFilteredByItemIds() throws Exception {
        start("GOOGLE_PLAY");
        List<?> all = (List<?>) call(cb -> pm.fetchPaymentItemDetails(null, cb));
        assertEquals(2, all.size());
        // The unknown id "nope" is dropped, which leaves only vip1.
        List<?> some = (List<?>) call(cb -> pm.fetchPaymentItemDetails(new String[]{"vip1", "nope"}, cb));
        assertEquals(1, some.size());
        SolrarenSDKPaymentItemDetails vip = (SolrarenSDKPaymentItemDetails) some.get(0);
        assertEquals("VIP", vip.getDisplayName());
        assertEquals(4.99, vip.getPrice(), 0.001);
        assertEquals("2", vip.getType());
    }

    /** fetchUnconsumedPurchasedItems, consumePurchase and fetchAllPurchasedItems. */
    @Test
    public void aPaidOrderIsUnconsumedUntilTheGameConsumesItOnce() throws Exception {
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "", "");
        start("GOOGLE_PLAY");
        String order = paidGooglePurchase("gem1", "inapp");
        assertEquals(order + ":0", ids((List<?>) call(cb -> pm.fetchUnconsumedPurchasedItems(null, cb))));
        final AtomicReference<Object> consumed = new AtomicReference<>();
        SolrarenSDKPaymentManager.OnConsumePurchaseListener listener = new SolrarenSDKPaymentManager.OnConsumePurchaseListener() {
            public void onSuccess(String sdkOrderID) {
                consumed.set(sdkOrderID);
            }

            public void onFailed(SolrarenSDKError error) {
                consumed.set(error);
            }
        };
        pm.consumePurchase(order, listener);
        // On success, the consume listener gets the order id that was consumed.
        assertEquals(order, await(consumed));
        idle(30);
        assertEquals("", ids((List<?>) call(cb -> pm.fetchUnconsumedPurchasedItems(null, cb))));
        assertEquals(order + ":1", ids((List<?>) call(cb -> pm.fetchAllPurchasedItems(null, cb))));
        // No preference is left under the order id once the consume finished.
        // unfinishedPurchasesAreSettledAfterLogin writes such a key to mark a consume that never
        // returned.
        assertFalse(PreferencesUtil.containsKey(app, order));
        consumed.set(null);
        pm.consumePurchase(order, listener);
        // Consuming the same order a second time fails with 5020.
        assertError(5020, await(consumed));
    }

    /** fetchAllPurchasedSubscriptionItems and restoreSubscription (Google Play). */
    @Test
    public void subscriptionsAreListedAndAStoreSubscriptionIsRestored() throws Exception {
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "", "");
        start("GOOGLE_PLAY");
        String order = paidGooglePurchase("vip1", "subs");
        // Subscription items print their ids only, so the list is just the vip1 order.
        assertEquals(order, ids((List<?>) call(cb -> pm.fetchAllPurchasedSubscriptionItems(null, cb))));

        // distributor, store, subscription type, receipt validation
        String[][] rows = {{"GOOGLE_PLAY", "GOOGLE_PLAY", "subs", "google"}, {"OVERSEA_HUAWEI", "HUAWEI", "2", "hms"}};
        for (String[] row : rows) {
            setUp();
            start(row[0]);
            StoreLedger.registerProduct(row[1], "vip1", row[2], 4990000, "USD");
            StoreLedger.markPaid(row[1], "vip1");
            // Records a paid subscription in the store ledger that did not come through this SDK's
            // payment. The restore must find it there.
            StoreLedger.buy(row[1], "vip1", row[2], null, "from-another-device");
            final AtomicReference<Object> restored = new AtomicReference<>();
            pm.restoreSubscription(new RestoreSubscriptionListener() {
                public void restoreSuccess() {
                    restored.set("restored");
                }

                public void restoreFailed(SolrarenSDKError error) {
                    restored.set(error);
                }
            });
            // The restore may open store screens, so playerPart answers them until the restore
            // listener reports.
            assertEquals(row[0], "restored", playerPart(restored));
            assertTrue(row[0] + PayRoutes.validations(), PayRoutes.validations().contains("/pay/validate/" + row[3] + " accepted"));
        }
    }

    /** setUnconsumedItemUpdatedListener and setSubscriptionItemUpdatedListener. */
    @Test
    public void theUpdateListenersHearOfNewPaidOrders() throws Exception {
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "", "");
        start("GOOGLE_PLAY");
        final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        pm.setUnconsumedItemUpdatedListener(null, items -> heard.add("unconsumed " + ids(items)));
        pm.setSubscriptionItemUpdatedListener(null, items -> heard.add("subscription " + ids(items)));
        String gem = paidGooglePurchase("gem1", "inapp");
        String vip = paidGooglePurchase("vip1", "subs");
        // the next polls are due later: let the looper's clock run on
        for (int i = 0; i < 300 && !(heard.toString().contains(gem) && heard.toString().contains(vip)); i++) {
            // Moves the looper's clock on by one second per round, for up to 300 rounds, until
            // both orders have been heard of.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(10);
        }
        assertTrue(heard.toString(), heard.contains("unconsumed " + gem + ":0"));
        assertTrue(heard.toString(), heard.contains("subscription " + vip));
    }

    /**
     * After login: a paid store purchase whose payment never finished is validated and consumed in
     * the store, and an order whose consume never returned is consumed again.
     */
    @Test
    public void unfinishedPurchasesAreSettledAfterLogin() throws Exception {
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "", "");
        start("GOOGLE_PLAY");
        String order = paidGooglePurchase("gem1", "inapp");
        // A preference keyed by the order id marks an order whose consume never returned.
        PreferencesUtil.putString(app, order, order);
        StoreLedger.markPaid("GOOGLE_PLAY", "gem1");
        // A second paid gem1 purchase in the store ledger that no payment finished.
        StoreLedger.Entry unfinished = StoreLedger.buy("GOOGLE_PLAY", "gem1", "inapp", null, "left-over");

        // The second init and login run as the next launch would. Settling happens after this
        // login.
        init("GOOGLE_PLAY");
        pm.setUnconsumedItemUpdatedListener(null, items -> { });
        login();
        // One looper round at a time, for up to 300, until the store purchase and the server order
        // are both consumed.
        for (int i = 0; i < 300 && !(unfinished.consumed && PayRoutes.order(order).consumed); i++) {
            idle(1);
        }
        assertTrue(unfinished.consumed);
        assertTrue(PayRoutes.order(order).consumed);
        assertFalse(PreferencesUtil.containsKey(app, order));
    }

    /** The Google pre-registration reward: noticed once, and the game is told. */
    @Test
    public void aGooglePreRegistrationIsNoticedAndTheGameTold() throws Exception {
        // The online config lists pre1 as the GOOGLE_PLAY pre-registration item. The ledger
        // already holds a purchase of pre1 before init.
        FrameworkRoutes.setOnlineConfig("10001", "{\"sdk_params\":{\"store_pre_register\":[{\"store\":\"GOOGLE_PLAY\",\"item_id\":\"pre1\"}]}}");
        StoreLedger.registerProduct("GOOGLE_PLAY", "pre1", "inapp", 0, "USD");
        StoreLedger.markPaid("GOOGLE_PLAY", "pre1");
        StoreLedger.buy("GOOGLE_PLAY", "pre1", "inapp", null, null);
        final AtomicReference<String> told = new AtomicReference<>();
        // The listener is set before init, and init is where the purchase is noticed.
        SolrarenSDKCore.getInstance().setGooglePreRegisterListener(() -> told.set("pre-registered"));
        init("GOOGLE_PLAY");
        assertEquals("pre-registered", await(told));
        // The preference flag records that the reward was noticed. That flag is what keeps it to a
        // single notice.
        assertTrue(PreferencesUtil.getBoolean(app, "pre_register_user_log", false));
    }

    /** What stops a payment, and the error the game gets. */
    @Test
    public void aPaymentStopsWithTheErrorOfItsCause() throws Exception {
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "", "");
        init("GOOGLE_PLAY");
        // Before any login, both the payment and the purchase list fail with 10049.
        assertError(10049, pay("gem1"));
        assertError(10049, call(cb -> pm.fetchAllPurchasedItems(null, cb)));
        login();
        // After login, an item id missing from the catalog fails with 10051.
        assertError(10051, pay("unknown"));
        choice = com.solraren.sdk.R.id.ui2_payment_list_info_iv0;
        // Closing the method list instead of choosing a method fails with 10069.
        assertError(10069, pay("gem1"));
        // After the reset only gem1 is registered again, with no payment method, and the payment
        // then fails with 10076.
        PayRoutes.reset();
        PayRoutes.registerItem("gem1", "Gems", 0.99, "USD", "1", 0.99);
        assertError(10076, pay("gem1"));
    }

    /**
     * A payment that finds the catalog empty fetches it again and goes on; so does every later
     * payment that finds it empty once (the game refreshed it while nothing was on sale).
     */
    @Test
    public void eachPaymentThatFindsTheCatalogEmptyOnceGoesOn() throws Exception {
        start("GOOGLE_PLAY");
        // Each of three rounds empties the catalog and fetches it (0 items), then registers gem1
        // and its method again. Every round's purchase must still reach processing, not only the
        // first.
        for (int i = 0; i < 3; i++) {
            PayRoutes.reset();
            pm.resetLoopTime();
            assertEquals(0, ((List<?>) call(cb -> pm.fetchPaymentItemDetails(null, cb))).size());
            PayRoutes.registerItem("gem1", "Gems", 0.99, "USD", "1", 0.99);
            PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "", "");
            paidGooglePurchase("gem1", "inapp");
        }
    }

    /** The receipt validators: the server accepts a receipt only when it names a paid purchase. */
    @Test
    public void aReceiptIsAcceptedOnlyWhenItNamesAPaidPurchase() throws Exception {
        start("GOOGLE_PLAY");
        StoreLedger.registerProduct("GOOGLE_PLAY", "gem1", "inapp", 990000, "USD");
        StoreLedger.markPaid("GOOGLE_PLAY", "gem1");
        StoreLedger.Entry paid = StoreLedger.buy("GOOGLE_PLAY", "gem1", "inapp", null, null);
        // The forged token comes first and the ledger's token second. Only the token that names
        // the paid purchase is accepted.
        for (String token : new String[]{"forged-token", paid.token}) {
            final AtomicReference<Object> out = new AtomicReference<>();
            new CmdValidateGooglePayReceipt().validateGooglePayReceipt(new CmdValidateGooglePayReceipt.ValidateGooglePayReceiptListener() {
                public void onFail(SolrarenSDKError error) {
                    out.set(error);
                }

                public void onSuccess() {
                    out.set("accepted");
                }
            }, "{\"productId\":\"gem1\",\"purchaseToken\":\"" + token + "\"}", "sig", new JSONObject());
            if (token.equals(paid.token)) {
                assertEquals("accepted", await(out));
            } else {
                // The forged token must fail with 5012.
                assertError(5012, await(out));
            }
        }
        // The HMS validator returns its result directly instead of through a listener. A forged
        // token gives 5012 there too.
        ValidatePayResult huawei = new CmdValidateHuaweiPayReceipt().validateHmsPayReceipt("forged-token", "gem1");
        assertFalse(huawei.isSuccess());
        assertEquals(5012, huawei.getErrorCode());
    }
}
