/*
 * Runs a WeChat app payment. It fetches signed payment params from the server, builds a PayReq
 * from the order object and hands it to the WeChat app through IWXAPI. The single shared instance
 * keeps the latest payment id in mPaymentId, and every result of the current start reports that
 * id. A request that is sent is saved as a pending WECHAT_PAY order in PayManager and reported
 * with code 110, because the payment finishes in the WeChat app.
 */
package com.solraren.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import com.solraren.sdk.service.PayManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat Pay in the WeChat app: the server's params carry the signed prepay order, which is sent
 * to WeChat as a PayReq. Handing it over ends the start (110); the order is kept as pending, so
 * PayManager.validateWechat asks the server whether it was paid after the next login.
 */
public class WeChatPayManager extends BasePayManager {
    private static final WeChatPayManager sInstance = new WeChatPayManager();
    /**
     * Payment id of the latest start. It is shared across calls on the singleton, so a second
     * start overwrites it.
     */
    private String mPaymentId = "";

    private WeChatPayManager() {
    }

    public static WeChatPayManager getInstance() {
        return sInstance;
    }

    @Override
    public void startPay(final Context context, SolrarenPayInfo payInfo, boolean isConsumable, final OnPayResultInternalListener listener) {
        // The context is cast to Activity, so callers must pass an Activity or this throws
        // ClassCastException.
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(SolrarenSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                JSONObject order = params.getParams();
                IWXAPI api = WXAPIFactory.createWXAPI(context, order.optString("appid"));
                // Fails with code 1 before registering when the WeChat app is missing; the payment
                // id is already set, so it goes with the failure.
                if (!api.isWXAppInstalled()) {
                    listener.onFail(1, SolrarenSDKError.newBuilder(-1).setClientMessage("WeChat is not installed")
                            .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    return;
                }
                api.registerApp(order.optString("appid"));
                PayReq req = new PayReq();
                req.appId = order.optString("appid");
                req.partnerId = order.optString("partnerid");
                req.prepayId = order.optString("prepayid");
                req.packageValue = order.optString("package");
                req.nonceStr = order.optString("noncestr");
                req.timeStamp = order.optString("timestamp");
                req.sign = order.optString("sign");
                req.extData = mPaymentId;
                if (!api.sendReq(req)) {
                    listener.onFail(1, SolrarenSDKError.newBuilder(-1).setClientMessage("WeChat pay request not sent")
                            .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    return;
                }
                // Saved before success is reported, so the order is already in the pending list
                // that PayManager.validateWechat reads.
                PayManager.getInStance().savePendingOrder("WECHAT_PAY", mPaymentId);
                listener.onSuccess(110, mPaymentId);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                // No payment id exists yet when the params fail, so an empty one is reported with
                // code 101.
                listener.onFail(101, error, "");
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
