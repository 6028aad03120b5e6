package com.valderia.core.listener;

/**
 * Told when an SDK screen closes; the result is "success" or "cancel".
 */
public interface SDKUIDismissListener {
    void onDismiss(String result);
}
