/*
 * Validates an LD payment with the server and returns the outcome as a ValidatePayResult.
 * validateLDPay builds the body
 * {"method":"ldPayValidate","params":{"paymentId":...,"ldOrderId":...}} and signs it through
 * HeaderManager. It then hands the call to SDKRetrofitHelper.syncEnqueue together with a retry
 * callback. That callback writes success, or an error code and message, into the same result
 * object the method returns once syncEnqueue comes back.
 */
package com.solraren.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ValidateLDPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateLDPayReceipt {
    /**
     * LD支付: 验证票据，失败时最多重试三次，每次间隔5秒；无网络、超时等异常情况算失败
     * @param paymentId
     * @param ldOrderId
     */
    public                  ValidatePayResult           validateLDPay(String paymentId ,String ldOrderId){
        //1 构建请求参数
            String requestBody="";
        // Any exception while building the JSON leaves requestBody as the empty string, and the
        // emptiness check below turns that into an early return.
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("method","ldPayValidate");
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("paymentId",paymentId);
            paramsObject.put("ldOrderId",ldOrderId);
            requestParams.put("params",paramsObject);
            requestBody = requestParams.toString();
        } catch (Exception e) {
         }

        // The anonymous callback shares this result object and fills it in place, so the variable
        // must be final and is the only way the outcome gets out.
        final ValidatePayResult callback = new ValidatePayResult();

        // On an empty body no request is sent, and the result goes back with whatever defaults
        // ValidatePayResult has.
        if (TextUtils.isEmpty(requestBody)){
            return callback;
        }
        //2 连接服务器

        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit()
                .create(ValidateLDPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);

        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public long onRetryDelay(int retryTimes) {
                // The delay is the same for every retry number because retryTimes is ignored, so
                // the waits never grow.
                return 5000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int triedTimes) {

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {

                callback.setSuccess(false);
                // -1 marks a transport failure, which keeps it apart from the codes the server
                // returns in its state; the throwable's toString becomes the message.
                callback.setErrorCode(-1);
                callback.setErrorMsg("network error:"+t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Success is judged by the state in the body alone; the HTTP status code is not
                // looked at here.
                if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    callback.setSuccess(true);
                }else{
                    // For a non-success state, the server's own code and message are copied into
                    // the result so the caller sees the server's reason.
                    SDKServerResponseState serverResponseState = response.body().getState();
                    callback.setSuccess(false);
                    callback.setErrorCode(serverResponseState.getCode());
                    callback.setErrorMsg(serverResponseState.getMsg());
                }

            }
        }, 3);
        // The returned object holds whatever the callbacks wrote before syncEnqueue returned.
        return callback;
    }
}
