package com.valderia.ui.uid_tag;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solraren.authcore.SolrarenSDKAccessToken;
import com.valderia.core.utils.app.ThreadUtil;

/**
 * Shows the logged-in user's UID in a corner of the game screen, so that it appears on screenshots
 * sent to customer service.
 */
public class UidTagService {
    private TextView uidTagView;

    public void showUidTagView(Activity activity) {
        SolrarenSDKAccessToken token = SolrarenSDKAccessToken.currentAccessToken();
        if (activity == null || token == null) {
            return;
        }
        // A login result may come on a network thread: the tag is added on the main thread.
        ThreadUtil.runOnMainThread(() -> {
        removeUidTagView(activity);
        uidTagView = new TextView(activity);
        uidTagView.setText("UID: " + token.getUid());
        uidTagView.setTextColor(Color.argb(128, 255, 255, 255));
        uidTagView.setTextSize(10);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(uidTagView, params);
        });
    }

    public void removeUidTagView(Activity activity) {
        if (uidTagView != null && uidTagView.getParent() != null) {
            ((ViewGroup) uidTagView.getParent()).removeView(uidTagView);
        }
        uidTagView = null;
    }
}
