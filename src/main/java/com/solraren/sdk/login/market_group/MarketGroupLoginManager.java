/*
 * Logs in through the market-group channel SDK, as a lazily created singleton. Login starts
 * SolrarenGroupSDK's login and parses its success data as a JSON object into a MarketGroupAccount.
 * Data it cannot parse fails with error 100011. A channel failure becomes error -1 in the system
 * domain, keeping the channel's own code and message. Logout only reports success without calling
 * the channel, and silent login runs the full login.
 */
package com.solraren.sdk.login.market_group;

import android.app.Activity;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.market_group_sdk.SolrarenGroupSDK;
import com.solraren.market_group_sdk.bean.SDKErrorInfo;
import com.solraren.market_group_sdk.listener.OnCommonListener;
import com.solraren.sdk.login.BaseAdditionLoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with the market-group channel's account, through the channel SDK that the SDK init started.
 */
public class MarketGroupLoginManager extends BaseAdditionLoginManager<MarketGroupAccount> {

    private MarketGroupLoginManager() {
    }

    public static MarketGroupLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static MarketGroupLoginManager instance = new MarketGroupLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<MarketGroupAccount> listener) {
        // The channel SDK instance is used with no initialization check, unlike
        // GarveVioLoginManager.
        SolrarenGroupSDK.getInstance().login(activity, new OnCommonListener() {
            @Override
            public void onSuccess(String data) {
                if (listener == null) {
                    return;
                }
                try {
                    // getString requires "uid" and throws JSONException when it is missing, which
                    // leads to 100011. optString gives "" for a missing token or nickname. For
                    // example, {"uid":"42"} yields uid "42" with an empty token and nickname.
                    JSONObject user = new JSONObject(data);
                    listener.onSucceed(new MarketGroupAccount(user.getString("uid"), user.optString("token"), user.optString("nickname")));
                } catch (JSONException e) {
                    listener.onFail(SolrarenSDKError.newBuilder(100011)
                            .setClientMessage("marketGroupLoginDataError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }

            @Override
            public void onFailed(SDKErrorInfo errorInfo) {
                if (listener == null) {
                    return;
                }
                // Code -1 with the domain SDKErrorDomainSDKSystem. The channel's error code and
                // message are kept in the domain code and domain message fields rather than in the
                // client message.
                listener.onFail(SolrarenSDKError.newBuilder(-1)
                        .setErrorDomain("SDKErrorDomainSDKSystem")
                        .setDomainCode(errorInfo.getErrorCode())
                        .setDomainMessage(errorInfo.getErrorMsg())
                        .build());
            }
        });
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        // Reports success without calling the channel SDK, so any channel session is left as it
        // was.
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<MarketGroupAccount> listener) {
        login(activity, listener);
    }
}
