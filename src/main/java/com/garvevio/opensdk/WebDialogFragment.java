/*
 * Shows a full-screen translucent dialog hosting a WebView for login and payment pages. Android
 * calls onCreate, which captures the activity, then onCreateView, which builds the layout and
 * keeps its child views, then onActivityCreated, which configures the WebView and installs the
 * page and chrome clients, so isPaymentView must be set before the view is created. The page
 * client routes each navigation: non-web schemes and some pages go to other apps, the close path
 * closes, and the rest get a transparent or masked background before the subclass decides through
 * shouldOverrideCustomUrl. Load errors are recorded and shown when the page finishes.
 */
package com.garvevio.opensdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garvevio.opensdk.util.BrowserUtils;
import com.garvevio.opensdk.util.SdkLogger;
import com.garvevio.opensdk.util.UrlUtils;
import com.garvevio.opensdk.view.CloseButtonView;
import com.garvevio.opensdk.view.WebDialogLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class WebDialogFragment extends DialogFragment {

    public static final String TAG = "g";

    public static final String USER_AGENT_SUFFIX = " ;GarveVioOpenSDK/";

    public static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    public static final int MASK_COLOR = Color.parseColor("#CC000000");
    public View pbBar;
    public Button btnRetry;
    public View rootView;
    public View layoutError;
    public boolean isPaymentView = false;
    public boolean isLandscape = false;
    public String currentUrl;
    public Context context;
    public Activity activity;
    private WebView webView;
    private CloseButtonView closeButton;
    private View backButton;
    private TextView tvError;

    /**
     * Called for the close and back buttons, and for any navigation whose path contains
     * /payment/close; the subclass decides how the dialog goes away.
     */
    public abstract void onPaymentClose();

    /**
     * The return value becomes the result of shouldOverrideUrlLoading for web URLs not already
     * handled, so true stops the WebView from loading the URL.
     */
    public abstract boolean shouldOverrideCustomUrl(String url, Uri uri, String path);

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    public void showLoading() {
        pbBar.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty or null message falls back to the same text as PaymentParams.MSG_NETWORK_ERROR, and
     * the close button is made visible too.
     */
    public void showError(String msg) {
        showCloseButton();
        tvError.setText(TextUtils.isEmpty(msg) ? "Network problem. Please retry." : msg);
        pbBar.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public void goBackInWebView() {
        webView.goBack();
    }

    public void loadPaymentUrl(String url) {
        SdkLogger.debug("onPaymentLoadUrl webview start load url = " + url);
        webView.loadUrl(url);
    }

    /**
     * Adds direction 1 in portrait and 0 in landscape, taken from isLandscape, which is set only
     * once onActivityCreated or a configuration change has run.
     */
    public void loadLoginUrl(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("direction", !isLandscape ? 1 : 0);

        url = UrlUtils.appendParams(url, params);
        SdkLogger.debug("loginFragment webview start load url = " + url);

        webView.loadUrl(url);
    }

    /**
     * Returns false while any URL containing "client?" is shown, even with history behind it, and
     * false before a page has loaded.
     */
    public boolean canGoBackInWebView() {
        return webView != null && webView.getUrl() != null && !webView.getUrl().contains("client?") && webView.canGoBack();
    }

    public String appendUserAgent(String de) {
        // The SDK tag goes after the platform string, e.g. "Mozilla/5.0 ..." becomes "Mozilla/5.0
        // ... ;GarveVioOpenSDK/2.2.4".
        return de + USER_AGENT_SUFFIX + "2.2.4";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Configuration configuration = context.getResources().getConfiguration();
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString(appendUserAgent(webSettings.getUserAgentString()));
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setBackgroundColor(Color.parseColor("#00000000"));

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        showLoading();
        hideCloseButton();

        closeButton.setOnClickListener(this::onCloseClick);
        backButton.setOnClickListener(this::onBackClick);

        SdkLogger.debug("baseFragment onActivityCreated finish");
    }

    /**
     * Returns false after reloading the current page. Returns true when currentUrl is null and
     * nothing was reloaded, leaving the caller to load a URL; the loading state is shown either
     * way. A current URL containing /login.html hides the close button again.
     */
    public boolean reloadCurrentUrl() {
        showLoading();
        if (currentUrl != null) {
            webView.reload();
            SdkLogger.debug("no need do URL= " + currentUrl);
            if (currentUrl.contains("/login.html")) {
                hideCloseButton();
            }
            return false;
        } else {
            return true;
        }
    }

    private void onBackClick(View view) {
        onPaymentClose();
    }

    private void onCloseClick(View view) {
        onPaymentClose();
    }

    /**
     * Loading about:blank replaces the displayed page before the WebView is destroyed; the WebView
     * cannot be used after this call.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SdkLogger.debug("devtag onConfigurationChanged： " + newConfig.orientation);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The activity is captured here, so context is set by the time onCreateView runs on an
     * attached fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        activity = getActivity();
        context = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * isPaymentView is passed to the layout at this point, so later changes to the flag only
     * affect onPageStarted.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        WebDialogLayout l = new WebDialogLayout(context, isPaymentView);
        rootView = l.getRootLayout();
        webView = l.getWebView();
        pbBar = l.getPbBar();
        layoutError = l.getLayoutError();
        btnRetry = l.getBtnRetry();
        tvError = l.getTvError();
        closeButton = l.getClose();
        backButton = l.getBackView();
        SdkLogger.debug("isPaymentView = " + isPaymentView);

        return l;
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, where a plain commit would throw; the added fragment can then be lost if that state
     * is restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private class WebClient extends WebViewClient {

        /**
         * Set by the error callbacks during a load, then read and reset in onPageFinished, so each
         * page load starts clean.
         */
        boolean hasError;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String packageName = null;

            try {
                SdkLogger.debug("base fragment url = " + url);

                Uri uri = Uri.parse(url);

                if (!url.startsWith("http") && !url.startsWith("https")) {
                    Intent intent;
                    if (url.startsWith("intent://")) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With the browsable category added and component and selector cleared,
                        // the parsed intent names no particular target component. Its package is
                        // remembered so that a launch failure can open the store page instead.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        packageName = intent.getPackage();
                    } else {
                        intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW).setData(uri), "");
                    }
                    activity.startActivity(intent);

                    return true;
                } else {
                    String path = uri.getPath();
                    SdkLogger.debug("path = " + path);

                    // Terms and privacy pages, and any URL with use-custom-tab=1, open outside the
                    // dialog.
                    if (path.contains("/terms") || path.contains("/privacy") || "1".equals(uri.getQueryParameter("use-custom-tab"))) {
                        SdkLogger.debug("open by CustomTab");
                        BrowserUtils.openUrl(activity, url);
                        return true;
                    }

                    if (path.contains("/payment/close")) {
                        onPaymentClose();
                        return true;
                    }

                    // Image links are also opened externally but, with no return here, continue
                    // through the checks below.
                    if (url.toLowerCase(Locale.ROOT).endsWith(".png") || url.toLowerCase(Locale.ROOT).endsWith(".jpg")) {
                        SdkLogger.debug("pc  d it" + url);
                        BrowserUtils.openUrl(activity, url);
                    }

                    String transparent = uri.getQueryParameter("transparent");
                    SdkLogger.debug("transparent = " + transparent);
                    // For example, .../transit.html or any URL with transparent=1 gets a clear
                    // background and no close button; every other web URL gets the dark mask and a
                    // visible close button.
                    if ("1".equals(transparent) || path.contains("/transit.html")) {
                        webView.setBackgroundColor(TRANSPARENT_COLOR);
                        hideCloseButton();
                    } else {
                        webView.setBackgroundColor(MASK_COLOR);
                        showCloseButton();
                    }

                    return shouldOverrideCustomUrl(url, uri, path);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (packageName != null) openMarket(packageName);
            }
            SdkLogger.debugWithTag(TAG, "url:" + url);

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Tries the market scheme first and, if no activity handles it, opens the web store page
         * for the same package.
         */
        private void openMarket(String packageName) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

        /**
         * Payment views keep their current content during navigation instead of switching to the
         * loading state.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!isPaymentView)
                showLoading();
        }

        /**
         * Hides the progress bar and shows either the error layout or the page, depending on
         * whether an error was recorded during this load.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            SdkLogger.debug("onPageFinished : " + hasError);

            pbBar.setVisibility(View.GONE);
            if (hasError) {
                layoutError.setVisibility(View.VISIBLE);
            } else {
                layoutError.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            hasError = false;
        }

        /**
         * The load is cancelled and the error text is set; the error layout appears once
         * onPageFinished runs.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            SdkLogger.error("onReceivedSslError : Ssl error");
            hasError = true;
            handler.cancel();
            tvError.setText("Ssl error");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            SdkLogger.error("onReceivedError : errorCode: " + errorCode + ", description: " + description);

            hasError = true;
            tvError.setText("errorCode: " + errorCode + ", description: " + description);
        }
    }

    private class ChromeClient extends WebChromeClient {
        /**
         * The alert text is shown natively and the result is confirmed at once, so the page script
         * continues; returning true suppresses the WebView's own dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            BrowserUtils.showMessage(context, message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
