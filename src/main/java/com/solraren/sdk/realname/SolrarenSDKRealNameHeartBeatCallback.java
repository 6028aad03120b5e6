/*
 * Callback for one heartbeat request: onSuccess receives the heartbeat result and onFail the
 * error.
 */
package com.solraren.sdk.realname;

import com.IPublic;
import com.solraren.core.info.SolrarenSDKError;

/**
 * Result of one minor's heartbeat.
 */
public interface SolrarenSDKRealNameHeartBeatCallback extends IPublic {
    void onFail(SolrarenSDKError error);

    void onSuccess(SolrarenSDKRealnameHeartBeat heartBeat);
}
