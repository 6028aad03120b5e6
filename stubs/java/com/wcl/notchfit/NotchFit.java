// Stand-in for the NotchFit library (com.wcl.notchfit.NotchFit): fits the activity's window to the display
// cutout with Android's own API (layoutInDisplayCutoutMode, DisplayCutout from the window insets).
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    /**
     * Lets the window draw beside the cutout as the type asks, then, once the decor view is laid out,
     * tells the callback the cutout that the window insets report (none below API 28).
     */
    public static void fit(Activity activity, NotchScreenType type, OnNotchCallBack callBack) {
        Window window = activity.getWindow();
        if (type == NotchScreenType.FULL_SCREEN) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (type == NotchScreenType.TRANSLUCENT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (type != NotchScreenType.CUSTOM) {
            setCutoutMode(window, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES : 0);
        }
        final View decorView = window.getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.onNotchReady(readNotch(decorView));
            }
        });
    }

    /** Keeps the window out of the cutout: the cutout area stays a black bar. */
    public static void fitUnUse(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setCutoutMode(activity.getWindow(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
        }
    }

    private static void setCutoutMode(Window window, int mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = mode;
        window.setAttributes(lp);
    }

    private static NotchProperty readNotch(View decorView) {
        boolean enable = false;
        int width = 0;
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                Rect r = cutout.getBoundingRects().get(0);
                enable = true;
                width = r.width();
                height = r.height();
            }
        }
        return new NotchProperty(enable, width, height, Build.MANUFACTURER);
    }
}
