/*
 * Validates a Huawei purchase token and product id, and returns a ValidatePayResult instead of
 * calling a listener. getRequestBodyString builds the JSON body. It is posted with a header
 * signature computed from the body, through SDKRetrofitHelper.syncEnqueue. The callbacks write
 * success, code and message into the shared result object. The result is returned as soon as
 * syncEnqueue returns, so it holds whatever the callbacks set by then.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.sdk.bean.ValidatePayResult;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ValidateHuaweiPayRequest;

import org.json.JSONObject;

public class CmdValidateHuaweiPayReceipt {


    /**
     * If a put throws, the exception is ignored and whatever fields were already added are still
     * serialized.
     */
    private String getRequestBodyString(String purchaseData, String productId) {
        JSONObject json =  new JSONObject();
        try {

            json.put("purchaseToken", purchaseData);
            json.put("productId", productId);

        }catch (Exception e){

        }
        return json.toString();
    }



    public ValidatePayResult validateHmsPayReceipt(String purchaseData, String productId) {
        ValidatePayResult result = new ValidatePayResult();
        String requestBody =getRequestBodyString(purchaseData, productId);
        LogUtil.i("requestBody:" + requestBody);
        // A blank body is reported in the result as code -1 without any network call.
        if (StringUtil.isBlank(requestBody)) {
            result.setSuccess(false);
            result.setErrorCode(-1);
            result.setErrorMsg("request body failed");
            return result;
        }

        Call<SDKServerResponse>
                call = SdkUrlManager.getPurchaseRetrofit().create(ValidateHuaweiPayRequest.class).validate(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);

        // syncEnqueue receives the limit 3, and onRetryDelay below supplies 5000 ms between
        // attempts.
        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure gives code -1 with the throwable's text appended to the
                // message.
                result.setSuccess(false);
                result.setErrorCode(-1);
                result.setErrorMsg("network error:"+t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    // Success is code 0 with message "success". A failed server state passes its
                    // own code and message through. An unsuccessful HTTP response gives -1 with
                    // the response's text.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        result.setSuccess(true);
                        result.setErrorCode(0);
                        result.setErrorMsg("success");
                    } else {
                        int code=response.body().getState().getCode();
                        String msg=response.body().getState().getMsg();
                        result.setSuccess(false);
                        result.setErrorCode(code);
                        result.setErrorMsg(msg);

                    }
                } else {
                    result.setSuccess(false);
                    result.setErrorCode(-1);
                    result.setErrorMsg("network error:"+response);
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                LogUtil.i("startAccessServer--onRetryDelay");
                return 5000L;
            }

            // Does nothing, so the result keeps whatever earlier callbacks set.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, final int retryCount) {

            }
        }, 3);
        return result;
    }
}
