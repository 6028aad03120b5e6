// Stand-in for the Baidu OCPC action SDK (com.baidu.mobads.action.BaiduAction): keeps the user action
// set, the privacy status and every action logged, so tests and the example can read them back; sends
// nothing.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduAction {

    /** One action as logged. */
    public static final class Action {
        public final String type;
        public final JSONObject data;

        Action(String type, JSONObject data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final List<Action> actions = new CopyOnWriteArrayList<>();
    private static volatile long userActionSetId;
    private static volatile String appSecretKey;
    private static volatile int privacyStatus;
    private static volatile boolean printLog;

    private BaiduAction() {
    }

    public static void init(Context context, long actionSetId, String secretKey) {
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
    }

    public static void setPrintLog(boolean print) {
        printLog = print;
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void logAction(String type) {
        logAction(type, null);
    }

    public static void logAction(String type, JSONObject data) {
        actions.add(new Action(type, data));
    }

    public static List<Action> getLoggedActions() {
        return actions;
    }

    public static long getUserActionSetId() {
        return userActionSetId;
    }

    public static int getPrivacyStatus() {
        return privacyStatus;
    }
}
