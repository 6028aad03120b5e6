/*
 * Lets its holder check whether the dialog is showing, remove it, set whether it can be cancelled
 * and hear when it is dismissed.
 */
package com.valderia.announcement.inner;

import com.valderia.announcement.event_bus.OnAnnouncementUIDismissListener;

/**
 * An announcement dialog on screen.
 */
public interface AnnouncementUI {
    boolean isShow();

    void remove();

    void setCancelAble(boolean cancelAble);

    void setUIDismissListener(OnAnnouncementUIDismissListener uiDismissListener);
}
