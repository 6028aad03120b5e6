package com.solraren.sdk.purchase.chn_h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;
import com.solraren.sdk.purchase.web.WebViewActivity;
import com.solraren.sdk.service.PayManager;

/**
 * CN H5 payment (WeChat or Alipay cashier pages): the server's params carry the cashier page
 * ("pay_url"), opened in the in-app WebViewActivity (webViewMode "1") or in the browser. The
 * order is kept as pending, so PayManager validates it after the next login; handing it to the
 * page ends the start (110).
 */
public class ChnH5PayManager extends BasePayManager {
    private static final ChnH5PayManager sInstance = new ChnH5PayManager();
    private String mPaymentId = "";

    private ChnH5PayManager() {
    }

    public static ChnH5PayManager getInstance() {
        return sInstance;
    }

    @Override
    public void startPay(final Context context, final SolrarenPayInfo payInfo, boolean isConsumable, final OnPayResultInternalListener listener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(SolrarenSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                String payUrl = params.getParams().optString("pay_url");
                if (StringUtil.isBlank(payUrl)) {
                    listener.onFail(101, SolrarenSDKError.newBuilder(-1).setClientMessage("no pay url")
                            .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    return;
                }
                PayManager.getInStance().savePendingOrder(payInfo.getPayType(), mPaymentId);
                if ("1".equals(payInfo.getWebViewMode())) {
                    WebViewActivity.startActivity(context, payUrl);
                } else {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                    } catch (Exception e) {
                        listener.onFail(1, SolrarenSDKError.newBuilder(-1).setClientMessage("no browser").setException(e)
                                .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                        return;
                    }
                }
                listener.onSuccess(110, mPaymentId);
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                listener.onFail(101, error, mPaymentId);
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }
}
