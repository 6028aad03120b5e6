package com.garrero.libbase;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.AndroidToUnity;

/**
 * One in-game web view laid over the Unity player. Unity calls from its own thread, so every view
 * change runs on the UI thread. A null activity or client at creation means the player activity
 * and a client that keeps links inside the view.
 */
public class XGarreRoWebViewImpl {
    private static XGarreRoWebViewImpl _instance = null;

    XGarreRoPlayerActivity _activity = null;
    WebView _webView = null;

    public static synchronized XGarreRoWebViewImpl getInstance() {
        if (_instance == null) {
            _instance = new XGarreRoWebViewImpl();
        }
        return _instance;
    }

    /**
     * A second create while a view exists does nothing.
     */
    public void createGarreRoWebView(XGarreRoPlayerActivity activity, WebViewClient client) {
        final XGarreRoPlayerActivity act = activity != null ? activity : AndroidToUnity.GetActivity();
        if (act == null) return;
        // Set now, so calls that Unity makes right after create queue behind it.
        _activity = act;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) return;
                WebView webView = new WebView(act);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setWebViewClient(client != null ? client : new WebViewClient());
                _webView = webView;
                act.AddViewToActivity(webView);
            }
        });
    }

    public void destroyGarreRoWebView() {
        runOnWebView(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) _webView.getParent();
                if (parent != null) {
                    parent.removeView(_webView);
                }
                _webView.destroy();
                _webView = null;
            }
        });
    }

    public void loadUrl(final String url) {
        runOnWebView(new Runnable() {
            @Override
            public void run() {
                _webView.loadUrl(url);
            }
        });
    }

    /**
     * Margins are in pixels from the edges of the player.
     */
    public void setGarreRoWebViewMargins(final int left, final int top, final int right, final int bottom) {
        runOnWebView(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) _webView.getLayoutParams();
                p.setMargins(left, top, right, bottom);
                _webView.setLayoutParams(p);
            }
        });
    }

    public void setGarreRoWebViewVisibility(final boolean visibility) {
        runOnWebView(new Runnable() {
            @Override
            public void run() {
                _webView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Calls before create, or after destroy, do nothing.
     */
    private void runOnWebView(final Runnable r) {
        if (_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) r.run();
            }
        });
    }
}
