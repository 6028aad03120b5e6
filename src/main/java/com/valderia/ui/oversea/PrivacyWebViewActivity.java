/*
 * A static starter puts the URL, the title and two colours into the Intent extras. onCreate reads
 * them back and builds, in code with no layout file, a vertical layout with a centred title above
 * a WebView that fills the rest of the screen, then loads the URL. The extra keys are private, so
 * startActivityWithTitle is the way to fill them.
 */
package com.valderia.ui.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the privacy policy page in a WebView under a title bar. The two colours of the bar (text,
 * background) keep the defaults when 0.
 */
public class PrivacyWebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TITLE_COLOR = "title_color";
    private static final String EXTRA_TITLE_BACKGROUND = "title_background";

    public static void startActivityWithTitle(Activity activity, String url, String title, int titleColor, int titleBackground) {
        Intent intent = new Intent(activity, PrivacyWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TITLE_COLOR, titleColor);
        intent.putExtra(EXTRA_TITLE_BACKGROUND, titleBackground);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText(intent.getStringExtra(EXTRA_TITLE));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setPadding(0, 24, 0, 24);
        // A missing extra reads as 0, just like an explicit 0, so an absent colour leaves the
        // TextView with its theme default.
        int titleColor = intent.getIntExtra(EXTRA_TITLE_COLOR, 0);
        int titleBackground = intent.getIntExtra(EXTRA_TITLE_BACKGROUND, 0);
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }
        if (titleBackground != 0) {
            titleView.setBackgroundColor(titleBackground);
        }
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(this);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with a weight of 1 gives the WebView all the height left below the title.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The URL is loaded only after the view tree is in place.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }
}
