/*
 * Opens a URL in a screen built in code, with an optional coloured title bar. Callers use the
 * static starters, which pack URL, title and colours into Intent extras. onCreate reads those
 * extras back, builds the layout and loads the page. Back steps through the page history before
 * closing, and the WebView is destroyed with the activity.
 */
package com.valderia.core.utils.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a web page (terms, privacy policy) in the SDK's own screen, with an optional title bar.
 */
public class MyWebViewActivity extends Activity {
    /**
     * Intent extra keys, shared by the starters that write them and onCreate that reads them.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_BG = "title_bg_color";
    public static final String EXTRA_TITLE_TEXT = "title_text_color";

    public static void startActivity(Activity activity, String url) {
        startActivityWithTitle(activity, url, null, 0, 0);
    }

    /** titleBgColor and titleTextColor are ARGB colors; 0 keeps the default (white bar, black text). */
    public static void startActivityWithTitle(Activity activity, String url, String title, int titleBgColor, int titleTextColor) {
        // A null activity or an empty URL starts nothing, so onCreate can rely on a non-empty URL
        // extra.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, MyWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TITLE_BG, titleBgColor);
        intent.putExtra(EXTRA_TITLE_TEXT, titleTextColor);
        activity.startActivity(intent);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(18);
            // Padding of 12 dp in pixels, e.g. density 2.0 gives 24 px on every side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            titleView.setPadding(padding, padding, padding, padding);
            int bg = intent.getIntExtra(EXTRA_TITLE_BG, 0);
            int fg = intent.getIntExtra(EXTRA_TITLE_TEXT, 0);
            // Because 0 means default, a fully transparent colour (0x00000000) cannot be asked for
            // and turns into white or black.
            titleView.setBackgroundColor(bg == 0 ? Color.WHITE : bg);
            titleView.setTextColor(fg == 0 ? Color.BLACK : fg);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        webView = new WebView(this);
        // With its own WebViewClient, links open inside this WebView instead of handing off to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Height 0 with weight 1 lets the WebView fill the space left below the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the screen only once there is no earlier
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's native resources before the activity goes away.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
