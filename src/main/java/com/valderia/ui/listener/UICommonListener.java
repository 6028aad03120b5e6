package com.valderia.ui.listener;

/**
 * Result of a screen that ends in success (the login of the deprecated showLoginView, the agreed
 * privacy guide, the real-name check) or in failure (the real-name check's limits).
 */
public interface UICommonListener<S, F> {
    void success(S s);

    void failure(F f);
}
