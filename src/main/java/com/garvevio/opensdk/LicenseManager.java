/*
 * Reports whether the current user holds a valid license. It runs the stored user id and token
 * through TokenVerifier at most once, then answers the caller's callback from the shared
 * SdkContext.licenseValid flag. checkLogin stores the callback in a field that the verifier's
 * callbacks and notifyResult read later, so a result always goes to the callback supplied most
 * recently.
 */
package com.garvevio.opensdk;

import android.content.Context;
import android.text.TextUtils;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SdkLogger;
import com.garvevio.opensdk.util.TokenVerifier;

public class LicenseManager {

    private Context context;
    private GarveVioCallback callback;

    /**
     * instance the license manager
     */
    public LicenseManager(Context mContext) {
        this.context = mContext;
    }

    /**
     * Verifies the stored token if it has not been checked yet, then reports
     * the license result to the callback.
     *
     * @param callback the callback
     */
    public synchronized void checkLogin(GarveVioCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback(LicenseCheckerCallback) must be not null");
        }
        this.callback = callback;

        final String userId = SdkContext.getUser().getUserId();
        final String token = SdkContext.getUser().getToken();

        SdkLogger.debug("userId = " + userId + ", token = " + (TextUtils.isEmpty(token) ? "" : "***")
                + ", hadCheckToken：" + SdkContext.hadCheckToken);
        // Missing user id or token, or a token already checked, skips verification and answers
        // straight from licenseValid.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || SdkContext.hadCheckToken) {
            notifyResult();
            return;
        }

        TokenVerifier.verify(context, userId, token,
                new GarveVioCallback() {
                    @Override
                    public void onError(String error) {
                        // Reads the field when the error arrives, so a later checkLogin call
                        // redirects this result to its own callback.
                        LicenseManager.this.callback.onError(error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The success data is ignored; the outcome is read again from
                        // SdkContext.licenseValid.
                        notifyResult();
                    }
                });
    }

    /**
     * Sends a fixed JSON payload: code 200 when licenseValid is true, otherwise code 10003.
     */
    private void notifyResult() {
        if (SdkContext.licenseValid) {
            callback.onSuccess("{\"code\":200,\"message\":\"success\"}");
        } else {
            callback.onError("{\"code\":10003,\"message\":\"failed\"}");
        }
    }

}
