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
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.view.WebDialogLayout;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.solraren.sdk.purchase.func.SDKPurchaseDelegate;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.ui.SolrarenSDKUIManager;
import com.valderia.ui.oversea.PayMethodListUIV3;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;
import stub.backend.PayRoutes;
import stub.backend.StoreRoutes;
import stub.store.PlainStore;
import stub.store.StoreLedger;

/**
 * The payments of a CN game (cn_game, distributor CHN_ANDROID) and of a game on the GarveVio
 * store, from app init, SDK init and a login through SolrarenSDKPaymentManager, against the pay
 * server and the store stand-ins (unpaid unless the test marks a payment paid).
 */
@RunWith(RobolectricTestRunner.class)
public class CnPaymentJobsTest {

    /**
     * The game's screen. start builds it through its whole lifecycle and hands it to the SDK UI
     * manager before app init.
     */
    public static class GameActivity extends AppCompatActivity {
    }

    private Application app;
    private Activity activity;
    /**
     * The payment manager singleton, shared by all tests. What resets per test is the
     * SDKPurchaseDelegate that start clears.
     */
    private final SolrarenSDKPaymentManager pm = SolrarenSDKPaymentManager.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        SolrarenSDKCore.getInstance().setSdkUrl(BackendServer.start().baseUrl());
        AccountRoutes.reset();
        PayRoutes.reset();
        StoreLedger.reset();
        PlainStore.reset();
        WXAPIFactory.standInReset();
        FrameworkRoutes.setOnlineConfig("10001", "{}");
        // EventBus keeps sticky events until they are removed. Clearing them stops an event posted
        // in an earlier test from reaching subscribers made in this one.
        EventBus.getDefault().removeAllStickyEvents();
        PayRoutes.registerItem("gem1", "Gems", 6, "CNY", "1", 0.99);
    }

    @After
    public void tearDown() {
        // With the flag false, the SDKInit of the next test runs again and does not skip the init.
        CmdSdkinit.hadinitSucceed = false;
    }

    /** App init, SDK init and a device login of a game with this SDK config meta-data. */
    private void start(Bundle config) throws Exception {
        // The flag is reset together with the payment delegate singleton, which is cleared by
        // reflection. SDK init then builds the payment module for this test's distributor instead
        // of reusing the one an earlier start made.
        CmdSdkinit.hadinitSucceed = false;
        Field instance = SDKPurchaseDelegate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        config.putString("game_id", "10001");
        config.putString("cn_sdk_host", BackendServer.start().baseUrl());
        config.putString("cn_sdk_backup_host", BackendServer.start().baseUrl());
        // Replaces the app's manifest meta-data, so app init reads this test's game id, hosts and
        // distributor.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        SolrarenSDKUIManager.getInstance().getBaseView(activity);
        SolrarenSDKCore.getInstance().appInit(app);
        // Removes a login that an earlier test left stored, so the device login below starts from
        // no session.
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(activity);
        Object init = call(cb -> SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.0"), cb));
        // SDK init must not fail, and the message shows what it returned. The login result after
        // it is not checked here, because pay reports any failure.
        assertFalse(String.valueOf(init), init instanceof SolrarenSDKError);
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        call(cb -> SolrarenSDKLoginManager.getInstance().loginWithDevice(activity, request, cb));
    }

    private void startCn() throws Exception {
        Bundle config = new Bundle();
        config.putString("cn_game", "true");
        config.putString("distributor", "CHN_ANDROID");
        start(config);
    }

    /**
     * Lets a lambda accept the raw callback type. One call helper can then serve SDK methods whose
     * callbacks carry different result types.
     */
    @SuppressWarnings("rawtypes")
    interface Job {
        void run(SolrarenSDKCallback callback);
    }

    /**
     * Runs the job, then idles the main looper in 10 ms steps for up to 400 rounds until a
     * callback arrives. A null success is stored as "null", so it still ends the wait. The test
     * fails when nothing arrived.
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
        for (int i = 0; i < 400 && out.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no callback", out.get());
        return out.get();
    }

    /**
     * Pays for gem1 as the game does; the player picks the first method in the list. Returns
     * "processing" or the error.
     */
    private Object pay() throws Exception {
        final AtomicReference<Object> out = new AtomicReference<>();
        pm.startPayment(activity, new SolrarenSDKPaymentInfo("gem1", "cp1", 0L, null, "hero", "c1", "s", "1", 0), new SolrarenSDKPaymentCallback() {
            public void paymentProcessing(SolrarenSDKPaymentInfo info) {
                out.set("processing");
            }

            public void paymentFailed(SolrarenSDKPaymentInfo info, SolrarenSDKError error) {
                out.set(error);
            }
        });
        // Each of up to 600 rounds runs the looper, opens and answers a method list the SDK
        // started, and remembers any other started screen. While a checkout is armed, it also
        // tries to play it.
        for (int i = 0; i < 600 && out.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only PayMethodListUIV3 is built, and the player clicks its first method,
            // paymentinfo_ll0. Any other started screen is only kept in lastStarted, which
            // h5PayOpensTheCashierPage checks.
            if (started != null && PayMethodListUIV3.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(PayMethodListUIV3.class, started).setup().get()
                        .findViewById(com.solraren.sdk.R.id.paymentinfo_ll0).performClick();
            } else if (started != null) {
                lastStarted = started;
            }
            if (checkoutPaid != null) {
                playCheckout();
            }
            Thread.sleep(10);
        }
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return out.get();
    }

    /**
     * The last started screen other than the method list, kept across payments of the same test.
     */
    private Intent lastStarted;
    /** Whether the player pays in the GarveVio checkout the next payment opens (null: no checkout). */
    private Boolean checkoutPaid;

    /** Plays the GarveVio checkout page once the dialog loaded it: pays (the test marking the order paid) or not. */
    private void playCheckout() throws Exception {
        // Returns until the fragment tagged PaymentDialog exists and its WebView has loaded a
        // page. pay calls this on every round, so the checkout is played in the first round in
        // which the page is there.
        android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag("PaymentDialog");
        WebView web = dialog == null || dialog.getView() == null ? null : ((WebDialogLayout) dialog.getView()).getWebView();
        String page = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (page == null) {
            return;
        }
        String html = get(page);
        if (checkoutPaid) {
            StoreRoutes.markPaid(match(html, "<p id=\"order\">([^<]+)</p>"));
        }
        // Resolves the pay link against the checkout URL and fetches that page. It then resolves
        // that page's result link, unescaping &amp; from the HTML attribute into &.
        String payUrl = new URL(new URL(page), match(html, "id=\"pay\" href=\"([^\"]+)\"")).toString();
        String result = new URL(new URL(payUrl), match(get(payUrl), "id=\"result\" href=\"([^\"]+)\"").replace("&amp;", "&")).toString();
        // Cleared before the redirect, so later rounds do not play the checkout again. The
        // GARVEVIO test checks for null to show the checkout ran.
        checkoutPaid = null;
        // Hands the result URL to the SDK's WebViewClient as if the page had navigated there. That
        // navigation is what ends the payment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Fails the test with the whole page as its message when the pattern is missing. Otherwise it
     * returns the first group of the first match.
     */
    private static String match(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /**
     * Picks the order whose sdkOrderId has the greatest number after its first two characters. For
     * example, of "xx9" and "xx10" it picks "xx10", which a string compare would not. An empty
     * list gives null.
     */
    private static PayRoutes.Order lastOrder() {
        PayRoutes.Order last = null;
        for (PayRoutes.Order o : PayRoutes.orders()) {
            if (last == null || Integer.parseInt(o.sdkOrderId.substring(2)) > Integer.parseInt(last.sdkOrderId.substring(2))) {
                last = o;
            }
        }
        return last;
    }

    /**
     * The ids of the unconsumed purchased items, separated by single spaces. It gives "" when
     * there are none.
     */
    private String unconsumed() throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object item : (List<?>) call(cb -> pm.fetchUnconsumedPurchasedItems(null, cb))) {
            b.append(((SolrarenSDKPurchasedItem) item).getSdkOrderID()).append(' ');
        }
        return b.toString().trim();
    }

    /** WeChat Pay: the signed prepay order goes to WeChat; the order is paid once the server hears of it. */
    @Test
    public void weChatPayHandsThePrepayOrderToWeChat() throws Exception {
        PayRoutes.registerPaymentMethod("WECHAT_PAY", "", "");
        startCn();
        Object missing = pay();
        assertTrue(String.valueOf(missing), String.valueOf(missing).contains("WeChat is not installed"));
        WXAPIFactory.standInSetInstalled(true);
        assertEquals("processing", pay());
        PayReq req = (PayReq) WXAPIFactory.standInSent().get(0);
        assertEquals("prepay-" + req.extData, req.prepayId);
        PayRoutes.Order order = lastOrder();
        // The order stays unpaid until the server hears of the payment. After markPaid, the order
        // is the only one listed unconsumed.
        assertFalse(order.paid);
        PayRoutes.markPaid(req.extData);
        assertEquals(order.sdkOrderId, unconsumed());
    }

    /** Alipay through the plain store: unpaid ends in paymentFailed, a marked payment is validated. */
    @Test
    public void aliPayEndsUnpaidUntilTheTestMarksItPaid() throws Exception {
        PayRoutes.registerPaymentMethod("ALI_PAY", "", "");
        startCn();
        Object unpaid = pay();
        // An unpaid store answer ends in paymentFailed with client code 100001. Once the ledger
        // marks gem1 paid, the next payment is processed and validated.
        assertEquals(100001, ((SolrarenSDKError) unpaid).getClientCode());
        StoreLedger.markPaid("ALIPAY", "gem1");
        assertEquals("processing", pay());
        assertTrue(lastOrder().paid);
        assertTrue(PayRoutes.validations().toString(), PayRoutes.validations().contains("/pay/validate/alipay accepted"));
    }

    /** A HUAWEI_CN build pays through the market-group channel: unpaid, then paid, validated and consumed, twice. */
    @Test
    public void marketGroupPayIsValidatedAndConsumed() throws Exception {
        PayRoutes.registerPaymentMethod("HUAWEI_IAP", "", "");
        Bundle config = new Bundle();
        config.putString("cn_game", "true");
        config.putString("distributor", "HUAWEI_CN");
        start(config);
        // In the HUAWEI_CN build, an unpaid purchase ends in an error whose text contains "pay
        // cancel".
        assertTrue(String.valueOf(pay()).contains("pay cancel"));
        // Two rounds check that a paid purchase is consumed in the store each time, since owned is
        // empty. Because of that, buying gem1 a second time goes through as well.
        for (int i = 0; i < 2; i++) {
            StoreLedger.markPaid("HUAWEI", "gem1");
            assertEquals("processing", pay());
            assertTrue(lastOrder().paid);
            assertTrue(StoreLedger.owned("HUAWEI", null).isEmpty());
        }
        assertTrue(PayRoutes.validations().toString(), PayRoutes.validations().contains("/pay/validate/huawei accepted"));
    }

    /** CN H5 pay: the cashier page opens in the app; the order is paid once the server hears of it. */
    @Test
    public void h5PayOpensTheCashierPage() throws Exception {
        PayRoutes.registerPaymentMethod("WEB_WECHAT_PAY", "", "1");
        startCn();
        assertEquals("processing", pay());
        // The cashier is this app's WebViewActivity. pay does not build it and only records its
        // intent in lastStarted.
        assertEquals(com.solraren.sdk.purchase.web.WebViewActivity.class.getName(), lastStarted.getComponent().getClassName());
        PayRoutes.Order order = lastOrder();
        assertFalse(order.paid);
        PayRoutes.markPaid(order.sdkOrderId);
        assertEquals(order.sdkOrderId, unconsumed());
    }

    /** GarveVio store: SDK init starts the store's SDK; its checkout ends unpaid unless the test marks the order paid. */
    @Test
    public void garveVioPayGoesThroughTheStoreCheckout() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        SdkConfig.apiBaseUrl = SdkConfig.connectionBaseUrl = SdkConfig.webBaseUrl = BackendServer.start().baseUrl() + StoreRoutes.PATH;
        SdkConfig.defaultPublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        StoreRoutes.setSigningKey(keys.getPrivate());
        // Clears the store SDK's static app id and token check, which an earlier test could have
        // left set. SDK init then starts the store SDK again with app-1.
        SdkContext.setAppId(null);
        SdkContext.hadCheckToken = false;
        StoreRoutes.signIn("fay");
        StoreRoutes.addProduct("gem1", "Gems", "0.99");
        PayRoutes.registerPaymentMethod("GARVEVIO", "", "");
        Bundle config = new Bundle();
        config.putString("distributor", "GARVEVIO");
        config.putString("com.garvevio.APP_ID", "app-1");
        start(config);
        // false arms a checkout in which the player does not pay, so the payment must end with
        // client code 100001.
        checkoutPaid = false;
        Object unpaid = pay();
        assertEquals(100001, ((SolrarenSDKError) unpaid).getClientCode());
        assertEquals(null, checkoutPaid);
        checkoutPaid = true;
        assertEquals("processing", pay());
        // A null value again shows that the paying checkout was played before the payment was
        // processed.
        assertEquals(null, checkoutPaid);
    }
}
