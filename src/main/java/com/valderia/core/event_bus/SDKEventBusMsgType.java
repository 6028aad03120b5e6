package com.valderia.core.event_bus;

/**
 * Types of the core layer's EventBus messages (SDKEventBusMsgInfo.getMsgType). The SDK layer's
 * SubSDKEventBusMsgType adds its own; the two sets share the int space, so they must not collide.
 */
public class SDKEventBusMsgType {
    /** Online-time limit reached; data is "return-&lt;minutes&gt;" or "continue-&lt;minutes&gt;". */
    public static final int ONLINE_TIME = 1;
    /** The user agreed to the privacy policy. */
    public static final int AGREE_PRIVACY_POLICY = 2;
    /** Attribution started; data is the Context, for uploading the user's info to the ad SDKs. */
    public static final int ADS_UPLOAD_USER_INFO = 3;
}
