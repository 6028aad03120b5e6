package com.valderia.core.utils.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valderia.core.utils.app.ThreadUtil;

public class ToastUtil {

    /** A short toast near the bottom of the screen, shown from the main thread. */
    public static void bottom(final String text, final Context context) {
        if (context == null || text == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
            }
        });
    }
}
