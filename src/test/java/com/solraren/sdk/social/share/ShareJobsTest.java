/*
 * Runs each share entry point of SolrarenSDKCore on an activity that ServicesTestSupport.start
 * builds from CONFIG, and reads the outcome from an AtomicReference that the callback fills. Each
 * test first calls an entry point while the share library is unregistered or the package is
 * absent, and asserts the error code. It then registers an outcome or installs the package, clears
 * the reference and calls again. Where the SDK waits for the player to return, the test polls the
 * library's record of sent requests before calling comeBack. setUp calls standInReset on every
 * library before start, and tearDown calls ServicesTestSupport.finish.
 */
package com.solraren.sdk.social.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.share.widget.ShareDialog;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKBaseShareData;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.core.info.SolrarenSDKQQShareData;
import com.solraren.core.info.SolrarenSDKWeChatShareData;
import com.solraren.sdk.ServicesTestSupport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sharing through SolrarenSDKCore to the seven apps, each with the outcome the share stand-in was
 * given, and the failure when the app is not installed (the stand-ins' default).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * One enabled entrance config for "main", reused as the only entry in the facebook, instagram
     * and line config lists of CONFIG.
     */
    private static final String ENTRY = "{\"enable\":true,\"entrance_config_list\":[{\"entrance\":\"main\",\"title\":\"T\",\"img_list\":\"\"}]}";
    /**
     * The "mini" entrance has failureEnable true and threshold 1, which the mini program test
     * depends on; the Weibo normalShareList text "weibo text" for "main" is what the Weibo test
     * expects to see shared.
     */
    private static final String CONFIG = "{\"region\":\"JP\",\"sdk_params\":{"
            + "\"appSharedConfig\":{\"entranceList\":[{\"entrance\":\"mini\",\"failureEnable\":true,\"threshold\":1}]},"
            + "\"shareWeibo\":[{\"enable\":true,\"superTopic\":\"ST\",\"normalShareList\":[{\"entrance\":\"main\",\"title\":\"WT\",\"text\":\"weibo text\"}]}],"
            + "\"shareXHS\":[{\"enable\":true,\"shareList\":[{\"entrance\":\"main\",\"title\":\"XT\",\"text\":\"xhs text\"}]}],"
            + "\"oversea_sdk_params\":[{\"facebook_share_configs\":[" + ENTRY + "],\"instagram_share_configs\":[" + ENTRY
            + "],\"line_share_configs\":[" + ENTRY + "]}]}}";

    /**
     * Built by ServicesTestSupport.start in setUp and passed to every share call of the test.
     */
    private Activity activity;
    /**
     * Absolute path of the cache file written in setUp, used as the share image.
     */
    private String image;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one that failed partway.
        ServicesTestSupport.finish();
    }

    @Before
    public void setUp() throws Exception {
        // The resets run before start so that the SDK comes up against library state the previous
        // test did not change.
        WXAPIFactory.standInReset();
        Tencent.standInReset();
        ShareDialog.standInReset();
        WBAPIFactory.standInReset();
        XhsShareSdk.standInReset();
        activity = ServicesTestSupport.start(CONFIG);
        // Four bytes are enough to give the image path a real, non-empty file in the activity's
        // cache directory.
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        image = file.getAbsolutePath();
    }

    /**
     * Adapts SolrarenCoreCallback to the reference: a null success is stored as the text "null",
     * so even that outcome leaves a non-null value, and a failure stores the error object, which
     * tests cast to SolrarenCoreError.
     */
    private static SolrarenCoreCallback<String> core(final AtomicReference<Object> into) {
        return new SolrarenCoreCallback<String>() {
            @Override
            public void success(String s) {
                into.set(s == null ? "null" : s);
            }

            @Override
            public void failure(SolrarenCoreError error) {
                into.set(error);
            }
        };
    }

    /**
     * Every message uses the "main" entrance, which CONFIG configures for each target; the image
     * list is set only when withImage is true, and the Weibo test passes false.
     */
    private ShareMessageObject message(boolean withImage) {
        ShareMessageObject message = new ShareMessageObject();
        message.setEntrance("main");
        if (withImage) {
            message.setImageUrlList(Collections.singletonList(image));
        }
        return message;
    }

    /** The player comes back to the game from the share app (once the SDK watches for it). */
    private void comeBack() throws InterruptedException {
        // setup() then runs create, start and resume on a fresh Activity, the lifecycle the SDK
        // treats as the player's return.
        Thread.sleep(300);
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void weChatImageShareSucceedsOnReturnAndFailsWithoutWeChat() throws Exception {
        // With no install flag set yet, this data makes the first call end with client code
        // 105001.
        SolrarenSDKWeChatShareData data = new SolrarenSDKWeChatShareData();
        data.setMediaType(SolrarenSDKBaseShareData.MediaType.Image);
        data.setShareScene(SolrarenSDKBaseShareData.ShareScene.Session);
        data.setMediaObject(new SolrarenSDKWeChatShareData.ImageObject(image, null));
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().openShareToWeChat(activity, "main", data, ServicesTestSupport.callback(result));
        assertEquals(105001, ((SolrarenSDKError) ServicesTestSupport.await(result)).getClientCode());

        // Clearing the reference after the first error lets await wait for the second call's own
        // result.
        WXAPIFactory.standInSetInstalled(true);
        result.set(null);
        SolrarenSDKCore.getInstance().openShareToWeChat(activity, "main", data, ServicesTestSupport.callback(result));
        // Polls up to 200 times at 10 ms, about 2 s, so that comeBack happens only after the
        // request was sent.
        for (int i = 0; i < 200 && WXAPIFactory.standInSent().isEmpty(); i++) {
            Thread.sleep(10);
        }
        comeBack();
        assertEquals("success", ServicesTestSupport.await(result));
        // Exactly one request recorded shows the failed first call sent nothing.
        assertEquals(1, WXAPIFactory.standInSent().size());
    }

    /**
     * Sends a mini program share on the "mini" entrance, waits until a new request is recorded,
     * stays away for awayMillis and then comes back. The result is whatever the callback
     * delivered.
     */
    private Object shareMiniProgram(long awayMillis) throws Exception {
        SolrarenSDKWeChatShareData data = new SolrarenSDKWeChatShareData();
        data.setMediaType(SolrarenSDKBaseShareData.MediaType.MiniProgram);
        data.setShareScene(SolrarenSDKBaseShareData.ShareScene.Session);
        data.setTitle("Join me");
        data.setThumbData("iVBORw0K");
        data.setMediaObject(new SolrarenSDKWeChatShareData.MiniProgramObject("https://mini.example", "gh_1"));
        // The baseline count is taken first, because earlier calls in the same test have already
        // recorded requests.
        int sent = WXAPIFactory.standInSent().size();
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().openShareToWeChat(activity, "mini", data, ServicesTestSupport.callback(result));
        for (int i = 0; i < 200 && WXAPIFactory.standInSent().size() == sent; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(awayMillis);
        comeBack();
        return ServicesTestSupport.await(result);
    }

    /** Failure checks on: the first share after the config fails, then a visit over the threshold counts once. */
    @Test
    public void miniProgramSharesAreJudgedByTheVisitToWeChat() throws Exception {
        // Sequence traced: two calls with no wait end with 105003, the third, away 1000 ms,
        // succeeds, and a fourth with the same 1000 ms wait ends with 105003 again, so the outcome
        // depends on call order, not only on time away.
        WXAPIFactory.standInSetInstalled(true);
        assertEquals(105003, ((SolrarenSDKError) shareMiniProgram(0)).getClientCode());
        assertEquals(105003, ((SolrarenSDKError) shareMiniProgram(0)).getClientCode());
        assertEquals("success", shareMiniProgram(1000));
        assertEquals(105003, ((SolrarenSDKError) shareMiniProgram(1000)).getClientCode());
    }

    @Test
    public void qqShareSucceedsOnReturnAndFailsWithoutQQ() throws Exception {
        SolrarenSDKQQShareData data = new SolrarenSDKQQShareData();
        data.setMediaType(SolrarenSDKBaseShareData.MediaType.Image);
        data.setShareScene(SolrarenSDKBaseShareData.ShareScene.QZone);
        data.setTitle("title");
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().openShareToQQ(activity, "main", data, ServicesTestSupport.callback(result));
        assertEquals(105001, ((SolrarenSDKError) ServicesTestSupport.await(result)).getClientCode());

        // Registering with true and "complete" turns the second call into a success after the
        // return.
        Tencent.standInRegister(true, "complete");
        result.set(null);
        SolrarenSDKCore.getInstance().openShareToQQ(activity, "main", data, ServicesTestSupport.callback(result));
        for (int i = 0; i < 200 && Tencent.standInShared().isEmpty(); i++) {
            Thread.sleep(10);
        }
        comeBack();
        assertEquals("success", ServicesTestSupport.await(result));
        // The QZone scene reaches the library as share_to "qzone".
        assertEquals("qzone", Tencent.standInShared().get(0).getString("share_to"));
    }

    @Test
    public void facebookShareReportsTheDialogsOutcome() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().openShareFacebook(activity, message(true), core(result));
        // This path reports a domain code, not a client code: 105004 before ShareDialog has an
        // outcome registered.
        assertEquals(105004, ((SolrarenCoreError) ServicesTestSupport.await(result)).getDomainCode());

        ShareDialog.standInRegister("success");
        result.set(null);
        SolrarenSDKCore.getInstance().openShareFacebook(activity, message(true), core(result));
        // The registered "success" outcome arrives at the callback as an empty string.
        assertEquals("", ServicesTestSupport.await(result));
    }

    @Test
    public void instagramAndLineOpenTheAppsChooserOnceInstalled() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().openShareInstagram(activity, message(true), core(result));
        // Before either package is installed, the call ends with domain code 105004.
        assertEquals(105004, ((SolrarenCoreError) ServicesTestSupport.await(result)).getDomainCode());

        Application app = RuntimeEnvironment.getApplication();
        // Installs both packages in the shadow package manager; one loop covers the Instagram and
        // Line calls.
        for (String pkg : new String[]{"com.instagram.android", "jp.naver.line.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        result.set(null);
        SolrarenSDKCore.getInstance().openShareInstagram(activity, message(true), core(result));
        assertEquals("", ServicesTestSupport.await(result));
        // getNextStartedActivity consumes the started intent, so the Line check below reads the
        // intent started by the next call.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        result.set(null);
        SolrarenSDKCore.getInstance().openShareLine(activity, message(true), core(result));
        assertEquals("", ServicesTestSupport.await(result));
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.naver.line.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void weiboShareReportsTheOutcomeWhenWeiboReturns() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // openShareWeibo takes the callback before the message, unlike the other entry points.
        SolrarenSDKCore.getInstance().openShareWeibo(activity, core(result), message(false));
        assertEquals(105001, ((SolrarenCoreError) ServicesTestSupport.await(result)).getDomainCode());

        // The outcome registered is "cancel", which the callback reports as domain code 105006.
        WBAPIFactory.standInRegister(true, "cancel");
        result.set(null);
        SolrarenSDKCore.getInstance().openShareWeibo(activity, core(result), message(false));
        for (int i = 0; i < 200 && WBAPIFactory.standInShared().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The result is delivered only through onActivityResult; RESULT_OK here does not override
        // the registered cancel.
        SolrarenSDKCore.getInstance().onActivityResult(activity, 1, Activity.RESULT_OK, new Intent());
        assertEquals(105006, ((SolrarenCoreError) ServicesTestSupport.await(result)).getDomainCode());
        assertEquals("weibo text", WBAPIFactory.standInShared().get(0).textObject.text);
    }

    @Test
    public void xhsShareReportsTheNotesOutcome() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().openShareXHS(activity, message(true), core(result));
        assertEquals(105001, ((SolrarenCoreError) ServicesTestSupport.await(result)).getDomainCode());

        // Both storage permissions are granted before the second call; the first call, made
        // without them or a registered outcome, ends with 105001.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        XhsShareSdk.standInRegister(0, "success");
        result.set(null);
        SolrarenSDKCore.getInstance().openShareXHS(activity, message(true), core(result));
        assertEquals("success", ServicesTestSupport.await(result));
        // One recorded share shows that the failed first call recorded none.
        assertTrue(XhsShareSdk.standInShared().size() == 1);
    }
}
