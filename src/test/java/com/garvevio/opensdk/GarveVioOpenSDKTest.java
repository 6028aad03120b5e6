/*
 * Runs the SDK's account calls through initialize on a fresh activity and checks three things: the
 * JSON each callback received, the requests the local store server recorded (read through last and
 * count), and what PrefsStore kept afterwards. Each test first signs a named player into the store
 * with init, so the login flow finds that player; init(null) means nobody is signed in. Play-time
 * tests move the Robolectric main-looper clock and read the stored report through the waste
 * helper. Two tests hold requests back on a SideServer to observe them in flight.
 */
package com.garvevio.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garvevio.opensdk.http.Http;
import com.garvevio.opensdk.http.HttpExecutor;
import com.garvevio.opensdk.http.HttpRequest;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.backend.StoreRoutes;

/** The account jobs of GarveVioOpenSDK, from initialize on an activity against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GarveVioOpenSDKTest extends StoreTestBase {

    @Test
    public void initializeRunsAFirstLoginThatNeedsTheStoreSignIn() throws Exception {
        // With nobody signed in and no token stored yet, initialize ends in onError with code 401
        // and saves no token.
        Result canceled = init(null);
        assertEquals(401, canceled.errCode());
        assertNull(PrefsStore.getAccessToken());

        Result r = init("ann");
        JSONObject data = r.okJson().getJSONObject("data");
        assertEquals(data.getString("user_id"), SdkContext.getUser().getUserId());
        // On a first login the start request carries no loginToken, or an empty one; getOrDefault
        // lets both compare equal to "".
        assertEquals("", last("/connection/sdk/start").params().getOrDefault("loginToken", ""));
        assertEquals(data.getString("access_token"), PrefsStore.getAccessToken());
    }

    /** A POST built without setParams goes out with an empty body. */
    @Test
    public void aPostWithoutParamsIsSentWithAnEmptyBody() throws Exception {
        init("ann");
        HttpRequest request = new HttpRequest.Builder().setMethod(Http.Method2.POST)
                .setUrl(SdkConfig.apiBaseUrl + "/no-params").build();
        // This goes through HttpExecutor directly with a 5000 ms timeout rather than through an
        // SDK call; the server records the raw body, which must be zero bytes long.
        HttpExecutor.withTimeout(5000).execute(request);
        assertEquals(0, last("/no-params").body.length);
    }

    @Test
    public void initializeAutoLogsInWithTheStoredToken() throws Exception {
        JSONObject first = init("bob").okJson().getJSONObject("data");

        // Nobody is signed in at the store this time, so the login succeeds only because the token
        // saved by the first initialize is sent as loginToken.
        Result again = init(null);
        JSONObject data = again.okJson().getJSONObject("data");
        assertEquals(first.getString("access_token"), last("/connection/sdk/start").params().get("loginToken"));
        assertEquals(first.getString("user_id"), data.getString("user_id"));
        assertEquals(data.getString("access_token"), PrefsStore.getAccessToken());

        // A token the store no longer accepts falls back to a first login (nobody is signed in).
        SdkUser stale = new SdkUser();
        stale.setAccessToken(first.getString("access_token"));
        // Saving a user that holds only the first login's token gives the next initialize that
        // token to send.
        PrefsStore.saveUser(activity, stale);
        // The store refuses the old token and nobody is signed in, so the fallback first login
        // fails with 401.
        assertEquals(401, init(null).errCode());
        assertEquals("", last("/connection/sdk/start").params().getOrDefault("loginToken", ""));
    }

    @Test
    public void loginChecksTheCurrentLoginOrLogsInAgain() throws Exception {
        String loginJson = init("cat").ok;
        long starts = count("/connection/sdk/start");

        Result checked = new Result();
        // With the flag set, the current login reply comes back unchanged and no start request is
        // sent; no await is needed because the callback has already run when login returns.
        GarveVioOpenSDK.getInstance().login(checked, activity, true);
        assertEquals(loginJson, checked.ok);
        assertEquals(starts, count("/connection/sdk/start"));

        Result fresh = new Result();
        // Without the flag a new start request goes out, one more than before, and it returns the
        // same user.
        GarveVioOpenSDK.getInstance().login(fresh, activity);
        await(fresh);
        assertEquals(starts + 1, count("/connection/sdk/start"));
        assertEquals(new JSONObject(loginJson).getJSONObject("data").getString("user_id"),
                fresh.okJson().getJSONObject("data").getString("user_id"));
    }

    @Test
    public void playTimeIsCountedEachMinuteOfALoggedInUser() throws Exception {
        String userId = init("dan").okJson().getJSONObject("data").getString("user_id");
        // Right after login the report already holds one minute for this user.
        assertEquals(1, waste(userId));

        // Two more minutes of main-looper time add two counts: 1 + 2 = 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(3, waste(userId));
    }

    @Test
    public void logoutUploadsThePlayTimeAndEndsTheSession() throws Exception {
        String userId = init("eve").okJson().getJSONObject("data").getString("user_id");
        // Login leaves a play-time report stored in PrefsStore.
        assertNotNull(PrefsStore.getReport());

        Result out = new Result();
        GarveVioOpenSDK.logout(out, activity);
        assertEquals(200, out.okJson().getInt("code"));
        // The callback can arrive before the upload finishes, so the test waits until the stored
        // report is cleared.
        waitFor(() -> PrefsStore.getReport() == null);
        // The store received the single counted minute for this user.
        assertEquals(1, new JSONArray(StoreRoutes.report(userId)).getJSONObject(0).getInt("waste"));

        Result after = new Result();
        GarveVioOpenSDK.getInstance().queryProducts(after);
        // After logout the session is gone, so even a product query fails with 401.
        assertEquals(401, after.errCode());
    }

    /** The player logs out and in again while the upload is under way: the minute it did not carry is kept. */
    @Test
    public void minutesCountedWhileAnUploadIsUnderwayAreKeptWhenItSucceeds() throws Exception {
        String userId = init("lea").okJson().getJSONObject("data").getString("user_id");
        assertEquals(1, waste(userId));
        try (SideServer side = new SideServer()) {
            // While this runs, the store API points at the side server, so the logout's upload
            // waits there for release.
            side.via(() -> GarveVioOpenSDK.logout(activity));
            // Logging in again as the same player while that upload is held counts one more
            // minute, so the report reaches 2.
            assertEquals(userId, init("lea").okJson().getJSONObject("data").getString("user_id"));
            assertEquals(2, waste(userId));

            // This is the snapshot holding 2 minutes; the upload in flight carries only 1.
            String counted = PrefsStore.getReport();
            side.release.countDown();
            // Release the held upload, then wait until the SDK rewrites the report after its
            // reply.
            waitFor(() -> !counted.equals(PrefsStore.getReport()));
            assertNotNull(PrefsStore.getReport());
            // 2 counted minus 1 uploaded leaves 1 minute kept.
            assertEquals(1, waste(userId));
        }
    }

    @Test
    public void bindUserIdEarnsTheRewardAndIsSentWithLaterRequests() throws Exception {
        init("fay");
        Result before = new Result();
        GarveVioOpenSDK.getInstance().checkReward(before);
        await(before);
        // Before any bind, the reward flag is 0.
        assertEquals(0, before.okJson().getJSONObject("data").getInt("bindedReward"));

        Result bound = new Result();
        GarveVioOpenSDK.getInstance().bindUserId(bound, "dev-7");
        assertEquals(200, await(bound).okJson().getInt("code"));

        Result after = new Result();
        GarveVioOpenSDK.getInstance().checkReward(after);
        assertEquals(1, await(after).okJson().getJSONObject("data").getInt("bindedReward"));
        // The SDK sends the previous call's parameters in encoded form; decode turns the header
        // back into JSON that includes the bound id.
        String lastParams = GarveVioOpenSDK.decode(last("/connection/sdk/user-info").header("X-Last-Params"));
        assertEquals("dev-7", new JSONObject(lastParams).getString("dev_user_id"));
    }

    @Test
    public void checkLicenseIsRefusedByTheStore() throws Exception {
        init("gus");
        Result r = new Result();
        GarveVioOpenSDK.getInstance().checkLicense(r);
        // The store answers the license request with error code 10003; the request did reach the
        // license path.
        assertEquals(10003, await(r).errCode());
        assertNotNull(last("/api/open-v2/sdk-business/license"));
        // startStore resets this flag, so true here shows that the token was checked during this
        // test.
        assertTrue(SdkContext.hadCheckToken);
    }

    @Test
    public void productQueriesVerifyTheTokenFirst() throws Exception {
        StoreRoutes.addProduct("gem", "Gems", "0.99");
        StoreRoutes.addProduct("coin", "Coins", "1.99");
        init("hal");
        // Take the sync count after login, so only syncs made by the queries below are counted.
        long syncs = count("/sync");

        Result all = new Result();
        GarveVioOpenSDK.getInstance().queryProducts(all);
        assertTrue(await(all).ok.contains("\"gem\""));
        // The first product query makes exactly one sync.
        assertEquals(syncs + 1, count("/sync"));

        Result page = new Result();
        GarveVioOpenSDK.getInstance().queryProducts(page, 2, 1);
        JSONObject data = await(page).okJson().getJSONObject("data");
        assertEquals(1, data.getJSONArray("list").length());
        // The page argument 2 is sent as the page query parameter, and the store returns a single
        // item.
        assertEquals("2", last("/api/open-v2/sdk-business/products").query.get("page"));

        Result one = new Result();
        GarveVioOpenSDK.getInstance().queryProductsInfo(one, "coin");
        assertEquals("Coins", await(one).okJson().getJSONObject("data").getString("title"));
        Result none = new Result();
        GarveVioOpenSDK.getInstance().queryProductsInfo(none, "nothing");
        // An unknown product id comes back as a 404 error.
        assertEquals(404, await(none).errCode());
        // None of the later queries added a sync: the total is still one more than after login.
        assertEquals(syncs + 1, count("/sync"));
    }

    @Test
    public void latestVersionCodeAsksTheStore() throws Exception {
        init("ida");
        Result r = new Result();
        GarveVioOpenSDK.getInstance().latestVersionCode(r);
        // The store reports the SDK's own version code as the latest.
        assertEquals(GarveVioOpenSDK.getSDKVersionCode(), await(r).okJson().getJSONObject("data").getInt("versionCode"));
    }

    @Test
    public void openGameDetailOpensTheGameInTheStoreApp() throws Exception {
        init("jon").okJson();
        long appId = SdkContext.garveVioId;
        // After login, the SDK holds an app id from the store, larger than 10 here.
        assertTrue(appId > 10);
        GarveVioOpenSDK.getInstance().openGameDetail(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garvevio.store.action.VIEW", intent.getAction());
        assertEquals("qoohelper://app?id=" + appId, intent.getDataString());
    }

    @Test
    public void setLocaleTakesOnlySupportedLanguages() throws Exception {
        init("kim");
        assertTrue(GarveVioOpenSDK.setLocale("ja-JP"));
        // An unsupported tag is refused; the underscore form is not accepted.
        assertFalse(GarveVioOpenSDK.setLocale("de_DE"));

        Result r = new Result();
        GarveVioOpenSDK.getInstance().latestVersionCode(r);
        await(r);
        // The refused call did not replace the locale, so the next request still carries ja-JP.
        assertEquals("ja-JP", last("/api/open-v2/sdk-business/latestVersion").header("X-Locale"));
    }

    /**
     * Decodes the stored report into a JSON array and returns the waste of the first record whose
     * appUserId matches; it returns 0 when no record matches.
     */
    private static int waste(String userId) throws Exception {
        JSONArray records = new JSONArray(GarveVioOpenSDK.decode(PrefsStore.getReport()));
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("appUserId").equals(userId)) {
                return records.getJSONObject(i).getInt("waste");
            }
        }
        return 0;
    }
}
