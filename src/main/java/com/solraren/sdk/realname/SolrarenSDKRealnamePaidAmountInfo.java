/*
 * Immutable result of a paid-amount check: the amount paid plus a Status that is NORMAL when
 * another payment is allowed, or names the limit that forbids it.
 */
package com.solraren.sdk.realname;

import com.IPublic;

/**
 * The amount a player has paid and whether a further payment is allowed.
 */
public class SolrarenSDKRealnamePaidAmountInfo implements IPublic {

    public enum Status {
        NORMAL,
        FORBIDDEN_AMOUNT_EXCEED_LIMIT,
        FORBIDDEN_ONCE_EXCEED_LIMIT,
        FORBIDDEN_USER_UNDER_EIGHT
    }

    /**
     * The amount as the server gave it; no unit or currency is fixed here.
     */
    private final int amount;
    private final Status status;

    public SolrarenSDKRealnamePaidAmountInfo(int amount, Status status) {
        this.amount = amount;
        this.status = status;
    }

    public int getAmount() {
        return amount;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SolrarenSDKRealnamePaidAmountInfo{amount=" + amount + ", status=" + status + "}";
    }
}
