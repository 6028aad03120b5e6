package com.valderia.ui.listener;

/**
 * Told the screen orientation by BaseView.configurationChange.
 */
public interface ViewConfigurationChange {
    void landscape();

    void portrait();
}
