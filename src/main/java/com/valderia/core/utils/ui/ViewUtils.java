package com.valderia.core.utils.ui;

import android.content.Context;

public class ViewUtils {

    /** dp to pixels on the context's display, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
