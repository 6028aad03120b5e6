package com.solraren.sdk.realname;

import com.IPublic;

/**
 * Answer to a minor's heartbeat. The status of the latest heartbeat is kept for the whole
 * process, so the UI can read it statically between beats.
 */
public class SolrarenSDKRealnameHeartBeat implements IPublic {

    public enum Status {
        /** The minor may go on playing. */
        NORMAL,
        /** The minor's play time is used up or outside the allowed hours. */
        FORBIDDEN
    }

    private static Status status;

    public SolrarenSDKRealnameHeartBeat(Status status) {
        SolrarenSDKRealnameHeartBeat.status = status;
    }

    public static Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SolrarenSDKRealnameHeartBeat{status=" + status + "}";
    }
}
