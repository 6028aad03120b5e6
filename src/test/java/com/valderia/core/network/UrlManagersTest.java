/*
 * Checks that CoreUrlManager builds its URLs and Retrofit clients from the app's packaged
 * meta-data, and that UrlManager builds them from hosts set directly. Each client then makes a
 * /time call and a dryRunPayEvent call to the local backend. A third test checks that
 * MarketManager's per-payment-id checks let a good id be reported even while an earlier id keeps
 * failing its check.
 */
package com.valderia.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.solraren.addition_event.MarketManager;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.network.routers.AnalysisFetchServerTimeRequest;
import com.valderia.core.network.routers.PayEventRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.backend.CoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class UrlManagersTest {

    /** The packaged SDK config (manifest meta-data) of the test app. */
    static void config(Application app, String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
    }

    @Test
    public void coreUrlManagerBuildsItsClientsForTheConfiguredHosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        BackendServer server = BackendServer.start();
        config(app, "analyze_host", server.baseUrl(), "analyze_flow", "flow_b", "attribute_host", server.baseUrl());
        // Re-reads the hosts from the meta-data just set; without it the manager would keep the
        // hosts it already had.
        CoreUrlManager.reSetHost(false);
        // The post URL is the analyze host, then "/clientlog/", then the flow name.
        assertEquals(server.baseUrl() + "/clientlog/flow_b", CoreUrlManager.getAnalyzePostUrl());
        assertEquals(server.baseUrl() + "/time", CoreUrlManager.getAnalyzeTimeUrl());

        Response<SDKServerResponse> time = CoreUrlManager.getAnalysisRetrofit().create(AnalysisFetchServerTimeRequest.class)
                .fetchServerTime(new HashMap<>(), new HashMap<>()).execute();
        assertTrue(time.isSuccessful());
        assertTrue(new JSONObject(time.body().getOriginData()).getLong("timestamp") > 0);

        // The backend stores this JSON under "pay-1", and a dryRunPayEvent request for that id
        // returns it as data with state code 0. The request headers are signed over the exact body
        // that is sent.
        CoreRoutes.recordPayEvent("pay-1", "{\"itemId\":\"gem_60\"}");
        String body = "{\"method\":\"dryRunPayEvent\",\"params\":{\"paymentId\":\"pay-1\"}}";
        SDKServerResponse pay = CoreUrlManager.getAttribute().create(PayEventRequest.class)
                .getSystemLogs(HeaderManager.getInstance().getHeaderSign(body), body).execute().body();
        assertEquals(0, pay.getState().getCode());
        assertEquals("gem_60", new JSONObject(pay.getData()).getString("itemId"));
    }

    /** MarketManager's pay event checks: an id the backend answers without the amount does not hold back the next one. */
    @Test
    public void aPaymentIdWhoseCheckFailsDoesNotHoldBackTheNextOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        BackendServer server = BackendServer.start();
        config(app, "attribute_host", server.baseUrl());
        CoreUrlManager.reSetHost(false);
        CoreRoutes.recordPayEvent("pay-bad", "{\"itemId\":\"gem_60\"}");
        // Only "pay-good" carries minorAmount, so only its check completes and removes the id,
        // which is what reaches onRemovePaymentId.
        CoreRoutes.recordPayEvent("pay-good", "{\"itemId\":\"gem_60\",\"minorAmount\":600}");
        List<String> reported = new CopyOnWriteArrayList<>();
        MarketManager.setOnPaymentIdOpListener(new MarketManager.OnPaymentIdOpListener() {
            public void onAddPaymentId(String paymentId) {
            }

            public void onRemovePaymentId(String paymentId) {
                reported.add(paymentId);
            }
        });
        try {
            MarketManager.checkPurchaseEvent("pay-bad");
            MarketManager.checkPurchaseEvent("pay-good");
            idleUntil(() -> reported.contains("pay-good"));
            assertEquals(List.of("pay-good"), reported);
        } finally {
            // with its amount the id goes too, leaving nothing to check
            CoreRoutes.recordPayEvent("pay-bad", "{\"itemId\":\"gem_60\",\"minorAmount\":600}");
            idleUntil(() -> reported.contains("pay-bad"));
            MarketManager.setOnPaymentIdOpListener(null);
        }
    }

    /** Lets the main looper's clock run on (the checks are due seconds apart) until cond holds or two minutes pass. */
    private static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // Each round advances the main looper's clock by one second and also sleeps 20 ms of real
        // time, so the network work behind the checks gets a chance to finish.
        for (int i = 0; i < 120 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void urlManagerBuildsItsClientsForTheHostsItIsGiven() throws Exception {
        ApplicationContextHolder.init(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        // UrlManager takes its hosts from these setters instead of from meta-data.
        UrlManager.setAnalyzeHost(server.baseUrl());
        UrlManager.setATTHost(server.baseUrl());

        assertTrue(UrlManager.getAnalysisRetrofit().create(AnalysisFetchServerTimeRequest.class)
                .fetchServerTime(new HashMap<>(), new HashMap<>()).execute().isSuccessful());
        String body = "{\"method\":\"dryRunPayEvent\",\"params\":{\"paymentId\":\"none\"}}";
        SDKServerResponse pay = UrlManager.getAttribute().create(PayEventRequest.class)
                .getSystemLogs(new HashMap<>(), body).execute().body();
        assertEquals(0, pay.getState().getCode());
        // An id the backend has no record of still gets state code 0, with empty data.
        assertEquals("", pay.getData());
    }
}
