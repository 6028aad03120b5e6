/*
 * Drives the real-name manager through its callbacks for an account that setUp starts with a CN
 * region config and logs in. Each callback stores either the success value or the SolrarenSDKError
 * in an AtomicReference. ServicesTestSupport.await waits on that reference, so each helper returns
 * whichever of the two arrived. The status helper then checks that value's type before any enum
 * comparison. tearDown finishes the SDK and calls closePrevention on the manager after every test,
 * so a test that opened prevention does not leave it open for later tests.
 */
package com.solraren.sdk.realname;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.ServicesTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The real-name jobs a game runs through SolrarenSDKRealNameManager after SDK init and a login:
 * query, authentication, the minor's heartbeat and the paid amount.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest {

    /** ID cards with valid check digits: an adult born 1990 and a minor born 2012. */
    private static final String ADULT = "110101199003071233";
    private static final String MINOR = "110101201205011239";

    /**
     * Taken from getInstance, so whatever state the manager keeps (verification, online time) is
     * read back through this same object within a test; tearDown calls closePrevention on it.
     */
    private final SolrarenSDKRealNameManager manager = SolrarenSDKRealNameManager.getInstance();

    @After
    public void tearDown() throws Exception {
        ServicesTestSupport.finish();
        manager.closePrevention();
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = ServicesTestSupport.start("{\"region\":\"CN\"}");
        ServicesTestSupport.login(activity);
    }

    /**
     * Throws an AssertionError carrying the delivered object's text when the callback gave
     * anything other than an info, so a refused call shows the SolrarenSDKError instead of failing
     * with a ClassCastException.
     */
    private static SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus status(Object result) {
        if (!(result instanceof SolrarenSDKRealNameInfo)) {
            throw new AssertionError(String.valueOf(result));
        }
        return ((SolrarenSDKRealNameInfo) result).getStatus();
    }

    /**
     * Routes both outcomes into one reference, so a caller awaits a single value and decides
     * afterwards whether it was a success or an error.
     */
    private static SolrarenSDKRealNameInfoCallback into(final AtomicReference<Object> ref) {
        return new SolrarenSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(SolrarenSDKRealNameInfo info) {
                ref.set(info);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                ref.set(error);
            }
        };
    }

    /**
     * Always waits for the outcome, even where a test ignores it, so each attempt has finished
     * before the next call is made.
     */
    private Object authenticate(String name, String idCard) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        manager.realnameAuthentication(name, idCard, into(result));
        return ServicesTestSupport.await(result);
    }

    private Object query() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        manager.queryRealnameInfo(into(result));
        return ServicesTestSupport.await(result);
    }

    @Test
    public void authenticationVerifiesTheAccountAndTheQuerySeesIt() throws Exception {
        // The fresh account starts unverified; after authenticating with the adult card the same
        // query reports Verified, and getAge must equal realAge computed from that card's birth
        // date.
        assertEquals(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.NotAuthentication, status(query()));
        assertEquals(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.Verified, status(authenticate("Li Lei", ADULT)));
        assertEquals(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.Verified, status(query()));
        assertEquals(manager.realAge("1990-03-07"), manager.getAge());
    }

    @Test
    public void authenticationReportsWhatTheServerRefused() throws Exception {
        // This card differs from ADULT only in its last digit, so the check fails and the status
        // is IDIllegal; a blank name with the valid ADULT card gets VerifyFailed instead.
        assertEquals(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.IDIllegal, status(authenticate("Li Lei", "110101199003071234")));
        assertEquals(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.VerifyFailed, status(authenticate(" ", ADULT)));
        // Three more refused attempts with a malformed card follow the two refusals above, five
        // failures in all, after which even the valid card is answered with VerifyFailedOverTimes.
        for (int i = 0; i < 3; i++) {
            authenticate("Li Lei", "123");
        }
        assertEquals(SolrarenSDKRealNameInfo.SolrarenSDKRealNameStatus.VerifyFailedOverTimes, status(authenticate("Li Lei", ADULT)));
    }

    @Test
    public void heartBeatNeedsAVerifiedAccountAndLetsAMinorPlay() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKRealNameHeartBeatCallback callback = new SolrarenSDKRealNameHeartBeatCallback() {
            @Override
            public void onSuccess(SolrarenSDKRealnameHeartBeat heartBeat) {
                result.set(heartBeat);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                result.set(error);
            }
        };
        // Before any authentication the heartbeat fails with domain code 5024.
        manager.heartBeatOnceImmediately(callback);
        assertEquals(5024, ((SolrarenSDKError) ServicesTestSupport.await(result)).getDomainCode());

        authenticate("Han Meimei", MINOR);
        // Cleared so await waits for the second heartbeat's outcome instead of returning the stale
        // error at once.
        result.set(null);
        manager.heartBeatOnceImmediately(callback);
        // The message prints whatever the callback delivered, so an error appears in the failure
        // text; the status itself is read through the static getStatus.
        assertEquals(String.valueOf(ServicesTestSupport.await(result)), SolrarenSDKRealnameHeartBeat.Status.NORMAL, SolrarenSDKRealnameHeartBeat.getStatus());
    }

    @Test
    public void preventionReportsAMinorsPlayTimeUntilPlayMustStop() throws Exception {
        authenticate("Han Meimei", MINOR);
        manager.openPrevention();
        // Each pass advances the main looper by 60 seconds of fake time, then polls every 5 ms, up
        // to 200 times (about one second), until the online time moves, because the new total may
        // not be visible the moment idleMainLooper returns; 60 one-minute steps reach 3600 and end
        // the loop, and 70 passes cap it.
        for (int i = 0; i < 70 && manager.getTotalOnlineTime() < 3600; i++) {
            long before = manager.getTotalOnlineTime();
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            for (int wait = 0; wait < 200 && manager.getTotalOnlineTime() == before; wait++) {
                Thread.sleep(5);
            }
        }
        // Waits up to 400 × 25 ms, about ten seconds, for the heartbeat status to become
        // FORBIDDEN, then expects exactly 3600 seconds online and FORBIDDEN on the manager's
        // heartbeat.
        for (int i = 0; i < 400 && SolrarenSDKRealnameHeartBeat.getStatus() != SolrarenSDKRealnameHeartBeat.Status.FORBIDDEN; i++) {
            Thread.sleep(25);
        }
        assertEquals(3600, manager.getTotalOnlineTime());
        assertEquals(SolrarenSDKRealnameHeartBeat.Status.FORBIDDEN, manager.getHeatBeat().getStatus());
    }

    @Test
    public void paidAmountAppliesTheMinorsLimits() throws Exception {
        authenticate("Han Meimei", MINOR);
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKFetchPaidAmountCallback callback = new SolrarenSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(SolrarenSDKRealnamePaidAmountInfo info) {
                result.set(info);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                result.set(error);
            }
        };
        // For the minor, 30 is reported with status NORMAL, while 60 gets
        // FORBIDDEN_ONCE_EXCEED_LIMIT; both checks compare the full toString output, so they also
        // fix that format.
        manager.fetchPaidAmount(30, callback);
        assertEquals("SolrarenSDKRealnamePaidAmountInfo{amount=0, status=NORMAL}", String.valueOf(ServicesTestSupport.await(result)));
        result.set(null);
        manager.fetchPaidAmount(60, callback);
        assertEquals("SolrarenSDKRealnamePaidAmountInfo{amount=0, status=FORBIDDEN_ONCE_EXCEED_LIMIT}", String.valueOf(ServicesTestSupport.await(result)));
    }
}
