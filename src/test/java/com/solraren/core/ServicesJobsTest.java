/*
 * Exercises SolrarenSDKCore's account services against ServiceRoutes, with setup and polling
 * provided by ServicesTestSupport. setUp first resets the stop notice with stopServers(null), then
 * starts the SDK with a JP online config that has announcement_open and logs in. It keeps the
 * activity and account for the tests. Results come back through ServicesTestSupport.callback into
 * an AtomicReference read by ServicesTestSupport.await, and tearDown ends each test with
 * ServicesTestSupport.finish.
 */
package com.solraren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.ServicesTestSupport;
import com.solraren.sdk.redeem.RedeemManager;
import com.solraren.sdk.tencent_survey.SurveyInfo;
import com.valderia.core.config.info.SolrarenCoreError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.ServiceRoutes;

/**
 * The account services a game reaches through SolrarenSDKCore after SDK init and a login:
 * ranking, redeem codes, cloud saves, surveys and the server state notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    private Activity activity;
    /**
     * The logged-in account; the survey test records completions under it.
     */
    private String account;

    @After
    public void tearDown() throws Exception {
        ServicesTestSupport.finish();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before start, because start is when the stop notice is shown.
        ServiceRoutes.stopServers(null);
        start();
    }

    private void start() throws Exception {
        activity = ServicesTestSupport.start("{\"region\":\"JP\",\"open_params\":{\"announcement_open\":true}}");
        account = ServicesTestSupport.login(activity);
    }

    @Test
    public void fetchRankingGivesThePageOfTheRanking() throws Exception {
        // A nanoTime suffix keeps each run's ranking separate, so the total counts only this
        // test's two scores.
        String ranking = "arena" + System.nanoTime();
        ServiceRoutes.putRankScore(ranking, "ann", 30);
        ServiceRoutes.putRankScore(ranking, "bob", 50);
        AtomicReference<Object> result = new AtomicReference<>();
        // Asks for page 1 of size 1: total is 2, but the page holds only the top entry, bob with
        // 50 over ann's 30.
        SolrarenSDKCore.getInstance().fetchRanking(ranking, 1, 1, ServicesTestSupport.callback(result));
        JSONObject page = new JSONObject((String) ServicesTestSupport.await(result));
        assertEquals(2, page.getInt("total"));
        assertEquals("bob", page.getJSONArray("list").getJSONObject(0).getString("name"));
    }

    @Test
    public void getRedeemDataGivesTheRolesCodes() throws Exception {
        // A unique role name keeps codes given in other runs out of the list.
        String role = "role" + System.nanoTime();
        ServiceRoutes.giveRedeemCode(role, "GIFT-1");
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().getRedeemData(role, new RedeemManager.RedeemListener() {
            @Override
            public void onSuccess(String data) {
                result.set(data);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                result.set(error);
            }
        });
        assertEquals("GIFT-1", new JSONObject((String) ServicesTestSupport.await(result)).getJSONArray("codes").getString(0));
    }

    @Test
    public void aSavedCloudFileComesBackAndAnOversizedOneIsRefused() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Declared size 16 covers the 8-character content {"lv":3}, so the save succeeds.
        SolrarenSDKCore.getInstance().saveCloudFile("slot1", 16, "{\"lv\":3}", ServicesTestSupport.callback(result));
        assertTrue(ServicesTestSupport.await(result) instanceof String);
        // Cleared between calls so await waits for the new answer, not the last one.
        result.set(null);
        SolrarenSDKCore.getInstance().getCloudFile("slot1", ServicesTestSupport.callback(result));
        assertEquals("{\"lv\":3}", ServicesTestSupport.await(result));
        result.set(null);
        // Declared size 4 is below the 8 characters of {"lv":4}, so the save is refused with 5040.
        SolrarenSDKCore.getInstance().saveCloudFile("slot1", 4, "{\"lv\":4}", ServicesTestSupport.callback(result));
        assertEquals(5040, ((SolrarenSDKError) ServicesTestSupport.await(result)).getDomainCode());
    }

    @Test
    public void surveysListTheCompletedOnesAndOpenTheOpenOne() throws Exception {
        // s0 is completed by this account and s1 is open, so the list holds one entry and the page
        // opens s1.
        ServiceRoutes.completeSurvey(account, "s0");
        ServiceRoutes.openSurvey("s1", "https://survey.example/s1");
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().getCompleteSurveyList(new SolrarenSDKCore.OnGetCompleteSurveyListener() {
            @Override
            public void onGetCompleteSuccess(List<SurveyInfo.CompleteInfo> surveyIdList) {
                result.set(surveyIdList);
            }

            @Override
            public void onGetCompleteFailed(SolrarenCoreError error) {
                result.set(error);
            }
        });
        List<?> completed = (List<?>) ServicesTestSupport.await(result);
        assertEquals(1, completed.size());
        assertTrue(completed.get(0).toString().contains("surveyId=s0"));

        AtomicReference<String> heard = new AtomicReference<>("");
        SolrarenSDKCore.getInstance().setOnQuestionnaireListener(new SolrarenSDKCore.OnQuestionnaireListener() {
            @Override
            public void onQuestionnaireStart(SurveyInfo surveyInfo) {
                heard.set(heard.get() + "start ");
            }

            @Override
            public void onQuestionnaireEnd() {
                heard.set(heard.get() + "end");
            }
        });
        assertTrue(SolrarenSDKCore.getInstance().openQuestionnairePage(activity));
        // The questionnaire opens as an intent whose data is the survey URL.
        assertEquals("https://survey.example/s1", shadowOf(activity).getNextStartedActivity().getDataString());
        // After another activity is set up, the listener has reported start but not end.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("start ", heard.get());
    }

    @Test
    public void theServersStopNoticeIsShownToThePlayer() throws Exception {
        // A stop message is set, then the SDK starts again so it is shown.
        ServiceRoutes.stopServers("Servers down for maintenance");
        start();
        // The toast comes asynchronously; polled up to 5 s while idling the main looper.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals("Servers down for maintenance", ShadowToast.getTextOfLatestToast());
        // Cleared so later tests do not start with the notice.
        ServiceRoutes.stopServers(null);
    }
}
