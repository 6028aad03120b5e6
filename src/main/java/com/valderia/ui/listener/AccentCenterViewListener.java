/*
 * Account center events: a bound account type, unread messages updated or none, account deleted,
 * account switched.
 */
package com.valderia.ui.listener;

import com.solraren.authcore.SolrarenSDKAccountType;

/**
 * Events of the overseas account center.
 */
public interface AccentCenterViewListener {
    void linkSuccessful(SolrarenSDKAccountType type);

    void onUnreadMessageUpdate();

    void onUnreadMessageNull();

    void deleteSuccessful();

    void switchSuccessful();
}
