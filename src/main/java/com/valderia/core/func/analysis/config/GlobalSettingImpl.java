/*
 * Keeps the JMConfiguration that JMData.init passes in and serves the post mask key and game id
 * from it, giving null for both until init has run; the puid comes instead from Puid, read afresh
 * on each call.
 */
package com.valderia.core.func.analysis.config;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.utils.device.Puid;

/**
 * The analytics settings in force, from the JMConfiguration given to JMData.init.
 */
public class GlobalSettingImpl {
    private static final GlobalSettingImpl INSTANCE = new GlobalSettingImpl();
    /**
     * Volatile so a configuration set by init is seen by readers on other threads.
     */
    private volatile JMConfiguration configuration;

    public static GlobalSettingImpl getInstance() {
        return INSTANCE;
    }

    public void setConfiguration(JMConfiguration configuration) {
        this.configuration = configuration;
    }

    /** null before JMData.init. */
    public String getPostMaskKey() {
        return configuration == null ? null : configuration.getPostMaskKey();
    }

    public String getGameId() {
        return configuration == null ? null : configuration.getGameId();
    }

    public String getPuid() {
        return Puid.getPuid(ApplicationContextHolder.get());
    }
}
