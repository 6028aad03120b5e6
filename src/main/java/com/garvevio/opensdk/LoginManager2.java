package com.garvevio.opensdk;

import android.app.Activity;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.http.ApiClient;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SignatureVerifier;
import com.garvevio.opensdk.util.TokenVerifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Explicit login and the binding of the developer's user id.
 */
public class LoginManager2 {

    public LoginManager2() {
    }

    /**
     * With isCheckLogin, a user already logged in gets the stored login result at once; otherwise
     * a login with the store's current sign-in runs.
     */
    public void login(GarveVioCallback callback, Activity activity, boolean isCheckLogin) {
        SdkUser user = SdkContext.getUser();
        if (isCheckLogin && user != null && user.getUserId() != null && user.getLoginJson() != null) {
            callback.onSuccess(user.getLoginJson());
            return;
        }
        TokenVerifier.startLogin(callback, activity);
    }

    /**
     * Binds devUserId to the logged-in user on the server, then reports successJson. With save,
     * the binding is stored and sent from then on as X-Last-Params (base64 JSON).
     */
    public void bindUserId(final String devUserId, final GarveVioCallback callback, final String successJson, final boolean save) {
        ApiClient.getInstance().updateUser(devUserId, SdkContext.getUser().getAccessToken(), new GarveVioCallback() {
            @Override
            public void onError(String json) {
                callback.onError(json);
            }

            @Override
            public void onSuccess(String result) {
                if (save) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_id", SdkContext.getUser().getUserId());
                        params.put("dev_user_id", devUserId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PrefsStore.saveGarveVioUserIdParams(SdkContext.getContext(), SignatureVerifier.base64Encode(params.toString()));
                }
                callback.onSuccess(successJson);
            }
        });
    }
}
