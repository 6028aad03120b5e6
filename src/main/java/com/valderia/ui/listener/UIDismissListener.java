package com.valderia.ui.listener;

/**
 * Called when a popup or screen of the SDK closes, with what it produced (may be null).
 */
public interface UIDismissListener<T> {
    void onDismiss(T object);
}
