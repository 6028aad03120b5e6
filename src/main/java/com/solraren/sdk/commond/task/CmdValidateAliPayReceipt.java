/*
 * Asks the purchase server to confirm an Alipay payment, either asynchronously through a listener
 * or synchronously by returning a ValidatePayResult. The listener entry stores the listener in a
 * field. Then startAccessServer builds a signed JSON body with getRequestBodyString, enqueues it
 * with SDKRetrofitHelper.retryEnqueue, and maps each outcome to onSuccess or onFail with an error
 * code. A server state of 1022 makes the callback re-run startAccessServer on the main thread
 * after 15 seconds, counted by the shared retryTimes field. The synchronous method builds a
 * similar body without trade_no and fills a result object from syncEnqueue callbacks instead of
 * calling a listener.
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
import com.solraren.sdk.network.routers.ValidateAliPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateAliPayReceipt {
    /**
     * Receives the outcome of the asynchronous path; onFail reports 10046 when the body cannot be
     * built locally, and 100008, 100009 or 100010 for server states, HTTP failures and transport
     * failures.
     */
    public interface ValidateAliPayReceiptListener {
        void onSuccess();

        void onFail(SolrarenSDKError error);
    }

    /**
     * Counts 1022 retries and is only ever incremented here, so the count carries across every
     * asynchronous validation made on the same instance.
     */
    private int retryTimes;
    /**
     * Set by the public listener entry and read again inside each callback and each delayed retry,
     * so a later call with another listener sends still-pending results to that newer listener.
     */
    private ValidateAliPayReceiptListener mCmdValidateAliPayReceiptListener;

    /**
     * Returns the serialized body, or null when no listener is set or the JSON step throws; on
     * failure it reports a 10046 client error itself, so a null or empty return makes
     * startAccessServer stop without sending anything.
     */
    private String getRequestBodyString(String tradeNo, String paymentId, String paymentMethod) {
        String requestBody = null;
        if (mCmdValidateAliPayReceiptListener != null) {
            JSONObject jsonBody;
            try {
                jsonBody = new JSONObject();
                // trade_no and payment_method are sent only when non-empty, while payment_id and
                // the timestamp are always added; the timestamp is whole seconds, e.g. 12345678 ms
                // becomes 12345.
                if (!TextUtils.isEmpty(tradeNo)) {
                    jsonBody.put("trade_no", tradeNo);
                }
                jsonBody.put("payment_id", paymentId);
                jsonBody.put("timestamp", System.currentTimeMillis() / 1000);
                if (!TextUtils.isEmpty(paymentMethod)) {
                    jsonBody.put("payment_method", paymentMethod);
                }
                // encryptSHA256 runs on the finished object before toString, so any field it adds
                // or changes is part of the body that is sent.
                WebUtil.encryptSHA256(jsonBody);
                requestBody = jsonBody.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    mCmdValidateAliPayReceiptListener.onFail(
                            SolrarenSDKError.newBuilder(10046)
                                    .setClientMessage("validateAliPayReceiptNetworkError")
                                    .setException(new Exception("requestBody is null"))
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                }
            } catch (Exception e) {
                mCmdValidateAliPayReceiptListener.onFail(
                        SolrarenSDKError.newBuilder(10046)
                                .setClientMessage("validateAliPayReceiptNetworkError")
                                .setException(e)
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
            }
        }
        return requestBody;
    }

    /**
     * Only state code 1022 triggers the delayed re-request; a null state counts as not retryable.
     */
    private boolean isServerRetryState(SDKServerResponseState state) {
        if (state == null) return false;
        return state.getCode() == 1022;
    }

    /**
     * Each run builds a fresh body, so a retried request carries a new timestamp; a blank body
     * means the failure was already reported or no listener exists, so nothing is sent.
     */
    private void startAccessServer(String tradeNo, String paymentId, String paymentMethod) {
        String requestBodyStr = getRequestBodyString(tradeNo, paymentId, paymentMethod);
        if (StringUtil.isBlank(requestBodyStr)) return;
        ValidateAliPayReceiptRequest router = SdkUrlManager.getPurchaseRetrofit()
                .create(ValidateAliPayReceiptRequest.class);
        // Headers come from the shared HeaderManager map rather than from a signature over this
        // body, unlike the Epoint and Bazaar requests.
        Call<SDKServerResponse> call = router.validate(HeaderManager.getInstance().getHeadersMap(), requestBodyStr);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            // Transport failure maps to error 100010 with the throwable attached.
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (mCmdValidateAliPayReceiptListener != null) {
                    mCmdValidateAliPayReceiptListener.onFail(
                            SolrarenSDKError.newBuilder(100010)
                                    .setClientMessage("validateAliPayReceiptNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // A non-2xx HTTP reply gives 100009 with the HTTP code; a 2xx reply with a success
                // state calls onSuccess; any other state is either retried when it is 1022 or
                // reported as 100008.
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (mCmdValidateAliPayReceiptListener != null) {
                            mCmdValidateAliPayReceiptListener.onSuccess();
                        }
                    } else {
                        if (isServerRetryState(response.body().getState())) {
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // With retryTimes starting at 0, the first 1022 reply raises it to 1
                            // and waits, the second raises it to 2 and waits, and the third sees 2
                            // and fails with 100008, whose domain code is the HTTP status rather
                            // than 1022.
                            if (retryTimes >= 2) {
                                if (mCmdValidateAliPayReceiptListener != null) {
                                    mCmdValidateAliPayReceiptListener.onFail(
                                            SolrarenSDKError.newBuilder(100008)
                                                    .setClientMessage("validateAliPayReceiptNetworkError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                }
                            } else {
                                retryTimes++;
                                // The re-run is posted to the main looper after 15000 ms, so it
                                // runs on the main thread whatever thread delivered this response,
                                // and it reuses the original tradeNo, paymentId and paymentMethod.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startAccessServer(tradeNo, paymentId, paymentMethod);
                                    }
                                }, 15 * 1000);
                            }
                        } else {
                            if (mCmdValidateAliPayReceiptListener != null) {
                                // State 5013 differs from other non-success states only in its
                                // client message, VerifyAliPaymentFailed; both branches carry the
                                // server's own code and message.
                                if (response.body().getState().getCode()  == 5013) {
                                    mCmdValidateAliPayReceiptListener.onFail(
                                            SolrarenSDKError.newBuilder(100008)
                                                    .setClientMessage("VerifyAliPaymentFailed")
                                                    .setDomainCode(response.body().getState().getCode())
                                                    .setDomainMessage(response.body().getState().getMsg())
                                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                } else {
                                    mCmdValidateAliPayReceiptListener.onFail(
                                            SolrarenSDKError.newBuilder(100008)
                                                    .setClientMessage("validateAliPayReceiptNetworkError")
                                                    .setDomainCode(response.body().getState().getCode())
                                                    .setDomainMessage(response.body().getState().getMsg())
                                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                }
                            }
                        }
                    }
                } else {
                    if (mCmdValidateAliPayReceiptListener != null) {
                        mCmdValidateAliPayReceiptListener.onFail(
                                SolrarenSDKError.newBuilder(100009)
                                        .setClientMessage("validateAliPayReceiptNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                    }
                }
            }

            // Returns 5*3*1000 = 15000, the same span as the 1022 re-post delay; this value and
            // the final argument 2 are handed to SDKRetrofitHelper.
            @Override
            public long onRetryDelay(int retryTimes) {
                return 5 * 3 * 1000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {
                LogUtil.e("验证票据网络问题");
            }
        }, 2);

    }

    /**
     * Synchronous variant: the body has no trade_no, failures are recorded on the returned
     * ValidatePayResult instead of going to a listener, and neither the listener field nor
     * retryTimes is touched.
     */
    public ValidatePayResult validateAliPayReceipt(String paymentId, String paymentMethod){
        JSONObject jsonBody;
        String requestBody = "";
        try {
            jsonBody = new JSONObject();
            jsonBody.put("payment_id", paymentId);
            jsonBody.put("timestamp", System.currentTimeMillis() / 1000);
            if (!TextUtils.isEmpty(paymentMethod)) {
                jsonBody.put("payment_method", paymentMethod);
            }
            WebUtil.encryptSHA256(jsonBody);
            requestBody = jsonBody.toString();
        } catch (Exception e) { }

        final ValidatePayResult validatePayResult = new ValidatePayResult();
        ValidateAliPayReceiptRequest router = SdkUrlManager.getPurchaseRetrofit()
                .create(ValidateAliPayReceiptRequest.class);
        Call<SDKServerResponse> call = router.validate(HeaderManager.getInstance().getHeadersMap(), requestBody);

        // The call object is created before this check but is enqueued only when the body is
        // non-empty.
        if (TextUtils.isEmpty(requestBody)){
            return validatePayResult;
        }
        // validatePayResult is final so the anonymous callback can write into it, and the same
        // object is returned after syncEnqueue, which receives retry count 3 and delay 5000.
        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Transport failure is marked with error code -1 and a message built from the
                // throwable's string form.
                validatePayResult.setSuccess(false);
                validatePayResult.setErrorCode(-1);
                validatePayResult.setErrorMsg("network error:"+t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // The HTTP status is not checked here; success depends only on the server state in
                // the body, and a failure copies that state's code and message.
                if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    //验证成功
                    validatePayResult.setSuccess(true);
                } else {
                    SDKServerResponseState state = response.body().getState();
                    //验证失败
                    validatePayResult.setSuccess(false);
                    validatePayResult.setErrorCode(state.getCode());
                    validatePayResult.setErrorMsg(state.getMsg());
                }
            }

            @Override
            public long onRetryDelay(int retryTimes) {
                return 5 * 1000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {
            }
        }, 3);
        return validatePayResult;
    }



    /**
     * 验证支付
     *
     * @param listener
     */
    public void validateAliPayReceipt(ValidateAliPayReceiptListener listener, String tradeNo, String paymentId, String paymentMethod) {
        // The listener must be stored before startAccessServer runs, because getRequestBodyString
        // builds and sends nothing while the field is null.
        mCmdValidateAliPayReceiptListener = listener;
        startAccessServer(tradeNo, paymentId, paymentMethod);
    }

}
