package com.valderia.announcement.event_bus;

/**
 * Hears that an announcement dialog left the screen.
 */
public interface OnAnnouncementUIDismissListener {
    void onDismiss();
}
