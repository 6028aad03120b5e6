/*
 * Sends a Google Play purchase and its signature to the purchase server for validation, and
 * reports the outcome through a listener. validateGooglePayReceipt stores the listener and calls
 * startAccessServer. That method builds a signed JSON body with getRequestBodyString and posts it
 * through SDKRetrofitHelper.retryEnqueue. Each response ends in onSuccess or onFail, except server
 * state 1022, which reruns startAccessServer on the main looper after 2000 ms. retryTimes counts
 * those reruns across the instance's life and is only incremented. If the listener is null, no
 * body is built and nothing is sent.
 */
package com.solraren.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ValidateGoogleReceiptRequest;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CmdValidateGooglePayReceipt {

    /**
     * Number of reruns already triggered by server state 1022. onResponse checks it against 2, so
     * one instance makes at most two such reruns in total.
     */
    private int retryTimes;

    public interface ValidateGooglePayReceiptListener {

        void onFail(SolrarenSDKError error);

        void onSuccess();
    }

    /**
     * Set by validateGooglePayReceipt before any request is built. While it is null,
     * getRequestBodyString returns null and startAccessServer stops before sending.
     */
    private ValidateGooglePayReceiptListener mCmdValidateGooglePayReceiptListener;

    /**
     * Returns the serialized body, or null after reporting error 10033 to the listener. The
     * timestamp is in whole seconds, for example 12345678 ms becomes 12345.
     */
    private String getRequestBodyString(String purchaseData, String dataSignature, JSONObject characterJson) {
        String str = null;
        if (this.mCmdValidateGooglePayReceiptListener != null) {
            try {
                JSONObject json = new JSONObject();
                // characterInfo is added only when a character object is given; a null one is left
                // out rather than sent as a null field.
                if (characterJson != null) {
                    json.put("characterInfo", characterJson);
                }

                json.put("purchase_data", purchaseData);
                json.put("data_signature", dataSignature);
                json.put("timestamp", System.currentTimeMillis() / 1000);

                // Runs after every field is in place and before toString, so the serialized body
                // reflects whatever this call does to the object; fields added after it would not
                // be covered.
                WebUtil.encryptMD5WithNetworkHeader(json);

                str = json.toString();
                // The error is reported, but str is still returned; startAccessServer's blank
                // check then stops the request.
                if (TextUtils.isEmpty(str)) {
                    this.mCmdValidateGooglePayReceiptListener.onFail(SolrarenSDKError.newBuilder(10033).setClientMessage("validateGooglePayReceiptNetworkError")
                            .setException(new Exception("requestBody is null")).setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                this.mCmdValidateGooglePayReceiptListener.onFail(SolrarenSDKError.newBuilder(10033).setClientMessage("validateGooglePayReceiptNetworkError")
                        .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        }
        return str;
    }

    /**
     * Whether the server asks for the validation to be retried (code 1022).
     */
    private boolean isServerRetryState(SDKServerResponseState serverResponseState) {
        if (serverResponseState == null) {
            return false;
        }

        int code = serverResponseState.getCode();
        if (code == 1022) {
            return true;
        }
        return false;
    }

    private void startAccessServer(final String purchaseData, final String dataSignature, final JSONObject characterJson) {
        // A null or blank body means the failure was already reported, or there is no listener, so
        // the method just returns.
        String requestBody = getRequestBodyString(purchaseData, dataSignature, characterJson);
        LogUtil.i("requestBody:" + requestBody);
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        // This header map is only logged. The request itself gets its headers from
        // getHeaderSign(requestBody), so they depend on the exact body string.
        Map<String, String> headerSign = HeaderManager.getInstance().getHeadersMap();
        Set<String> keySet=headerSign.keySet();
        for(String key:keySet){
            LogUtil.d("key-"+key+":"+headerSign.get(key));
        }
        Call<SDKServerResponse>
                call = SdkUrlManager.getPurchaseRetrofit().create(ValidateGoogleReceiptRequest.class).validate(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);

        // The limit 3 goes to retryEnqueue, and onRetryDelay below supplies 2000 ms between
        // attempts.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.i("startAccessServer--onFailure");
                t.printStackTrace();
                // A transport failure becomes error 100010 in the server domain and carries the
                // throwable.
                if (mCmdValidateGooglePayReceiptListener != null) {
                    mCmdValidateGooglePayReceiptListener.onFail(SolrarenSDKError.newBuilder(100010).setClientMessage("validateGooglePayReceiptNetworkError")
                            .setException(t).setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                LogUtil.i("startAccessServer--onResponse");

                if (response.isSuccessful()) {
                    LogUtil.i("startAccessServer--response-success");
                    // This branch reads response.body() without a null check; a successful HTTP
                    // response is expected to carry a body with a state.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                        if (mCmdValidateGooglePayReceiptListener != null) {
                            mCmdValidateGooglePayReceiptListener.onSuccess();
                        }
                    } else {
                        if (isServerRetryState(response.body().getState())) {
                            LogUtil.i("startAccessServer--response-notSucceedState");
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // Trace: the first 1022 finds retryTimes 0, sets it to 1 and reruns.
                            // The second sets it to 2 and reruns. The third sees 2 and reports
                            // 100008 with the server's code and message.
                            if (retryTimes >= 2) { // 已经重试了两次了，不再继续，给用户返回错误。
                                if (mCmdValidateGooglePayReceiptListener != null) {
                                    mCmdValidateGooglePayReceiptListener.onFail(SolrarenSDKError.newBuilder(100008)
                                            .setClientMessage("validateGooglePayReceiptNetworkError")
                                            .setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            } else {
                                retryTimes += 1;
                                // The handler is bound to the main looper, so the rerun runs on
                                // the main thread whatever thread delivered this callback.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // The rerun rebuilds the body, so it carries a fresh
                                        // timestamp and a freshly computed signature rather than
                                        // the earlier string.
                                        startAccessServer(purchaseData, dataSignature, characterJson);
                                    }
                                }, 2000);
                            }
                        } else {
                            LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                            if (mCmdValidateGooglePayReceiptListener != null) {
                                // Any other non-success state is reported as 100008 with the
                                // server state's code and message.
                                mCmdValidateGooglePayReceiptListener.onFail(SolrarenSDKError.newBuilder(100008)
                                        .setClientMessage("validateGooglePayReceiptNetworkError")
                                        .setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }
                } else {
                    LogUtil.i("startAccessServer--response-fail");
                    // An HTTP failure is reported as 100009. The HTTP status is the domain code,
                    // and the body text is used when a body exists.
                    if (mCmdValidateGooglePayReceiptListener != null) {
                        mCmdValidateGooglePayReceiptListener.onFail(SolrarenSDKError.newBuilder(100009)
                                .setClientMessage("validateGooglePayReceiptNetworkError")
                                .setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                LogUtil.i("startAccessServer--onRetryDelay");
                return 2000L;
            }

            // Only logs the failure; it calls nothing on the listener.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, final int retryCount) {
                LogUtil.e("验证票据网络问题-gg");
                t.printStackTrace();
            }
        }, 3);
    }

    /**
     * Replaces any earlier listener. retryTimes is not reset, so calling this again on the same
     * instance shares the 1022 rerun budget.
     */
    public void validateGooglePayReceipt(ValidateGooglePayReceiptListener listener, String purchaseData, String dataSignature, JSONObject characterJson) {
        this.mCmdValidateGooglePayReceiptListener = listener;

        startAccessServer(purchaseData, dataSignature, characterJson);
    }
}
