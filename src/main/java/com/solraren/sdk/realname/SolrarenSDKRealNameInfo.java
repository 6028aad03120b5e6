package com.solraren.sdk.realname;

import com.IPublic;

/**
 * Real-name state of the current account. A verified account carries its birthday; the other
 * states carry the seconds to wait before the next try and the server's message.
 */
public class SolrarenSDKRealNameInfo implements IPublic {

    public enum SolrarenSDKRealNameStatus {
        Verified,
        NotAuthentication,
        AddictionPrevent,
        Verifying,
        VerifyFailed,
        VerifyFailedOverTimes,
        IDIllegal,
        IDExist,
        SysBusy,
        UnDefined
    }

    private final SolrarenSDKRealNameStatus status;
    private String birthday;
    private int waitSec;
    private String msg;

    public SolrarenSDKRealNameInfo(SolrarenSDKRealNameStatus status, String birthday) {
        this.status = status;
        this.birthday = birthday;
    }

    public SolrarenSDKRealNameInfo(SolrarenSDKRealNameStatus status, int waitSec, String msg) {
        this.status = status;
        this.waitSec = waitSec;
        this.msg = msg;
    }

    public SolrarenSDKRealNameStatus getStatus() {
        return status;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getWaitSec() {
        return waitSec;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "SolrarenSDKRealNameInfo{status=" + status + ", birthday=" + birthday
                + ", waitSec=" + waitSec + ", msg=" + msg + "}";
    }
}
