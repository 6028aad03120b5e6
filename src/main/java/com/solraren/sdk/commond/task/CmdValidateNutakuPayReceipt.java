/*
 * Validates a Nutaku payment by paymentId with the server and returns a ValidatePayResult.
 * validateNutakuPay builds {"method":"validateNutaku","params":{"paymentId":...}}, signs it
 * through HeaderManager and runs the call through SDKRetrofitHelper.syncEnqueue. The anonymous
 * callback records success, or the error code and message, in the result object, which the method
 * returns after syncEnqueue comes back.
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
import com.solraren.sdk.network.routers.ValidateNutakuPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateNutakuPayReceipt {
    /**
     * Nutaku支付: 验证票据，失败时最多重试三次，每次间隔5秒；无网络、超时等异常情况算失败
     * @param paymentId
     */
    public ValidatePayResult        validateNutakuPay ( String paymentId){
        //1 构建请求参数
        String requestBody="";
        // An exception here leaves requestBody as "", which the emptiness check turns into an
        // early return.
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("method","validateNutaku");
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("paymentId",paymentId);
            requestParams.put("params",paramsObject);
            requestBody = requestParams.toString();
        } catch (Exception e) {
        }

        // The result is shared with the callback below and filled in place, so it must be final.
        final ValidatePayResult callback = new ValidatePayResult();
        // When the body is empty no request is made and the defaults of ValidatePayResult are
        // returned.
        if (TextUtils.isEmpty(requestBody)){
            return callback;
        }
        //2 连接服务器
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit()
                .create(ValidateNutakuPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);

        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public long onRetryDelay(int retryTimes) {
                // Every retry waits the same 5000 because the retry number is not used.
                return 5000;
            }
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int triedTimes) {

            }
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {

                callback.setSuccess(false);
                // -1 marks a network-level failure, apart from any code the server returns.
                callback.setErrorCode(-1);
                callback.setErrorMsg("network error:"+t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Success depends only on the state in the response body, not on the HTTP status
                // code.
                if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    callback.setSuccess(true);
                }else{
                    // For a non-success state the server's code and message go into the result as
                    // they are.
                    SDKServerResponseState serverResponseState = response.body().getState();
                    callback.setSuccess(false);
                    callback.setErrorCode(serverResponseState.getCode());
                    callback.setErrorMsg(serverResponseState.getMsg());
                }

            }
        }, 3);

        // Whatever the callbacks wrote before syncEnqueue returned is what the caller sees.
        return callback;
    }
}
