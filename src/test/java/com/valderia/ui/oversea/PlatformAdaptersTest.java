/*
 * Checks that OverseaGame picks the BaseView adapter class for the distributor it is built with,
 * and that showLoginView on it ends in a LoginSuccess message the game hears. For the QianGuo and
 * Nutaku cases, PlainSignIn registers a player before the login opens, and the message must carry
 * that player's thirdAccountId. The GarveVio case first points SdkConfig's three URLs at a
 * BackendServer and gives the SDK a fresh RSA public key whose private half StoreRoutes signs
 * with. It then resets SdkContext and runs initSDK before logging in. The last test opens a login
 * with no player registered, then retries.
 */
package com.valderia.ui.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;
import com.solraren.sdk.listener.OnCommonListener;
import com.solraren.sdk.service.QooSDKManager;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.BackendServer;
import stub.backend.StoreRoutes;
import stub.signin.PlainSignIn;

/**
 * The overseas games published on a platform with its own login (by the distributor in the
 * manifest): their view opens the platform's login and reports the SDK login to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformAdaptersTest {

    @Test
    public void aQianGuoGameLogsInWithTheQianGuoPlayer() {
        OverseaGame game = new OverseaGame("qianguo");
        assertEquals(BaseViewAdapterQianGuo.class, game.baseView.getClass());
        PlainSignIn.register("QIANGUO", "qg-1", "qg-token", "Dee");
        game.baseView.showLoginView();
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"thirdAccountId\":\"qg-1\""));
    }

    @Test
    public void aNutakuGameLogsInWithTheNutakuPlayer() {
        OverseaGame game = new OverseaGame("NUTAKU");
        assertEquals(BaseViewAdapterNutaku.class, game.baseView.getClass());
        PlainSignIn.register("NUTAKU", "nk-1", "nk-token", "Eve");
        game.baseView.showLoginView();
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"thirdAccountId\":\"nk-1\""));
    }

    @Test
    public void aGarveVioGameLogsInWithTheStoresUser() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // One chained assignment points the API, connection and web URLs all at the same started
        // server plus StoreRoutes.PATH.
        SdkConfig.apiBaseUrl = SdkConfig.connectionBaseUrl = SdkConfig.webBaseUrl = BackendServer.start().baseUrl() + StoreRoutes.PATH;
        // getEncoded gives the X.509 form of the public key, Base64-encoded here; its private half
        // goes to StoreRoutes on the next line, so both sides use one key pair.
        SdkConfig.defaultPublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        StoreRoutes.setSigningKey(keys.getPrivate());
        // The app id and the token-check flag are cleared before initSDK, so this init starts from
        // unset values.
        SdkContext.setAppId(null);
        SdkContext.hadCheckToken = false;
        StoreRoutes.signIn("fay");

        OverseaGame game = new OverseaGame("GARVEVIO");
        assertEquals(BaseViewAdapterGarveVio.class, game.baseView.getClass());
        // SDK init starts the store's SDK in a GarveVio package, but only the first init of the process does.
        AtomicReference<String> store = new AtomicReference<>();
        QooSDKManager.getInstance().initSDK(game.activity, new OnCommonListener() {
            public void onSuccess(String data) {
                store.set("ok");
            }

            public void onFailed(SolrarenCoreError error) {
                store.set("failed");
            }
        });
        // Either callback ends the wait; only "ok" lets the login go on.
        OverseaGame.idleUntil(() -> store.get() != null);
        assertEquals("ok", store.get());
        game.baseView.showLoginView();
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"loginType\":\"GARVEVIO\""));
    }

    /** A cancelled platform login offers to try again, and the retry opens the login again. */
    @Test
    public void aCancelledPlatformLoginOffersARetry() {
        OverseaGame game = new OverseaGame("NUTAKU");
        // No player is registered yet, so the login is expected to end in the retry tip, with no
        // LoginSuccess heard.
        game.baseView.showLoginView();
        assertEquals(game.activity.getString(R.string.uicore_login_failed_Click_to_retry), game.text(R.id.tv_tip_content));
        assertNull(game.heardOf("LoginSuccess"));

        // The player is registered before the retry is tapped, so the second attempt reports nk-2.
        PlainSignIn.register("NUTAKU", "nk-2", "nk-token", "Gus");
        game.tap(R.id.btn_confirm);
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"thirdAccountId\":\"nk-2\""));
    }
}
