package com.valderia.announcement.event_bus;

import com.valderia.announcement.inner.AnnouncementUI;

/**
 * Hears that an announcement dialog was created.
 */
public interface OnAnnouncementUICreateListener {
    void onCreate(AnnouncementUI announcementUI);
}
