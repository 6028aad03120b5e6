/*
 * Validates a Myket purchase token with the server and returns the outcome as a ValidatePayResult.
 * validateMyketPay wraps purchaseToken and productId in {"method":"myKetValidate","params":{...}}
 * and signs the body through HeaderManager. It then runs the call with
 * SDKRetrofitHelper.syncEnqueue. The anonymous callback writes success, or an error code and
 * message, into the result object that the method returns once syncEnqueue comes back.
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
import com.solraren.sdk.network.routers.ValidateMyketPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateMyketPayReceipt {
    /**
     * Myket支付: 验证票据，失败时最多重试三次，每次间隔5秒；无网络、超时等异常情况算失败
     * @param purchaseToken
     * @param productId
     */
    public                  ValidatePayResult           validateMyketPay(String purchaseToken ,String productId){
        //1 构建请求参数
            String requestBody="";
        // Any exception while building the JSON leaves requestBody empty, which causes the early
        // return below.
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("method","myKetValidate");

            JSONObject paramsObject = new JSONObject();
            paramsObject.put("purchaseToken",purchaseToken);
            // productId goes out under the key "sku", so renaming that key changes the request the
            // server receives.
            paramsObject.put("sku",productId);
            requestParams.put("params",paramsObject);

            requestBody = requestParams.toString();
        } catch (Exception e) {
         }
        // The callbacks fill this object in place, which is why it is final and is also the return
        // value.
        final ValidatePayResult callback = new ValidatePayResult();

        // An empty body means no request is sent and the result keeps ValidatePayResult's
        // defaults.
        if (TextUtils.isEmpty(requestBody)){
            return callback;
        }
        //2 连接服务器

        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit()
                .create(ValidateMyketPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);

        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public long onRetryDelay(int retryTimes) {
                // The same 5000 is returned whatever retryTimes is, so the waits do not grow.
                return 5000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int triedTimes) {

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {

                callback.setSuccess(false);
                // -1 separates transport failures from the codes the server sends in its state.
                callback.setErrorCode(-1);
                callback.setErrorMsg("network error:"+t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Only the state in the body decides success; the HTTP status code is not checked.
                if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    callback.setSuccess(true);
                }else{
                    // The server's code and message are copied through unchanged, so the caller
                    // sees the server's own reason.
                    SDKServerResponseState serverResponseState = response.body().getState();
                    callback.setSuccess(false);
                    callback.setErrorCode(serverResponseState.getCode());
                    callback.setErrorMsg(serverResponseState.getMsg());
                }

            }
        }, 3);

        // The caller reads only this object; its fields are whatever the callbacks set before
        // syncEnqueue returned.
        return callback;
    }
}
