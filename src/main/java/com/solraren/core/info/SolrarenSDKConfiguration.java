package com.solraren.core.info;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game gives SDK init: the version of its content.
 */
public class SolrarenSDKConfiguration {
    private final String gameContentVersion;

    public SolrarenSDKConfiguration(String gameContentVersion) {
        this.gameContentVersion = gameContentVersion;
    }

    /**
     * The configuration as the init task takes it.
     */
    public Map<String, String> toMapContent() {
        Map<String, String> map = new HashMap<>();
        if (gameContentVersion != null) {
            map.put("game_content_version", gameContentVersion);
        }
        return map;
    }
}
