/*
 * Sends a payment receipt to the purchase server for validation, either asynchronously with
 * listener callbacks or through a second overload that fills and returns a ValidatePayResult. On
 * the asynchronous path, validateWeChatPayReceipt stores the listener and calls startAccessServer.
 * startAccessServer builds a timestamped JSON body with getRequestBodyString and hands the call to
 * SDKRetrofitHelper. When the server answers with state 1022, the class itself calls
 * startAccessServer again after 15 seconds on the main thread, at most twice, and retryTimes
 * carries the count between those runs. The listener must be set before startAccessServer runs,
 * because body building depends on it.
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
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ValidateWeChatPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateWeChatReceipt {

    /**
     * Receives the outcome of an asynchronous validation: onSuccess when the server state is a
     * success, otherwise onFail with an SDK error whose code tells where it failed: 10045 while
     * building the body, 100008 for a server state, 100009 for an HTTP status, 100010 for a
     * transport failure.
     */
    public interface ValidateWeChatPayReceiptListener {
        void onSuccess();

        void onFail(SolrarenSDKError error);
    }

    /**
     * Written by validateWeChatPayReceipt and read by every callback below; while it is null,
     * getRequestBodyString returns null and nothing is sent.
     */
    private ValidateWeChatPayReceiptListener mCmdValidateWeChatPayReceiptListener;
    /**
     * Counts delayed re-sends triggered by server state 1022; it lives on the instance, so every
     * re-run of startAccessServer on this object sees the same count.
     */
    private int retryTimes;

    /**
     * Returns the serialized body, or null after reporting a 10045 error to the listener. Empty
     * ids and an empty method are left out rather than sent as empty strings, and the timestamp is
     * in whole seconds, e.g. 1234567 ms becomes 1234. Without a listener it builds nothing and
     * returns null, which makes startAccessServer stop silently.
     */
    private String getRequestBodyString(final String paymentId, final String transactionId, final String paymentMethod) {
        String requestBody = null;
        if (mCmdValidateWeChatPayReceiptListener != null) {
            try {
                JSONObject object = new JSONObject();
                if (!TextUtils.isEmpty(transactionId)) {
                    object.put("transaction_id", transactionId);
                }
                if (!TextUtils.isEmpty(paymentId)) {
                    object.put("payment_id", paymentId);
                }
                object.put("timestamp", System.currentTimeMillis() / 1000);
                if (!TextUtils.isEmpty(paymentMethod)) {
                    object.put("payment_method", paymentMethod);
                }
                // Applied to the finished object, after every field is put and before toString,
                // because the text sent is read from the object after this call.
                WebUtil.encryptSHA256(object);
                requestBody = object.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    mCmdValidateWeChatPayReceiptListener.onFail(SolrarenSDKError.newBuilder(10045)
                            .setClientMessage("validateWeChatPayReceiptNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // Any JSON or hashing exception ends up here; requestBody stays null, so the
                // caller sends nothing after the listener has been told.
                mCmdValidateWeChatPayReceiptListener.onFail(SolrarenSDKError.newBuilder(10045)
                        .setClientMessage("validateWeChatPayReceiptNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        return requestBody;
    }

    /**
     * Only state code 1022 counts as retryable; a null state is treated as not retryable.
     */
    private boolean isServerRetryState(SDKServerResponseState state) {
        if (state == null) {
            return false;
        }
        if (state.getCode() == 1022) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh body on every call, so a rescheduled run carries a new timestamp and hash
     * instead of reusing the first request. A blank body means the failure was already reported or
     * there is no listener, so it returns without a network call.
     */
    private void startAccessServer(final String paymentId, final String transactionId, final String paymentMethod) {
        String requestBody = getRequestBodyString(paymentId, transactionId, paymentMethod);
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(ValidateWeChatPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeadersMap(), requestBody);

        // The last argument, 2, and onRetryDelay configure the helper's own retries; these are
        // separate from the 1022 re-sends that onResponse makes by calling startAccessServer
        // again.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (mCmdValidateWeChatPayReceiptListener != null) {
                    mCmdValidateWeChatPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100010)
                            .setClientMessage("validateWeChatPayReceiptNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Checks run in this order: HTTP success, then state success, then 1022, then
                // 5013, then any other state. A non-2xx HTTP status skips all of them and falls
                // through to the 100009 report at the end.
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (mCmdValidateWeChatPayReceiptListener != null) {
                            mCmdValidateWeChatPayReceiptListener.onSuccess();
                            return;
                        }
                    } else {
                        //返回1022，需要重试
                        if (isServerRetryState(response.body().getState())) {
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // Worked trace: the first 1022 sees retryTimes 0, sets it to 1 and
                            // re-sends after 15000 ms; the second sees 1, sets 2 and re-sends; the
                            // third sees 2 and reports 100008 with the HTTP code, so at most three
                            // requests go out.
                            if (retryTimes >= 2) {
                                if (mCmdValidateWeChatPayReceiptListener != null) {
                                    mCmdValidateWeChatPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100008)
                                            .setClientMessage("validateWeChatPayReceiptNetworkError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            } else {
                                retryTimes += 1;
                                // Posting to the main looper runs the re-send on the main thread,
                                // whatever thread delivered this callback; the delay is 15000 ms.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startAccessServer(paymentId, transactionId, paymentMethod);
                                    }
                                }, 15000L);
                            }
                            // Returning here keeps the 5013 and other-state handling below from
                            // also firing for a 1022 response.
                            return;
                        }
                        if (mCmdValidateWeChatPayReceiptListener != null) {
                            // 5013 differs from other states only in its client message; both
                            // branches pass the server's state code and message through.
                            if (response.body().getState().getCode() == 5013) {
                                mCmdValidateWeChatPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100008)
                                        .setClientMessage("VerifyWechatPaymentFailed")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            } else {
                                mCmdValidateWeChatPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100008)
                                        .setClientMessage("validateWeChatPayReceiptNetworkError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                            return;
                        }
                    }
                }
                // Reached for non-2xx HTTP responses, and for a success state when no listener is
                // set, where the null check turns it into a no-op; reports 100009 with the HTTP
                // code and body text.
                if (mCmdValidateWeChatPayReceiptListener != null) {
                    mCmdValidateWeChatPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100009)
                            .setClientMessage("validateGooglePayReceiptNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() != null ? response.body().toString() : "")
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // A fixed 15000 for every retryCount, the same delay used for 1022 re-sends.
                return 15000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
                // Only logs; the listener is not notified from here.
                LogUtil.e("验证票据网络问题");
            }
        }, 2);
    }

    /**
     * Entry point for the asynchronous path: the listener must be stored before startAccessServer
     * runs, because body building and every callback read it.
     */
    public void validateWeChatPayReceipt(ValidateWeChatPayReceiptListener listener, final String paymentId, final String transactionId, final String payment_method) {
        this.mCmdValidateWeChatPayReceiptListener = listener;
        startAccessServer(paymentId, transactionId, payment_method);
    }

    /**
     * Runs the same validation without a listener or transaction id and returns the result object
     * that the callbacks fill. The body sets payment_id and payment_method only when they are
     * non-empty, plus a timestamp in seconds. If building the body throws, requestBody stays empty
     * and result comes back with no call made and no field set by this code.
     */
    public ValidatePayResult validateWeChatPayReceipt(String paymentId, String paymentMethod) {
        final ValidatePayResult result = new ValidatePayResult();
        String requestBody = "";
        try {
            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(paymentId)) {
                object.put("payment_id", paymentId);
            }
            if (!TextUtils.isEmpty(paymentMethod)) {
                object.put("payment_method", paymentMethod);
            }
            object.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(object);
            requestBody = object.toString();
        } catch (Exception e) {
        }
        if (StringUtil.isBlank(requestBody)) {
            return result;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(ValidateWeChatPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeadersMap(), requestBody);
        // Uses syncEnqueue with a retry count of 3 and 5000 between attempts; result is returned
        // right after this call, so it holds whatever the callbacks wrote by then.
        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure maps to error code -1, with the throwable's text appended to
                // the message.
                result.setSuccess(false);
                result.setErrorCode(-1);
                result.setErrorMsg("network error:" + t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Success or failure comes from the body's state alone; on failure its code and
                // message are copied into result.
                if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    result.setSuccess(true);
                } else {
                    SDKServerResponseState state = response.body().getState();
                    result.setSuccess(false);
                    result.setErrorCode(state.getCode());
                    result.setErrorMsg(state.getMsg());
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 5000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }
        }, 3);
        return result;
    }
}
