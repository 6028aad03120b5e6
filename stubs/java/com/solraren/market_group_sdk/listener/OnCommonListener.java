/* Stand-in for the market-group channel SDK's result listener (see SolrarenGroupSDK). */
package com.solraren.market_group_sdk.listener;

import com.solraren.market_group_sdk.bean.SDKErrorInfo;

public interface OnCommonListener {
    void onSuccess(String data);

    void onFailed(SDKErrorInfo errorInfo);
}
