// Stand-in for AndroidX core's ViewCompat (no usable jar): called members only, on Android's own API.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
