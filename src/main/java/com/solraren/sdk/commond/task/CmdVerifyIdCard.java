/*
 * Deprecated task that sends an identity-card number and real name to the addiction host for
 * verification once SDK initialization has finished. onSdkinitFinish builds a timestamped, hashed
 * JSON body through getRequestBodyString and posts it with SDKRetrofitHelper.retryEnqueue. Every
 * outcome goes through the CallbackHelper, either as onFinish with the server's state message or
 * as onError with an SDK error.
 */
package com.solraren.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.IdCardStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.VerifyIdCardRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONObject;

@Deprecated
public class CmdVerifyIdCard extends SdkinitDependentSingleTask<IdCardStartInfo, String> {
    public CmdVerifyIdCard() {
    }

    @Override
    public String getTaskName() {
        return null;
    }

    /**
     * Returns false for every parameter and error; what false means is decided by
     * SdkinitDependentSingleTask.
     */
    @Override
    protected boolean onSdkinitError(IdCardStartInfo param, SolrarenSDKError error) {
        return false;
    }

    /**
     * Both fields are put unconditionally, unlike the optional fields of the receipt request, and
     * the timestamp is in whole seconds. Returns null without any report when callbackHelper is
     * null. On a JSON or hashing exception it reports 10062 through onError and returns null, so
     * the caller stops before any network call.
     */
    private String getRequestBodyString(final String idCardNum, final String realName, final BaseTask<IdCardStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBody = null;
        if (callbackHelper != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("id_card_num", idCardNum);
                object.put("real_name", realName);
                object.put("timestamp", System.currentTimeMillis() / 1000);
                // Must follow every put and precede toString, since the string sent is read from
                // the object after this call.
                WebUtil.encryptSHA256(object);
                requestBody = object.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    callbackHelper.onError(SolrarenSDKError.newBuilder(10062)
                            .setClientMessage("verifyIdCardNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                callbackHelper.onError(SolrarenSDKError.newBuilder(10062)
                        .setClientMessage("verifyIdCardNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        return requestBody;
    }

    @Override
    protected void onSdkinitFinish(IdCardStartInfo param, final BaseTask<IdCardStartInfo, String>.CallbackHelper callbackHelper) {
        // param must be non-null; its card number and name go straight into the body. A blank body
        // means an error was already reported or there is no callback, so nothing is sent.
        String requestBody = getRequestBodyString(param.getIdCardNum(), param.getRealName(), callbackHelper);
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(VerifyIdCardRequest.class)
                .verifyIdCard(HeaderManager.getInstance().getHeadersMap(), requestBody);
        // The helper is given a retry count of 1 and 5000 between attempts; server states
        // themselves are not retried here.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (callbackHelper != null) {
                    callbackHelper.onError(SolrarenSDKError.newBuilder(100010)
                            .setClientMessage("verifyIdCardNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    // On success the task result is the server state's message, not the response
                    // data.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (callbackHelper != null) {
                            callbackHelper.onFinish(response.body().getState().getMsg());
                        }
                        return;
                    } else {
                        // A 2xx response with a non-success state maps to 100008, carrying the
                        // server's code and message.
                        if (callbackHelper != null) {
                            callbackHelper.onError(SolrarenSDKError.newBuilder(100008)
                                    .setClientMessage("verifyIdCardNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    // A non-2xx HTTP status maps to 100009 with the HTTP code and the body text,
                    // or an empty string when there is no body.
                    if (callbackHelper != null) {
                        callbackHelper.onError(SolrarenSDKError.newBuilder(100009)
                                .setClientMessage("verifyIdCardNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 5000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }
        }, 1);
    }
}
