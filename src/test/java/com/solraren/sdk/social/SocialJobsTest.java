/*
 * Tests social features reached through the core singleton and the Unity plugin's static methods,
 * with the SDK started from a JP config whose open_params supply the chat-group URL, WhatsApp
 * contact and greeting, and the rating store list. setUp also assigns the activity to
 * LifeCycleBridge.mActivity, and the plugin calls, which take no activity, are checked through
 * intents started on that same activity. Started intents are read with Robolectric's
 * getNextStartedActivity, which hands them back one at a time in start order.
 */
package com.solraren.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.valderia.core.plugin.LifeCycleBridge;
import com.solraren.SolrarenUnityPlugin;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.ServicesTestSupport;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The social jobs a game reaches through SolrarenSDKCore and SolrarenUnityPlugin: invite bonus
 * accept and list, jumps to a social app, the chat group and WhatsApp links, and rating.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * The URLs, contact and greeting here are exactly what the link tests expect in the started
     * intents; isEnableRating is the string "true", and GOOGLEPLAY is the only distributor listed.
     */
    private static final String CONFIG = "{\"region\":\"JP\",\"open_params\":{"
            + "\"social\":{\"addChatGroupUrl\":\"https://chat.example/group\",\"whatsapp\":{\"contact_person\":\"8613800\",\"pre_fill_info\":\"hi\"}},"
            + "\"askRating\":{\"isEnableRating\":\"true\",\"shop_info\":[{\"distributor\":\"GOOGLEPLAY\",\"url\":\"https://store.example/game\"}]}}}";

    private Activity activity;

    @After
    public void tearDown() throws Exception {
        ServicesTestSupport.finish();
    }

    @Before
    public void setUp() throws Exception {
        activity = ServicesTestSupport.start(CONFIG);
        LifeCycleBridge.mActivity = activity;
    }

    @Test
    public void anAcceptedInviteGivesTheInviterABonus() throws Exception {
        // A nanoTime suffix gives new account names on each run, so bonus records left by earlier
        // runs are not counted.
        String suffix = String.valueOf(System.nanoTime());
        String inviter = ServicesTestSupport.loginAs(activity, "inviter" + suffix);
        // Logging in as the invitee last makes it the current account when the inviter's bonus is
        // accepted; a second accept of the same bonus fails with domain code 5040.
        String invitee = ServicesTestSupport.loginAs(activity, "invitee" + suffix);
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().acceptInviteBonus(inviter, "gold", ServicesTestSupport.callback(result));
        assertTrue(String.valueOf(ServicesTestSupport.await(result)).contains(inviter));
        result.set(null);
        SolrarenSDKCore.getInstance().acceptInviteBonus(inviter, "gold", ServicesTestSupport.callback(result));
        assertEquals(5040, ((SolrarenSDKError) ServicesTestSupport.await(result)).getDomainCode());

        // Logs back in as the inviter, whose list must then hold exactly one entry naming the
        // invitee with type gold.
        ServicesTestSupport.loginAs(activity, "inviter" + suffix);
        result.set(null);
        SolrarenSDKCore.getInstance().fetchInviteBonusList(ServicesTestSupport.callback(result));
        List<?> bonuses = (List<?>) ServicesTestSupport.await(result);
        assertEquals(1, bonuses.size());
        assertTrue(bonuses.get(0).toString().contains("accountId=" + invitee + ", type=gold"));
    }

    @Test
    public void jumpSocialAppStartsTheInstalledApp() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        SolrarenCoreCallback<String> callback = new SolrarenCoreCallback<String>() {
            @Override
            public void success(String s) {
                result.set(s);
            }

            @Override
            public void failure(SolrarenCoreError error) {
                result.set(error);
            }
        };
        // With no launchable app installed, the callback has already run when the call returns,
        // since result is read without await, and it carries domain code 105001.
        SolrarenSDKCore.getInstance().jumpSocialApp(SocialManager.JumpType.WECHAT, activity, callback);
        assertEquals(105001, ((SolrarenCoreError) result.get()).getDomainCode());

        // Registering a launcher activity with a MAIN/LAUNCHER filter in the shadow package
        // manager makes the same jump succeed with an empty string and start that package.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        SolrarenSDKCore.getInstance().jumpSocialApp(SocialManager.JumpType.WECHAT, activity, callback);
        assertEquals("", result.get());
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void chatGroupAndWhatsAppOpenTheOnlineLinks() {
        // Each method returns true and starts an intent whose data is the link; the WhatsApp link
        // puts contact_person in phone and pre_fill_info in text.
        assertTrue(SolrarenUnityPlugin.openJoinChatGroup());
        assertEquals("https://chat.example/group", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(SolrarenSDKCore.getInstance().openJoinWhatsappChatting(activity));
        assertEquals("https://api.whatsapp.com/send?phone=8613800&text=hi", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingOpensTheStorePageOfTheDistributor() {
        // The default rating uses the GOOGLEPLAY entry's url; HUAWEI has no entry, so it returns
        // false, and the next intent read therefore belongs to openRatingView, which opens market
        // details for the app's own package rather than the configured URL.
        assertTrue(SolrarenSDKCore.getInstance().openRating(activity));
        assertEquals("https://store.example/game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(SolrarenSDKCore.getInstance().openRating(activity, "HUAWEI"));
        assertTrue(SolrarenUnityPlugin.openRatingView());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
