package com.valderia.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Callback;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.network.routers.AnalysisFetchServerTimeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer;
import stub.backend.CoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class SDKRetrofitHelperTest {

    /** Records what a RetryCallback is told. */
    static class Recorder implements SDKRetrofitHelper.RetryCallback<SDKServerResponse> {
        /**
         * Each callback appends a label, so the list gives the exact order of retries and the
         * final outcome. The latch opens on whichever final callback comes first.
         */
        final List<String> calls = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {
            calls.add("retry" + tryCount);
        }

        @Override
        public long onRetryDelay(int tryCount) {
            // A 10 ms delay between tries keeps the retry tests fast.
            return 10;
        }

        @Override
        public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
            calls.add("response");
            done.countDown();
        }

        @Override
        public void onFailure(Call<SDKServerResponse> call, Throwable t) {
            calls.add("failure");
            done.countDown();
        }
    }

    private BackendServer server;
    private String cnHost;
    private String backupHost;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        server = BackendServer.start();
        cnHost = server.baseUrl();
        // The same server under a second name, which lets hostsOfTimeRequests tell the backup
        // host's requests apart from the cn host's.
        backupHost = server.baseUrl().replace("127.0.0.1", "localhost");
        // Sets the packaged meta-data so the helper knows the cn host and which backup host to
        // switch to.
        UrlManagersTest.config(app, "cn_sdk_host", cnHost, "cn_sdk_backup_host", backupHost);
    }

    private Call<SDKServerResponse> timeCall(String host) {
        return CoreUrlManager.getRetrofitFromUrl(host).create(AnalysisFetchServerTimeRequest.class)
                .fetchServerTime(new HashMap<>(), new HashMap<>());
    }

    /**
     * Only requests recorded at or after index from are counted, so requests left from earlier
     * calls are ignored. Each /time request is labelled by the host it was sent to.
     */
    private List<String> hostsOfTimeRequests(int from) {
        List<String> hosts = new ArrayList<>();
        List<BackendServer.Request> all = server.received();
        for (int i = from; i < all.size(); i++) {
            if (all.get(i).path.equals("/time")) {
                hosts.add(all.get(i).header("Host").startsWith("localhost") ? "backup" : "cn");
            }
        }
        return hosts;
    }

    @Test
    public void retryEnqueueTriesTheCnHostThreeTimesThenTheBackupHost() throws Exception {
        int from = server.received().size();
        // Three failures on the cn host produce retry1 and retry2. The third failure switches to
        // the backup host without a retry callback, and that request succeeds, giving four
        // requests in all.
        CoreRoutes.failNext("/time", 3);
        Recorder recorder = new Recorder();
        SDKRetrofitHelper.getInstance().retryEnqueue(timeCall(cnHost), recorder, 1);
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("retry1", "retry2", "response"), recorder.calls);
        assertEquals(List.of("cn", "cn", "cn", "backup"), hostsOfTimeRequests(from));
    }

    @Test
    public void syncEnqueueFailsOverToTheBackupHostToo() {
        int from = server.received().size();
        CoreRoutes.failNext("/time", 3);
        List<String> calls = new ArrayList<>();
        // A plain Callback sees none of the retries, only the final response. The order of hosts
        // is the same as with retryEnqueue.
        SDKRetrofitHelper.getInstance().syncEnqueue(timeCall(cnHost), new Callback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                calls.add("response");
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                calls.add("failure");
            }
        });
        assertEquals(List.of("response"), calls);
        assertEquals(List.of("cn", "cn", "cn", "backup"), hostsOfTimeRequests(from));
    }

    @Test
    public void syncEnqueueRetriesOtherHostsUpToItsLimitOnly() {
        int from = server.received().size();
        CoreRoutes.failNext("/time", 2);
        Recorder ok = new Recorder();
        // Starting on the backup host with a limit of 3, two failures give retry1 and retry2, and
        // the third try succeeds: three requests, none moved to another host.
        SDKRetrofitHelper.getInstance().syncEnqueue(timeCall(backupHost), ok, 3);
        assertEquals(List.of("retry1", "retry2", "response"), ok.calls);

        CoreRoutes.failNext("/time", 2);
        Recorder failed = new Recorder();
        // With a limit of 2, the second failure ends the call with onFailure after only retry1:
        // two requests, bringing the total to five.
        SDKRetrofitHelper.getInstance().syncEnqueue(timeCall(backupHost), failed, 2);
        assertEquals(List.of("retry1", "failure"), failed.calls);
        assertEquals(5, hostsOfTimeRequests(from).size());
        // Clears any failures left queued so they do not affect later requests to /time.
        CoreRoutes.failNext("/time", 0);
    }
}
