/*
 * Bridges the GarveVio OpenSDK login to an addition login listener, as a lazily created singleton.
 * Login first gets the OpenSDK instance and fails with error 100002 "garveVioNotInit" when that
 * throws IllegalStateException. Otherwise it starts the store login, and on success it reads the
 * user id and token from PrefsStore rather than from the callback JSON. A blank user id fails with
 * 100005, and a store error fails with 100002 carrying the raw JSON. Logout goes through the
 * store's static logout, and silent login runs the full interactive login.
 */
package com.solraren.sdk.login.garvevio;

import android.app.Activity;

import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;

/**
 * Login with the GarveVio store account, through GarveVioOpenSDK (initialized by the SDK init of
 * GarveVio packages). The store keeps the signed-in user's id and token.
 */
public class GarveVioLoginManager extends BaseAdditionLoginManager<GarveVioAccount> {

    private GarveVioLoginManager() {
    }

    public static GarveVioLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static GarveVioLoginManager instance = new GarveVioLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<GarveVioAccount> listener) {
        GarveVioOpenSDK sdk;
        try {
            // The catch treats an IllegalStateException from getInstance as a store that is not
            // initialized, so this case ends at once instead of reaching sdk.login.
            sdk = GarveVioOpenSDK.getInstance();
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onFail(SolrarenSDKError.newBuilder(100002)
                        .setClientMessage("garveVioNotInit")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        sdk.login(new GarveVioCallback() {
            @Override
            public void onSuccess(String json) {
                // Logged before the null-listener check, so a success is logged even when nobody
                // will be told of it.
                LogUtil.i("GarveVio login onSuccess");
                if (listener == null) {
                    return;
                }
                // The success JSON is ignored. The id and token are taken from PrefsStore after
                // the store reports success.
                String userId = PrefsStore.getUserId();
                // A blank stored id fails as 100005 even though the store reported success, so an
                // account is never made without an id.
                if (StringUtil.isBlank(userId)) {
                    listener.onFail(SolrarenSDKError.newBuilder(100005)
                            .setClientMessage("garveVioUserEmpty")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
                // The access token is not checked, so it may be blank or null. In that case
                // GarveVioAccount leaves "token" out of its parameters.
                listener.onSucceed(new GarveVioAccount(userId, PrefsStore.getAccessToken()));
            }

            @Override
            public void onError(String json) {
                // The raw error JSON is logged and appended to the client message. For example,
                // {"code":1} becomes "garveVioLoginError:{"code":1}".
                LogUtil.i("GarveVio login onError:" + json);
                if (listener != null) {
                    listener.onFail(SolrarenSDKError.newBuilder(100002)
                            .setClientMessage("garveVioLoginError:" + json)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }
        }, activity);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        // Logout uses the static method and never calls getInstance, so it has no not-initialized
        // check the way login does.
        GarveVioOpenSDK.logout(new GarveVioCallback() {
            @Override
            public void onSuccess(String json) {
                if (listener != null) {
                    listener.onSucceed();
                }
            }

            @Override
            public void onError(String json) {
                if (listener != null) {
                    // A store logout failure is reported with code -1, and the store's JSON
                    // becomes the client message.
                    listener.onFail(SolrarenSDKError.newBuilder(-1)
                            .setClientMessage(json)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }
        }, activity);
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<GarveVioAccount> listener) {
        login(activity, listener);
    }
}
