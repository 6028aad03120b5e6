package com.solraren.sdk.customer;

import com.IPublic;

import java.util.Map;

/**
 * Unread customer service messages of the logged-in account, as the polling finds them. Called
 * on the main thread.
 */
public interface SolrarenSDKCustomerUnreadMessageCallback extends IPublic {
    /**
     * Unread message counts by conversation.
     */
    void onUnreadMessageUpdate(Map<String, Integer> unreadMessageCount);

    void onUnreadMessageNull();

    /**
     * The account was deleted through customer service.
     */
    void deleteAccountSuccess();
}
