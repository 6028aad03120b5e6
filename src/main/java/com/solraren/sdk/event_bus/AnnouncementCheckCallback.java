package com.solraren.sdk.event_bus;

/**
 * The answer of the update check: nothing to refresh (init goes on), or the game must refresh.
 */
public interface AnnouncementCheckCallback {
    void onAnnouncementUnRefresh();

    void onAnnouncementNeedToRefresh();
}
