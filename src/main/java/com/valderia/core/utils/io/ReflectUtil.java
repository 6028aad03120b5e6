package com.valderia.core.utils.io;

import android.app.Activity;

import com.valderia.core.utils.LogUtil;

/**
 * Reaches the UI layer (com.valderia.ui.SolrarenSDKUIManager) by reflection, so that the core layer
 * runs without it. Nothing happens when the UI layer is not packaged.
 */
public class ReflectUtil {
    private static final String UI_MANAGER = "com.valderia.ui.SolrarenSDKUIManager";

    private static Object uiManager() throws Exception {
        return Class.forName(UI_MANAGER).getMethod("getInstance").invoke(null);
    }

    /** Tells the UI layer the activity is destroyed, so it releases the activity's screens and toast window. */
    public static void getBaseViewActivityDestroyed(Activity activity) {
        try {
            Object manager = uiManager();
            manager.getClass().getMethod("onActivityDestroyed", Activity.class).invoke(manager, activity);
        } catch (Throwable e) {
            LogUtil.d("ReflectUtil onActivityDestroyed: " + e);
        }
    }

    /** Shows the text in the UI layer's toast over the activity. */
    public static void getBaseViewShowToast(Activity activity, String text) {
        try {
            Object manager = uiManager();
            Object baseView = manager.getClass().getMethod("getBaseView", Activity.class).invoke(manager, activity);
            baseView.getClass().getMethod("showToastViewWithView", String.class).invoke(baseView, text);
        } catch (Throwable e) {
            LogUtil.d("ReflectUtil showToast: " + e);
        }
    }
}
