/*
 * Routes named analytics events to several reporting channels through a lazily created singleton.
 * logEvent hands each event to HMHelper first unless told not to, then applies per-event rules:
 * some names are extended with a value from eventInfo, some go to only some Logger channels, and
 * some trigger derived events driven by counters persisted with PreferencesUtil. The game id read
 * at construction and the app package name switch on a few game-specific rules.
 */
package com.solraren.addition_event;

import android.content.Context;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件管理类<br>
 * 用于发送和管理渠道事件，如firebase，appsflyer，facebook等
 *
 */
public class OnEventManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile OnEventManager instance;

    /**
     * Names that the final else branch of logEvent forwards unchanged to all three Logger
     * channels; a name is only checked against this list if no earlier branch matched it.
     */
    private static final String[] eventNameList = {
            "login_retentionDay1",
            "login_retentionDay3",
            "login_retentionDay7",
            "login",
            "retentionDay1",
            "retentionDay3",
            "retentionDay7",
            "ad_click",
            "addToPayment",
            "purchase",
            "first_pay",
            "tutorialComplete",
            "joinTheAlliance",
            "getMarried",
            "newTutorialCom",
            "day1_online_60m",
            "day1_online_90m",
            "day1_online_120m",
            "day1_online_150m",
            "day1_online_180m",
            "day1_online_240m",
            "day1_online_300m"
    };
    /**
     * Game id, set only in the constructor; as the instance is built once, later changes to the
     * game_id config are not seen here.
     */
    String cgi;

    private OnEventManager() {
        cgi = SDKConfigManager.getInstance().getStringConfig("game_id", ApplicationContextHolder.get());
    }

    public static OnEventManager getInstance() {
        if (instance == null) {
            synchronized (OnEventManager.class) {
                if (instance == null) {
                    instance = new OnEventManager();
                }
            }
        }
        return instance;
    }

    public void logEvent(Context context, String eventName, Map eventInfo) {
        logEvent(context, eventName, eventInfo, true);
    }

    /**
     * A null eventInfo is replaced by an empty map first, so later containsKey and get calls never
     * see null. The else-if chain from first_open on picks at most one branch, and some branches
     * return early, so where a new name is placed decides which channels receive it.
     */
    public void logEvent(Context context, String eventName, Map eventInfo, boolean needLogActiveHMEvent) {
        boolean fb_auto_log = SDKConfigManager.getInstance().getBooleanConfig("facebookAutoLog", false, context);
        if (null == eventInfo) {
            eventInfo = new HashMap();
        }
        // Runs before any renaming or early return, so HMHelper receives the event name exactly as
        // passed in.
        if (needLogActiveHMEvent) {
            HMHelper.getInstance().logHm(context, eventName, eventInfo);
        }

        // 首日内的购买按次数和金额区间上报
        if ("xmkoudai_mushroom".equals(cgi)) {
            if ("purchase".equals(eventName)) {
                long time = new Date(System.currentTimeMillis()).getTime();
                // Only applies within 24 hours (86,400,000 ms) after the time stored under
                // 24hours_active.
                if (time - PreferencesUtil.getLong(context, "24hours_active") <= 24 * 60 * 60 * 1000) {
                    // first_purchase_time defaults to 1, so the first purchase sends nothing and
                    // stores 2, the second sends first_purchase_time2, the third sends
                    // first_purchase_time3, and later ones only keep counting.
                    int first_purchase_time = PreferencesUtil.getInt(context, "first_purchase_time", 1);
                    if (first_purchase_time == 2) {
                        Logger.logFacebookEvent(context, "first_purchase_time2", eventInfo);
                    } else if (first_purchase_time == 3) {
                        Logger.logFacebookEvent(context, "first_purchase_time3", eventInfo);
                    }
                    PreferencesUtil.putInt(context, "first_purchase_time", first_purchase_time + 1);
                    double value = (double) eventInfo.get("value");
                    // Buckets the amount: 9.99 gives first_purchase_less14, 49.99 gives
                    // first_purchase_less99, 199.99 gives first_purchase_more99, and anything
                    // below 4 sends no bucket event.
                    if (value >= 4d && value <= 14d) {
                        Logger.logFacebookEvent(context, "first_purchase_less14", eventInfo);
                    } else if (value > 14d && value <= 99d) {
                        Logger.logFacebookEvent(context, "first_purchase_less99", eventInfo);
                    } else if (value > 99d) {
                        Logger.logFacebookEvent(context, "first_purchase_more99", eventInfo);
                    }
                }
            }
        }

        // With facebookAutoLog off, these two lifecycle events also send the standard Facebook
        // launch and activate names; the original events still continue through the chain below.
        if (!fb_auto_log) {
            if (eventName.equals("first_open")) {
                Logger.logFacebookEvent(context, "fb_mobile_first_app_launch", null);
            }
            if (eventName.equals("sdk_init_successful")) {
                Logger.logFacebookEvent(context, "fb_mobile_activate_app", null);
            }
        }


        if (eventName.equals("first_open")) {
            Logger.logAFEvent(context, eventName, eventInfo);
            Logger.logFacebookEvent(context, eventName, eventInfo);
        } else if (eventName.equals("quickfight")) {
            Logger.logFacebookEvent(context, "fb_mobile_achievement_unlocked", eventInfo);
        }
        else if ("No9_battle_return".equals(eventName)) {
            long time = new Date(System.currentTimeMillis()).getTime();
            if (time - PreferencesUtil.getLong(context, "24hours_active") <= 24 * 60 * 60 * 1000) {
                try {
                    if (eventInfo.get("bosskill") != null) {
                        boolean bosskill = (boolean) eventInfo.get("bosskill");
                        if (bosskill) {
                            // pass_level counts first-day boss kills and is saved before the
                            // milestone test, so every kill is counted. A stored 3 becomes 4 and
                            // sends pass_level_4 without parameters; 5, 7, 9 and anything above 10
                            // send nothing. A bosskill value that is not a Boolean throws and is
                            // dropped by the catch.
                            int stageLvl = PreferencesUtil.getInt(context, "pass_level", 0);
                            stageLvl++;
                            PreferencesUtil.putInt(context, "pass_level", stageLvl);
                            if (stageLvl == 4 || stageLvl == 6 || stageLvl == 8 || stageLvl == 10) {
                                eventName = "pass_level" + "_" + stageLvl;
                                Logger.logAFEvent(context, eventName, null);
                                Logger.logFirebaseEvent(context, eventName, null);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }

            }
        }
        else if ((eventName).contains("24hours_ad_")) {
            // Any name containing 24hours_ad_ goes to logAFEvent and logFirebaseEvent with its
            // parameters dropped.
            Logger.logAFEvent(context, eventName, null);
            Logger.logFirebaseEvent(context, eventName, null);
        }  else if ("roleLevel".equals(eventName)) {
            if (eventInfo.containsKey("level")) {
                // Level 34 yields roleLevel34 for logAFEvent and logFirebaseEvent, while the
                // Facebook logger gets plain roleLevel with the level only in eventInfo. Without a
                // level key nothing is sent; mainStageLevel and serverCarnival likewise send
                // nothing without stage or box.
                eventName = eventName + eventInfo.get("level");
                Logger.logAFEvent(context, eventName, eventInfo);
                Logger.logFirebaseEvent(context, eventName, eventInfo);
                Logger.logFacebookEvent(context, "roleLevel", eventInfo);
                if ("com.mjwygirls.hw".equals(context.getPackageName())) {
                    // 实现升至指定等级(即 Level 34)
                    Object level = eventInfo.get("level");
                    // String.valueOf lets both an Integer 34 and the string 34 match.
                    if (level != null && String.valueOf(level).equals("34")) {
                        ModuleAnalysis.logCustomEvent("Achieve_Level", eventInfo, false);

                        Logger.logAFEvent(context, "af_level_achieved", eventInfo);
                    }
                }
            }
        } else if ("mainStageLevel".equals(eventName)) {
            if (eventInfo.containsKey("stage")) {
                eventName = eventName + eventInfo.get("stage");
                Logger.logAFEvent(context, eventName, eventInfo);
                Logger.logFirebaseEvent(context, eventName, eventInfo);
                Logger.logFacebookEvent(context, eventName, eventInfo);
            }
        } else if (eventName.contains("tutorialflowlv")
                || eventName.contains("vipLevel")
                || eventName.contains("castleLevel")) {
            // Unlike the neighbouring branches, these substring matches still send when level is
            // missing, using the name unchanged.
            if (eventInfo.containsKey("level")) {
                eventName = eventName + eventInfo.get("level");
            }
            Logger.logAFEvent(context, eventName, eventInfo);
            Logger.logFirebaseEvent(context, eventName, eventInfo);
            Logger.logFacebookEvent(context, eventName, eventInfo);
        }  else if ("serverCarnival".equals(eventName)) {
            if (eventInfo.containsKey("box")) {
                eventName = eventName + eventInfo.get("box");
                Logger.logAFEvent(context, eventName, eventInfo);
                Logger.logFirebaseEvent(context, eventName, eventInfo);
                Logger.logFacebookEvent(context, eventName, eventInfo);
            }
        }
        else {
            // A listed name returns here, so the package-specific rules below only ever see
            // unlisted names.
            for (String event : eventNameList) {
                if (eventName.equals(event)) {
                    Logger.logAFEvent(context, eventName, eventInfo);
                    Logger.logFirebaseEvent(context, eventName, eventInfo);
                    Logger.logFacebookEvent(context, eventName, eventInfo);
                    return;
                }
            }
            if ("com.mjwygirls.hw".equals(context.getPackageName())) {
                if ("sdk_init_successful".equals(eventName)) {
                    Logger.logAFEvent(context, "af_app_opened", eventInfo);
                }
                if ("endCreateRole".equals(eventName)) {
                    ModuleAnalysis.logCustomEvent("Create_Role", eventInfo, false);
                    Logger.logAFEvent(context, "af_achievement_unlocked", eventInfo);
                }
            }

        }
    }

}
