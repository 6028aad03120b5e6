package com.valderia.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.network.routers.AnalysisFetchServerTimeRequest;
import com.valderia.core.network.routers.PayEventRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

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
        CoreUrlManager.reSetHost(false);
        assertEquals(server.baseUrl() + "/clientlog/flow_b", CoreUrlManager.getAnalyzePostUrl());
        assertEquals(server.baseUrl() + "/time", CoreUrlManager.getAnalyzeTimeUrl());

        Response<SDKServerResponse> time = CoreUrlManager.getAnalysisRetrofit().create(AnalysisFetchServerTimeRequest.class)
                .fetchServerTime(new HashMap<>(), new HashMap<>()).execute();
        assertTrue(time.isSuccessful());
        assertTrue(new JSONObject(time.body().getOriginData()).getLong("timestamp") > 0);

        CoreRoutes.recordPayEvent("pay-1", "{\"itemId\":\"gem_60\"}");
        String body = "{\"method\":\"dryRunPayEvent\",\"params\":{\"paymentId\":\"pay-1\"}}";
        SDKServerResponse pay = CoreUrlManager.getAttribute().create(PayEventRequest.class)
                .getSystemLogs(HeaderManager.getInstance().getHeaderSign(body), body).execute().body();
        assertEquals(0, pay.getState().getCode());
        assertEquals("gem_60", new JSONObject(pay.getData()).getString("itemId"));
    }

    @Test
    public void urlManagerBuildsItsClientsForTheHostsItIsGiven() throws Exception {
        ApplicationContextHolder.init(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        UrlManager.setAnalyzeHost(server.baseUrl());
        UrlManager.setATTHost(server.baseUrl());

        assertTrue(UrlManager.getAnalysisRetrofit().create(AnalysisFetchServerTimeRequest.class)
                .fetchServerTime(new HashMap<>(), new HashMap<>()).execute().isSuccessful());
        String body = "{\"method\":\"dryRunPayEvent\",\"params\":{\"paymentId\":\"none\"}}";
        SDKServerResponse pay = UrlManager.getAttribute().create(PayEventRequest.class)
                .getSystemLogs(new HashMap<>(), body).execute().body();
        assertEquals(0, pay.getState().getCode());
        assertEquals("", pay.getData());
    }
}
