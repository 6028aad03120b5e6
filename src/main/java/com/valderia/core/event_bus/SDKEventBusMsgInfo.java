package com.valderia.core.event_bus;

/**
 * A message posted on EventBus: its type (SDKEventBusMsgType or SubSDKEventBusMsgType) and an
 * optional payload.
 */
public class SDKEventBusMsgInfo {
    private final int msgType;
    private final Object data;

    public SDKEventBusMsgInfo(int msgType) {
        this(msgType, null);
    }

    public SDKEventBusMsgInfo(int msgType, Object data) {
        this.msgType = msgType;
        this.data = data;
    }

    public int getMsgType() {
        return msgType;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SDKEventBusMsgInfo{msgType=" + msgType + ", data=" + data + "}";
    }
}
