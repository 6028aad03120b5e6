package com.solraren.sdk.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.ServicesTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.ServiceRoutes;

/**
 * Customer service after SDK init and a login: its page opens for the account, and the unread
 * messages the polling finds reach every callback a screen has set.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    /**
     * Each screen's callback keeps its last report here. The tests set them back to null so that
     * await waits for the next report instead of returning the old one.
     */
    private final AtomicReference<Object> first = new AtomicReference<>();
    private final AtomicReference<Object> second = new AtomicReference<>();
    private final SolrarenSDKCustomerUnreadMessageCallback firstScreen = into(first);
    private final SolrarenSDKCustomerUnreadMessageCallback secondScreen = into(second);

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The online config enables one customer URL, and launchOpensTheCustomerPageOfTheAccount
        // expects the opened page to start with that URL.
        activity = ServicesTestSupport.start("{\"region\":\"JP\",\"sdk_params\":{\"customer_urls\":[{\"customer_url\":\"https://cs.example/chat\",\"enable\":true}]}}");
    }

    @After
    public void tearDown() throws Exception {
        // This resets the once-per-process state that SDK init set. The next test's start then
        // runs a full init again.
        ServicesTestSupport.finish();
        // The callbacks are registered statically on SolrarenSDKCustomerManager. Without removing
        // them here, they would still get reports from polls in later tests.
        SolrarenSDKCustomerManager.removeCustomerUnreadMessageCallback(firstScreen);
        SolrarenSDKCustomerManager.removeCustomerUnreadMessageCallback(secondScreen);
    }

    /**
     * Turns each kind of report into a value the assertions can compare: the count map itself,
     * "none" when there are no unread messages, and "deleted" when customer service deleted the
     * account.
     */
    private static SolrarenSDKCustomerUnreadMessageCallback into(final AtomicReference<Object> ref) {
        return new SolrarenSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unreadMessageCount) {
                ref.set(unreadMessageCount);
            }

            @Override
            public void onUnreadMessageNull() {
                ref.set("none");
            }

            @Override
            public void deleteAccountSuccess() {
                ref.set("deleted");
            }
        };
    }

    @Test
    public void unreadMessagesReachEveryScreenAfterLogin() throws Exception {
        SolrarenSDKCustomerManager.setCustomerUnreadMessageCallback(firstScreen);
        SolrarenSDKCustomerManager.setCustomerUnreadMessageCallback(secondScreen);
        String account = ServicesTestSupport.login(activity);
        // The first poll after login finds nothing yet and reports "none". Clearing both
        // references afterwards makes the next awaits wait for the report about the seeded
        // message.
        assertEquals("none", ServicesTestSupport.await(first));
        first.set(null);
        second.set(null);
        ServiceRoutes.addUnreadMessage(account, "c1");
        // Starts a poll round at once instead of waiting for the loop's own timing. The looper run
        // inside await delivers its result to the screens.
        CSerLoopManager.getInstance().starListen();
        // The count map prints as {c1=1}, which is one unread message under key c1. The same
        // report must reach the second screen too.
        assertEquals("{c1=1}", String.valueOf(ServicesTestSupport.await(first)));
        assertEquals("{c1=1}", String.valueOf(ServicesTestSupport.await(second)));
    }

    @Test
    public void launchOpensTheCustomerPageOfTheAccount() throws Exception {
        String account = ServicesTestSupport.login(activity);
        SolrarenSDKCustomerManager.launchCustomer(activity);
        String page = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(page, page.startsWith("https://cs.example/chat?game_id=" + ServicesTestSupport.GAME_ID));
        assertTrue(page, page.contains("account_id=" + account));
    }

    @Test
    public void anAccountDeletedByCustomerServiceIsReported() throws Exception {
        SolrarenSDKCustomerManager.setCustomerUnreadMessageCallback(firstScreen);
        String account = ServicesTestSupport.login(activity);
        assertEquals("none", ServicesTestSupport.await(first));
        first.set(null);
        ServiceRoutes.deleteAccountByCustomer(account);
        CSerLoopManager.getInstance().starListen();
        assertEquals("deleted", ServicesTestSupport.await(first));
        // gone from the account server too: its relogin is refused, and a device login makes a new account
        AtomicReference<Object> relogin = new AtomicReference<>();
        SolrarenSDKLoginManager.getInstance().reLoginFlow(activity, ServicesTestSupport.callback(relogin));
        // Once customer service has deleted the account, the relogin of the stored session must
        // fail with domain code 5006.
        assertEquals(5006, ((SolrarenSDKError) ServicesTestSupport.await(relogin)).getDomainCode());
        AtomicReference<Object> device = new AtomicReference<>();
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithDevice(activity, request, ServicesTestSupport.callback(device));
        // A device login that is allowed to create an account gets a uid other than the deleted
        // one.
        assertNotEquals(account, ((SolrarenSDKLoginResult) ServicesTestSupport.await(device)).getAccessToken().getUid());
    }
}
