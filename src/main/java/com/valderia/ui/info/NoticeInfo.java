/*
 * Turns the login_notices JSON array into NoticeInfo objects, each holding an id, its display
 * limits and the texts of one language. parse reads the target language from the SDK core once,
 * then builds one notice per object element of the array. The nested classes are fixed holders
 * filled from their JSON objects.
 */
package com.valderia.ui.info;

import com.solraren.core.SolrarenSDKCore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A login notice of the online config ("login_notices"):
 * {"uniqueId", "displayRules": {"day_count", "week_count", "month_count"},
 * "langInfo": {"<language>": {"title", "imageUrl", "jumpUrl", "buttonTitle"}}}.
 * The texts are those of the SDK's target language, else of the first language given.
 */
public class NoticeInfo {
    private String uniqueId;
    private DisplayRules displayRules;
    private LangInfo langInfo;

    public static List<NoticeInfo> parse(JSONArray array) {
        List<NoticeInfo> list = new ArrayList<>();
        String language = SolrarenSDKCore.getInstance().getTargetLanguage();
        // Elements that are not JSON objects are skipped, so the list can be shorter than the
        // array. Missing fields become "" through optString or 0 through optInt.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            NoticeInfo info = new NoticeInfo();
            info.uniqueId = obj.optString("uniqueId");
            JSONObject rules = obj.optJSONObject("displayRules");
            // A missing displayRules still gives a DisplayRules with all three counts 0, so a
            // parsed notice never has null rules.
            info.displayRules = new DisplayRules(rules == null ? new JSONObject() : rules);
            JSONObject langs = obj.optJSONObject("langInfo");
            if (langs != null) {
                JSONObject lang = language == null ? null : langs.optJSONObject(language);
                // If the target language is null or has no entry, the first key in the object's
                // iteration order is used. With an empty langInfo, or a first value that is not an
                // object, langInfo stays null.
                if (lang == null && langs.keys().hasNext()) {
                    lang = langs.optJSONObject(langs.keys().next());
                }
                if (lang != null) {
                    info.langInfo = new LangInfo(lang);
                }
            }
            // Notices without usable texts are still added, so callers must check getLangInfo for
            // null.
            list.add(info);
        }
        return list;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public DisplayRules getDisplayRules() {
        return displayRules;
    }

    public LangInfo getLangInfo() {
        return langInfo;
    }

    @Override
    public String toString() {
        return "NoticeInfo{uniqueId='" + uniqueId + "'}";
    }

    /**
     * How often the notice may show: times per day, per week and per 30 days.
     */
    public static class DisplayRules {
        private final int day_count;
        private final int week_count;
        private final int month_count;

        DisplayRules(JSONObject obj) {
            day_count = obj.optInt("day_count");
            week_count = obj.optInt("week_count");
            month_count = obj.optInt("month_count");
        }

        public int getDay_count() {
            return day_count;
        }

        public int getWeek_count() {
            return week_count;
        }

        public int getMonth_count() {
            return month_count;
        }
    }

    public static class LangInfo {
        private final String title;
        private final String imageUrl;
        private final String jumpUrl;
        private final String buttonTitle;

        LangInfo(JSONObject obj) {
            title = obj.optString("title");
            imageUrl = obj.optString("imageUrl");
            jumpUrl = obj.optString("jumpUrl");
            buttonTitle = obj.optString("buttonTitle");
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }
    }
}
