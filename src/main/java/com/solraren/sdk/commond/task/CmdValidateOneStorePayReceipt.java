/*
 * Validates a OneStore purchase with the purchase server and reports the outcome to a
 * SolrarenCoreCallback. validateOnestoreReceipt stores the listener and calls startAccessServer.
 * startAccessServer builds a timestamped JSON body through getRequestBodyString, sends it with the
 * header map via SDKRetrofitHelper.retryEnqueue, and maps the response to listener.success or
 * listener.failure. A server state code of 1022 makes startAccessServer schedule itself again on
 * the main thread after 2000 ms. The retryTimes field counts these resubmissions, so the listener
 * and the counter are state shared across all these calls.
 */
package com.solraren.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ValidateOneStoreReceiptRequest;

import java.util.Map;

import org.json.JSONObject;

public class CmdValidateOneStorePayReceipt {
     /**
      * Every failure and success path reads this field at the time it reports, not at the time the
      * request started.
      */
     private SolrarenCoreCallback<String> listener;
     /**
      * Counts the resubmissions made after a 1022 state. It is only ever incremented, so its limit
      * applies across all calls on the same instance.
      */
     private int retryTimes;

     /**
      * The listener is stored before anything else because getRequestBodyString and the callbacks
      * report through it. A second call replaces the listener for a request that is still pending.
      */
     public void validateOnestoreReceipt(String packageName, String productId, String purchaseToken, String marketCode, SolrarenCoreCallback<String> listener, boolean isSubscription) {
          this.listener = listener;
          startAccessServer(packageName, productId, purchaseToken, marketCode, isSubscription);
     }

     private String getRequestBodyString(String packageName, String productId, String orderId, String marketCode, boolean isSubscription) {
          String requestBody = null;
          try {
               JSONObject object = new JSONObject();
               object.put("packageName", packageName);
               object.put("productId", productId);
               // The orderId parameter receives the purchaseToken from startAccessServer and is
               // sent under that key.
               object.put("purchaseToken", orderId);
               object.put("isSubscription", isSubscription);
               object.put("marketCode", marketCode);
               // The timestamp is in whole seconds; for example, 12,345 ms becomes 12.
               object.put("timestamp", System.currentTimeMillis() / 1000);
               // This is called only after all six fields, including the timestamp, are set and
               // before the object is serialized, so moving it changes what it sees.
               WebUtil.encryptSHA256(object);
               requestBody = object.toString();
               // An empty body is reported as failure 10077 but is still returned, and the blank
               // check in startAccessServer then stops the request.
               if (TextUtils.isEmpty(requestBody) && this.listener != null) {
                    this.listener.failure(SolrarenCoreError
                            .newBuilder("SolrarenErrorDomainClient")
                            .setDomainCode(10077)
                            .setDomainMessage("requestBody is null").build());
               }
          } catch (Exception e) {
               // An exception also reports 10077 and leaves requestBody null; startAccessServer's
               // blank check then sends nothing, so the listener gets a single failure.
               if (this.listener != null) {
                    this.listener.failure(SolrarenCoreError
                            .newBuilder("SolrarenErrorDomainClient")
                            .setDomainCode(10077)
                            .setDomainMessage("requestBody error:" + e).build());
               }
          }
          return requestBody;
     }

     // 服务器返回1022时需要重新验证
     private boolean isServerRetryState(SDKServerResponseState serverResponseState) {
          // A null state returns false, so it is never treated as a resubmission case.
          if (serverResponseState == null) {
               return false;
          }
          if (serverResponseState.getCode() == 1022) {
               return true;
          } else {
               return false;
          }
     }

     private void startAccessServer(String packageName, String productId, String purchaseToken, String marketCode, boolean isSubscription) {
          String requestBody = getRequestBodyString(packageName, productId, purchaseToken, marketCode, isSubscription);
          LogUtil.i("requestBody:" + requestBody);
          // The failure has already been reported inside getRequestBodyString, so this check only
          // returns.
          if (StringUtil.isBlank(requestBody)) {
               return;
          }
          // This map is only logged; the call below fetches the headers from HeaderManager again.
          Map<String, String> psMap = HeaderManager.getInstance().getHeadersMap();
          for (String key : psMap.keySet()) {
               LogUtil.d("key-" + key +":" + psMap.get(key));
          }
          // The whole header map is sent rather than a single signature of the body, and the last
          // argument to retryEnqueue is 3.
          SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit()
                  .create(ValidateOneStoreReceiptRequest.class)
                  .validate(HeaderManager.getInstance().getHeadersMap(), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
               @Override
               public long onRetryDelay(int retryTimes) {
                    LogUtil.i("startAccessServer--onRetryDelay");
                    // This waits 2000 for every retry, the same delay the 1022 resubmission below
                    // uses.
                    return 2000;
               }

               @Override
               public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int triedTimes) {
                    // This only logs and prints the throwable; the listener is told nothing here,
                    // only in onFailure.
                    LogUtil.e("验证票据网络问题-gg");
                    t.printStackTrace();
               }

               @Override
               public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    LogUtil.i("startAccessServer--onFailure");
                    t.printStackTrace();
                    // Transport failures are reported in the client domain with code 100010 and
                    // the throwable's toString as the message.
                    if (CmdValidateOneStorePayReceipt.this.listener != null) {
                         CmdValidateOneStorePayReceipt.this.listener.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(100010).setDomainMessage(t.toString()).build());
                    }
               }

               @Override
               public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                    LogUtil.i("startAccessServer--onResponse");
                    // With a successful HTTP status there are three outcomes. A success state
                    // calls success(null), state 1022 resubmits or gives up, and any other state
                    // passes on the server's code and message.
                    if (response.isSuccessful()) {
                         LogUtil.i("startAccessServer--response-success");
                         if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                              LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                              if (CmdValidateOneStorePayReceipt.this.listener != null) {
                                   CmdValidateOneStorePayReceipt.this.listener.success(null);
                              }
                         } else if (isServerRetryState(response.body().getState())) {
                              LogUtil.i("startAccessServer--response-notSucceedState");
                              LogUtil.e("SDK验证票据返回1022，重试");
                              // With retryTimes at 0, the first 1022 sets it to 1 and resubmits,
                              // and the second sets it to 2 and resubmits. The third sees 2 >= 2
                              // and fails, so three requests end on 1022 before the failure.
                              if (retryTimes >= 2) {
                                   if (CmdValidateOneStorePayReceipt.this.listener != null) {
                                        // When giving up, the failure carries the HTTP status code
                                        // and the body's toString, not the 1022 state.
                                        CmdValidateOneStorePayReceipt.this.listener.failure(SolrarenCoreError
                                                .newBuilder("SolrarenErrorDomainServer")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() != null ? response.body().toString() : "").build());
                                   }
                              } else {
                                   retryTimes++;
                                   // The resubmission is posted to the main looper after 2000 ms,
                                   // so it runs on the main thread whichever thread delivered this
                                   // response.
                                   new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                             // The body is rebuilt on each resubmission, so every
                                             // new request carries a fresh timestamp.
                                             startAccessServer(packageName, productId, purchaseToken, marketCode, isSubscription);
                                        }
                                   }, 2000);
                              }

                         } else {
                              // Any state other than success and 1022 ends here with the server's
                              // own code and message.
                              LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                              if (CmdValidateOneStorePayReceipt.this.listener != null) {
                                   CmdValidateOneStorePayReceipt.this.listener.failure(SolrarenCoreError
                                           .newBuilder("SolrarenErrorDomainServer")
                                           .setDomainCode(response.body().getState().getCode())
                                           .setDomainMessage(response.body().getState().getMsg()).build());
                              }
                         }
                    } else {
                         // A non-2xx HTTP status is reported in the server domain, with the status
                         // code as domain code and the body's toString, or "", as the message.
                         LogUtil.i("startAccessServer--response-fail");
                         if (CmdValidateOneStorePayReceipt.this.listener != null) {
                              CmdValidateOneStorePayReceipt.this.listener.failure(SolrarenCoreError
                                      .newBuilder("SolrarenErrorDomainServer")
                                      .setDomainCode(response.code())
                                      .setDomainMessage(response.body() != null ? response.body().toString() : "").build());
                         }
                    }
               }
          }, 3);
     }
}
