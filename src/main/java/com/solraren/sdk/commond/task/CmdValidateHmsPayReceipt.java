/*
 * Sends a Huawei in-app purchase with its signature and signature algorithm to the purchase server
 * for validation, and reports the outcome through a listener. validateHmsPayReceipt stores the
 * listener and calls startAccessServer. That method builds a JSON body with getRequestBodyString,
 * posts it through SDKRetrofitHelper.retryEnqueue, and maps the reply to onSuccess or onFail.
 * Server state 1022 reruns startAccessServer on the main looper after 2000 ms. retryTimes counts
 * those reruns for the instance's whole life. With a null listener, nothing is built or sent.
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
import com.solraren.sdk.network.routers.ValidateHmsReceiptRequest;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CmdValidateHmsPayReceipt {

    /**
     * Counts reruns caused by state 1022. It is only incremented, and onResponse stops rerunning
     * once it reaches 2.
     */
    private int retryTimes;

    public interface ValidateHmsPayReceiptListener {

        void onFail(SolrarenSDKError error);

        void onSuccess();
    }

    /**
     * Must be set before startAccessServer; while it is null, getRequestBodyString returns null,
     * so no request goes out.
     */
    private ValidateHmsPayReceiptListener mCmdValidateHmsPayReceiptListener;

    /**
     * Returns the body string, or null after reporting client error 10075. The timestamp is whole
     * seconds, for example 98765432 ms becomes 98765.
     */
    private String getRequestBodyString(String inAppPurchaseData, String inAppDataSignature, String signatureAlgorithm) {
        String str = null;
        if (this.mCmdValidateHmsPayReceiptListener != null) {
            try {
                JSONObject json = new JSONObject();

                json.put("inAppPurchaseData", inAppPurchaseData);
                json.put("inAppDataSignature", inAppDataSignature);
                json.put("signatureAlgorithm", signatureAlgorithm);
                json.put("timestamp", System.currentTimeMillis() / 1000);

                // Applied after all four fields are put and before serialization, so the string
                // sent reflects this call's effect on the complete object.
                WebUtil.encryptSHA256(json);

                str = json.toString();
                // The error is reported, but str is still returned; the blank check in
                // startAccessServer then prevents the send.
                if (TextUtils.isEmpty(str)) {
                    this.mCmdValidateHmsPayReceiptListener.onFail(SolrarenSDKError.newBuilder(10075).setClientMessage("validateHmsPayReceiptNetworkError")
                            .setException(new Exception("requestBody is null")).setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                this.mCmdValidateHmsPayReceiptListener.onFail(SolrarenSDKError.newBuilder(10075).setClientMessage("validateHmsPayReceiptNetworkError")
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

    private void startAccessServer(final String purchaseData, final String dataSignature, final String signatureAlgorithm) {
        final String requestBody = getRequestBodyString(purchaseData, dataSignature, signatureAlgorithm);
        LogUtil.i("requestBody:" + requestBody);
        // A blank body means an error was already reported, or no listener is set, so the method
        // returns without a request.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        // Logged for diagnosis. The request below passes the same header map from getHeadersMap
        // rather than a signature computed from the body.
        Map<String, String> headerSign = HeaderManager.getInstance().getHeadersMap();
        Set<String> keySet=headerSign.keySet();
        for(String key:keySet){
            LogUtil.d("key-"+key+":"+headerSign.get(key));
        }
        Call<SDKServerResponse>
                call = SdkUrlManager.getPurchaseRetrofit().create(ValidateHmsReceiptRequest.class).validate(HeaderManager.getInstance().getHeadersMap(), requestBody);

        // retryEnqueue receives the limit 3, and onRetryDelay below sets a 2000 ms gap between
        // attempts.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.i("startAccessServer--onFailure");
                t.printStackTrace();
                // A transport failure is reported as 100010 with the throwable attached.
                if (mCmdValidateHmsPayReceiptListener != null) {
                    mCmdValidateHmsPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100010).setClientMessage("validateHmsPayReceiptNetworkError")
                            .setException(t).setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                LogUtil.i("startAccessServer--onResponse");

                if (response.isSuccessful()) {
                    LogUtil.i("startAccessServer--response-success");
                    // response.body() is dereferenced without a null check whenever the HTTP call
                    // succeeded.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                        if (mCmdValidateHmsPayReceiptListener != null) {
                            mCmdValidateHmsPayReceiptListener.onSuccess();
                        }
                    } else {
                        if (isServerRetryState(response.body().getState())) {
                            LogUtil.i("startAccessServer--response-notSucceedState");
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // Trace: with retryTimes at 0, then 1, the first two 1022 states each
                            // trigger a rerun. The third reports 100008. Here the domain code is
                            // the HTTP status and the message is the body's toString, unlike the
                            // other non-success branch, which uses the server state's code and
                            // message.
                            if (retryTimes >= 2) { // 已经重试了两次了，不再继续，给用户返回错误。
                                if (mCmdValidateHmsPayReceiptListener != null) {
                                    mCmdValidateHmsPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100008).setClientMessage("validateHmsPayReceiptNetworkError")
                                            .setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            } else {
                                retryTimes += 1;
                                // The main looper handler makes the delayed rerun run on the main
                                // thread.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // The rerun builds a new body, so the timestamp and the
                                        // SHA-256 step are redone.
                                        startAccessServer(purchaseData, dataSignature, signatureAlgorithm);
                                    }
                                }, 2000);
                            }
                        } else {
                            LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                            if (mCmdValidateHmsPayReceiptListener != null) {
                                // A non-success state other than 1022 is reported as 100008 with
                                // the server state's code and message.
                                mCmdValidateHmsPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100008).setClientMessage("validateHmsPayReceiptNetworkError")
                                        .setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }
                } else {
                    LogUtil.i("startAccessServer--response-fail");
                    if (mCmdValidateHmsPayReceiptListener != null) {
                        // An unsuccessful HTTP response is reported as 100009 with its status
                        // code, and with the body text only when a body is present.
                        mCmdValidateHmsPayReceiptListener.onFail(SolrarenSDKError.newBuilder(100009).setClientMessage("validateHmsPayReceiptNetworkError")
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

            // Only logs the failure; the listener is not called from here.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, final int retryCount) {
                LogUtil.e("验证票据网络问题-gg");
                t.printStackTrace();
            }
        }, 3);
    }

    /**
     * Overwrites the stored listener and starts a request. Repeated calls share retryTimes,
     * because it is never reset.
     */
    public void validateHmsPayReceipt(ValidateHmsPayReceiptListener listener, String purchaseData, String dataSignature, String signatureAlgorithm) {
        this.mCmdValidateHmsPayReceiptListener = listener;

        startAccessServer(purchaseData, dataSignature, signatureAlgorithm);
    }
}
