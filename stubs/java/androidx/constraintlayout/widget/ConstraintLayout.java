/*
 * Stand-in for androidx.constraintlayout.widget.ConstraintLayout (AndroidX ConstraintLayout 2.x,
 * an AAR with no usable jar). The SDK screens only inflate it, cast to it and call the plain View
 * methods (visibility, enabled, click listener), so this is a ViewGroup that stacks its children
 * like a FrameLayout and reads no constraint attributes.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
