/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelpay.PayReq): a payment request
 * sent to WeChat. The WXAPIFactory stand-in keeps it and answers nothing, so the order stays
 * unpaid unless a test marks it paid on the backend stand-in.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    /** ConstantsAPI.COMMAND_PAY_BY_WX */
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }
}
