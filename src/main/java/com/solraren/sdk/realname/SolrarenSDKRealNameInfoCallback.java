package com.solraren.sdk.realname;

import com.IPublic;
import com.solraren.core.info.SolrarenSDKError;

/**
 * Result of a real-name query or authentication. Every server state arrives through onSuccess
 * with its status; onFail is for requests that got no usable reply.
 */
public interface SolrarenSDKRealNameInfoCallback extends IPublic {
    void onSuccess(SolrarenSDKRealNameInfo info);

    void onFail(SolrarenSDKError error);
}
