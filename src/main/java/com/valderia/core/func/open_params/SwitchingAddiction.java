package com.valderia.core.func.open_params;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The anti-addiction switches of the online config, read from OnlineParams' sdk_params at each
 * call: "switching": {"addiction": [{"enable": "1", "event": "1",
 * "onlineTimeLimit": [{"time_minute": 90, "rule": "return"|"continue"}]}]}.
 */
public class SwitchingAddiction {
    private static final SwitchingAddiction INSTANCE = new SwitchingAddiction();

    public static SwitchingAddiction getInstance() {
        return INSTANCE;
    }

    private JSONObject config() {
        JSONObject switching = OnlineParams.getInstance().getSdkParamsJson().optJSONObject("switching");
        JSONArray addiction = switching == null ? null : switching.optJSONArray("addiction");
        return addiction == null ? null : addiction.optJSONObject(0);
    }

    /** Anti-addiction is on for this game. */
    public boolean isAddictionEnable() {
        JSONObject config = config();
        return config != null && "1".equals(config.optString("enable"));
    }

    /** Identity checks are reported to the server (ViHub identify). */
    public boolean isEvent() {
        JSONObject config = config();
        return config != null && "1".equals(config.optString("event"));
    }

    /** The daily online-time limits, never null. */
    public List<OnlineTimeLimit> getOnlineTimeLimits() {
        List<OnlineTimeLimit> limits = new ArrayList<>();
        JSONObject config = config();
        JSONArray array = config == null ? null : config.optJSONArray("onlineTimeLimit");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    limits.add(new OnlineTimeLimit(item.optInt("time_minute"), item.optString("rule")));
                }
            }
        }
        return limits;
    }

    public static class OnlineTimeLimit {
        private final int time_minute;
        private final String rule;

        public OnlineTimeLimit(int time_minute, String rule) {
            this.time_minute = time_minute;
            this.rule = rule;
        }

        /** Minutes played today at which the rule applies. */
        public int getTime_minute() {
            return time_minute;
        }

        /** "return" (leave the game) or "continue" (a reminder). */
        public String getRule() {
            return rule;
        }

        @Override
        public String toString() {
            return "OnlineTimeLimit{time_minute=" + time_minute + ", rule='" + rule + "'}";
        }
    }
}
