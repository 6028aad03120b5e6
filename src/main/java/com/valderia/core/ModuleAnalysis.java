package com.valderia.core;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.AnalyzeManager;

import java.util.Map;

/**
 * The analytics entry for the SDK's modules: custom events and global params go to JMData.
 * "Detail" events are sent only while detail logging is on (the online param, on by default).
 */
public class ModuleAnalysis {
    private static volatile boolean logDetailEvent = true;

    public static void enableLogDetailEvent(boolean enable) {
        logDetailEvent = enable;
    }

    public static void logCustomEvent(String eventName, Map<String, Object> params) {
        logCustomEvent(eventName, params, false);
    }

    public static void logCustomEvent(String eventName, Map<String, Object> params, boolean isDetailEvent) {
        if (isDetailEvent && !logDetailEvent) {
            return;
        }
        JMData.onEvent(eventName, params);
    }

    public static void setGlobalParams(Map<String, String> params) {
        AnalyzeManager.getInstance().setGlobalParams(params);
    }
}
