/*
 * Asks the origin server to validate a Bazaar purchase token for a product and returns a
 * ValidatePayResult that the SDKRetrofitHelper.syncEnqueue callbacks fill in.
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
import com.solraren.sdk.network.routers.ValidateBazzarPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateBazzarPayReceipt {

    public ValidatePayResult validateBazzarPay(String purchaseToken, String productId){

        // The body has the shape
        // {"method":"validateBazaar","params":{"purchaseToken":...,"productId":...}}; if building
        // it throws, it stays empty and the method returns an unsent result.
        String requestBody = "";

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("method", "validateBazaar");

            JSONObject params = new JSONObject();
            params.put("purchaseToken", purchaseToken);
            params.put("productId", productId);

            jsonBody.put("params", params);
            requestBody = jsonBody.toString();
        } catch (Exception e) {
        }

        final ValidatePayResult validatePayResult = new ValidatePayResult();
        if (TextUtils.isEmpty(requestBody)){
            return validatePayResult;
        }
        ValidateBazzarPayReceiptRequest router = SdkUrlManager.getOriginRetrofit()
                .create(ValidateBazzarPayReceiptRequest.class);
        // The signed header is computed from the exact body string that is sent, so the body must
        // not change between signing and sending.
        Call<SDKServerResponse> call = router.validate(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);

        // syncEnqueue is given retry count 3 with a delay of 5000, and validatePayResult is final
        // so the callbacks can write into the object that is returned.
        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Network failure sets code -1 and a message carrying the throwable's text.
                validatePayResult.setSuccess(false);
                validatePayResult.setErrorCode(-1);
                validatePayResult.setErrorMsg("network error:"+t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Only the server state decides success; on failure, its code and message are
                // copied into the result.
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
}
