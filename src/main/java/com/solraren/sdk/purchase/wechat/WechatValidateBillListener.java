package com.solraren.sdk.purchase.wechat;

import com.solraren.core.info.SolrarenSDKError;

/**
 * The answer to "is this WeChat order paid yet".
 */
public interface WechatValidateBillListener {
    void onSuccess();

    void onFailed(SolrarenSDKError error);
}
