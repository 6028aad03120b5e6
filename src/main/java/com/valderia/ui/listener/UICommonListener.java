package com.valderia.ui.listener;

/**
 * Result of a screen that ends in success (the login of the deprecated showLoginView, the agreed
 * privacy guide).
 */
public interface UICommonListener<S, F> {
    void success(S s);
}
